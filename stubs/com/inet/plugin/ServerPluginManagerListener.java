/* Stand-in for the host server: told when the plug-ins' vetoes are done. */
package com.inet.plugin;

import com.inet.plugin.veto.VetoType;

/**
 * Listener of the plug-in manager.
 */
public interface ServerPluginManagerListener
{
    /**
     * @param vetoType the veto that finished, null when all vetoes are done
     */
    void vetoFinished( VetoType vetoType );
}

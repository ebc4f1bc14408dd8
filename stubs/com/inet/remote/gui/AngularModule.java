/* Stand-in for the host server: the base of a module whose page is an Angular page. */
package com.inet.remote.gui;

/**
 * A module whose page is served by its own servlet; it has no Echo content.
 */
public abstract class AngularModule implements IModule
{
    @Override
    public TYPE getType()
    {
        return TYPE.ANGULAR;
    }

    @Override
    public Object getContent( ModuleManager moduleManager )
    {
        return null;
    }

    /**
     * @return true if the module can be opened while the server runs in recovery mode
     */
    public abstract boolean availableInRecovery();
}

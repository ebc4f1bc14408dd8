/* Stand-in for the host server: what the Angular page of a module is made of. */
package com.inet.remote.gui.angular;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The page of a module: its HTML part, its title and its scripts.
 */
public class ModuleMetaData
{
    private final String path;

    private final URL html;

    private String name;

    private boolean pwaEnabled;

    private boolean showPwaPrompt;

    private final List<String> jsPaths = new ArrayList<>();

    /**
     * @param path the module's path, for example "/repositorybrowser"
     * @param html the HTML part of the page, or null
     */
    public ModuleMetaData( String path, URL html )
    {
        this.path = path;
        this.html = html;
    }

    /** @return the HTML part of the page, or null */
    public URL getHtml()
    {
        return html;
    }

    /** @return the page title */
    public String getName()
    {
        return name;
    }

    /** @param name the page title */
    public void setName( String name )
    {
        this.name = name;
    }

    /** @return whether the page can be installed as an app */
    public boolean isPWAEnabled()
    {
        return pwaEnabled;
    }

    /** @param pwaEnabled whether the page can be installed as an app */
    public void setPWAEnabled( boolean pwaEnabled )
    {
        this.pwaEnabled = pwaEnabled;
    }

    /** @param showPwaPrompt whether the browser is asked to offer the installation */
    public void setShowPwaPrompt( boolean showPwaPrompt )
    {
        this.showPwaPrompt = showPwaPrompt;
    }

    /** @param jsPath a script the page loads, relative to the server root */
    public void addJsPath( String jsPath )
    {
        jsPaths.add( jsPath );
    }

    /** @return the scripts the page loads */
    public List<String> getJsPaths()
    {
        return jsPaths;
    }
}

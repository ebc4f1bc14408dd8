/* Stand-in for the host server: the Echo2 application showing one module of the web GUI. */
package com.inet.remote.gui;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.template.DefaultTemplate;
import com.inet.remote.gui.template.TemplateProvider;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Window;

/**
 * An Echo2 application whose window shows the content of the module registered at a path.
 */
public class MainRemoteApplication extends ApplicationInstance
{
    private final String modulePath;

    private final TemplateProvider templateProvider = new TemplateProvider();

    private boolean accessDenied;

    /**
     * @param modulePath the path of the module to show, as its {@link IModule#getPath()} gives it
     */
    public MainRemoteApplication( String modulePath )
    {
        this.modulePath = modulePath;
    }

    /**
     * @return the provider of the window's frame
     */
    public TemplateProvider getTemplateProvider()
    {
        return templateProvider;
    }

    @Override
    public Window init()
    {
        DefaultTemplate template = templateProvider.getCurrentTemplate();
        Window window = new Window();
        window.setContent( template );
        IModule module = null;
        for( IModule candidate : ServerPluginManager.getInstance().get( IModule.class ) )
        {
            if( candidate.getPath().equals( modulePath ) )
            {
                module = candidate;
            }
        }
        Object content = module == null ? null : module.getContent( new ModuleManager() );
        if( content instanceof ContentPane && content != template )
        {
            template.insertContent( (ContentPane)content );
        }
        else if( content == null )
        {
            ContentPane empty = new ContentPane();
            empty.add( new Label( module == null ? "No module at " + modulePath : "" ) );
            template.insertContent( empty );
        }
        if( module != null )
        {
            window.setTitle( module.getName() );
        }
        if( accessDenied )
        {
            window.setContent( accessDeniedPane() );
        }
        return window;
    }

    /**
     * The module's check found that the current user may not use it: the window shows only the access-denied
     * answer, now or when it is built.
     */
    void denyAccess()
    {
        accessDenied = true;
        if( getDefaultWindow() != null )
        {
            getDefaultWindow().setContent( accessDeniedPane() );
        }
    }

    private static ContentPane accessDeniedPane()
    {
        ContentPane denied = new ContentPane();
        denied.add( new Label( "Access denied" ) );
        return denied;
    }
}

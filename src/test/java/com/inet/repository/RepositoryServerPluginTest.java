/*
 * Checks that starting the example host with the repository plug-in registers the expected number
 * of extensions for each extension interface and answers the repository's HTTP paths. Before the
 * host starts, the test replaces the RepositoryManager singleton with a Mockito spy of the real
 * instance, so it can later verify that startup called signalAllVetosDone on it. Help registration
 * is first checked on a fresh container, and the visibility of one help page is checked again once
 * the started host has registered a result action. cleanUp puts the real manager back and clears
 * the system-permission setting after each test.
 */
package com.inet.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.http.MDNSServletService;
import com.inet.http.PluginServlet;
import com.inet.http.RootServletProvider;
import com.inet.maintenance.api.cache.MaintenanceCacheAction;
import com.inet.maintenance.api.cache.MaintenanceCacheExtension;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.plugin.webapi.api.WebAPIExtension;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.setupwizard.api.AutoSetupStep;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociation;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.ui.fieldgroups.FieldPanelDefinition;
import com.inet.usersandgroups.api.ui.fields.FieldDefinition;
import com.inet.permissions.url.PluginPermissionChecker;

import host.ExampleHost;

/**
 * The start: the example host loads the plug-in, which registers every part, and serves them.
 */
class RepositoryServerPluginTest
{
    /**
     * Captured when the test instance is built, before the test swaps the singleton, so cleanUp
     * can restore it even when an assertion fails halfway.
     */
    private final RepositoryManager real = RepositoryManager.getInstance();

    @AfterEach
    void cleanUp()
    {
        RepositoryManager.setInstance( real );
        // Clears the permission setting that the test switches on, so a failure before the test
        // clears it itself cannot leave it set for later tests.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );
    }

    @Test
    void startRegistersEveryPartAndServesIt() throws Exception
    {
        // The spy runs the real manager's behaviour but records calls; installing it as the
        // singleton makes host startup use it, which the verify call below relies on.
        RepositoryManager manager = Mockito.spy( real );
        RepositoryManager.setInstance( manager );
        HelpProviderContainer help = new HelpProviderContainer();
        new RepositoryServerPlugin().registerHelp( help );
        assertEquals( 6, help.getProviders().size() );
        HelpProviderImpl taskHelp = help.getProviders().stream().filter( p -> p.getKey().equals( "taskplanner" ) ).findFirst().get();
        HelpPage actionPage = new HelpPage( "taskplanner.action.repository" );
        // Before the host starts no result action is registered, so this page of the task planner
        // help is hidden; the same page must become visible after startup.
        assertFalse( taskHelp.isVisible( actionPage ), "no result action registered yet" );

        // Port 0 lets the system pick a free port; the actual port is read back from the server's
        // URI when the request base is built.
        Server server = ExampleHost.start( 0 );
        try
        {
            ServerPluginManager spm = ServerPluginManager.getInstance();
            // Fails unless startup signalled the end of vetoes on this spy, which also shows
            // startup went through the installed singleton.
            Mockito.verify( manager ).signalAllVetosDone();
            // Each pair is an extension interface and the number of instances expected in the
            // plug-in manager after startup; a count of 0, as for MDNSServletService, asserts that
            // none is registered.
            Object[][] expected = { { PluginServlet.class, 3 }, { IModule.class, 2 }, { RootServletProvider.class, 1 },
                            { PluginPermissionChecker.class, 1 }, { MDNSServletService.class, 0 }, { ConfigStructureProvider.class, 1 },
                            { ResultActionFactory.class, 1 }, { MaintenanceCacheAction.class, 1 }, { MaintenanceCacheExtension.class, 1 },
                            { WebAPIExtension.class, 1 }, { FieldPanelDefinition.class, 2 }, { FieldDefinition.class, 4 },
                            { UserGroupField.class, 1 }, { FieldAndGroupTypeAssociation.class, 2 }, { ServerPluginManagerListener.class, 1 },
                            { TakeoutDataProvider.class, 1 }, { FileSystemService.class, 1 }, { CombinedFileDescription.class, 1 },
                            { AutoSetupStep.class, 3 } };
            for( Object[] entry : expected )
            {
                // The failure message is the interface's simple name, so a wrong count shows which
                // registration differs.
                assertEquals( entry[1], spm.get( (Class<?>)entry[0] ).size(), ((Class<?>)entry[0]).getSimpleName() );
            }
            assertTrue( taskHelp.isVisible( actionPage ) );
            ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
            // With system permissions on and no user signed in, the page is hidden again because
            // nobody may use the action.
            assertFalse( taskHelp.isVisible( actionPage ), "the result action is not available to nobody" );
            // Clears the flag again before the HTTP calls, so they run under the same setting as
            // the checks before it.
            ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), null );

            String base = "http://127.0.0.1:" + server.getURI().getPort();
            HttpClient client = HttpClient.newHttpClient();
            // Each row is method, path, expected status and a text the body must contain; an empty
            // text matches any body. The PROPFIND on "/" reaches the repository through the root
            // servlet provider, and the repository paths report "disabled" since no repository is
            // activated here.
            for( String[] call : List.of( new String[] { "PROPFIND", "/repository/", "404", "disabled" },
                                          new String[] { "PROPFIND", "/", "404", "disabled" },
                                          new String[] { "GET", "/api/repository/", "400", "disabled" },
                                          new String[] { "GET", "/repositorybrowser/", "200", "repositorybrowsermodule.js" },
                                          new String[] { "GET", "/repositorybrowser.embedded", "200", "" },
                                          new String[] { "GET", "/repositorybrowsermodule.js", "200", "" } ) )
            {
                // The Depth header goes on every request but only PROPFIND reads it; method() is
                // used because PROPFIND has no builder shortcut.
                HttpResponse<String> response = client.send( HttpRequest.newBuilder( URI.create( base + call[1] ) )
                                                                        .method( call[0], BodyPublishers.noBody() ).header( "Depth", "1" ).build(),
                                                             BodyHandlers.ofString() );
                assertEquals( Integer.parseInt( call[2] ), response.statusCode(), call[0] + " " + call[1] );
                assertTrue( response.body().contains( call[3] ), call[1] + ": " + response.body() );
            }
        }
        finally
        {
            // Stopped in finally so a failed assertion does not leave the server holding its port
            // for later tests.
            server.stop();
        }
    }
}

/*
 * Wires the repository into the server plugin framework. The static fields build the shared
 * logger, message bundles and the repository browser permission, and registerExtension publishes
 * servlets, the permission checker, the configuration structure, user and group fields, a
 * plugin-manager listener and the takeout provider to the ServerPluginManager. Parts that depend
 * on optional plugins (browser UI, task planner action, maintenance cache, web API, setup
 * migration steps) are registered only when isPluginLoaded reports that plugin as present.
 * registerHelp adds help providers with their permissions, and restart asks RepositoryManager for
 * the active repository so the repository gets initialized.
 */
package com.inet.repository;

import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.MDNSServletService;
import com.inet.http.PluginServlet;
import com.inet.http.RootServletProvider;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.cache.MaintenanceCacheAction;
import com.inet.maintenance.api.cache.MaintenanceCacheExtension;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.permissions.SystemPermissionManager;
import com.inet.permissions.url.PluginPermissionChecker;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.plugin.veto.VetoType;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.remote.gui.echo2.EchoApplicationServlet;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserAngularModule;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserEchoModule;
import com.inet.remote.gui.modules.repositorybrowser.RepositoryBrowserServlet;
import com.inet.repository.cache.RepositoryCacheAction;
import com.inet.repository.cache.RepositoryCacheExtension;
import com.inet.repository.filesystemservice.RepositoryFileSystemService;
import com.inet.repository.permission.RepositoryPermissionChecker;
import com.inet.repository.setup.RepositoryMigrationStep;
import com.inet.repository.setup.TaskPlannerUserHomeMigrationStep;
import com.inet.repository.setup.UserDirectoriesPermissionsMigrationStep;
import com.inet.repository.structure.RepositoryConfigStructureProvider;
import com.inet.repository.takeout.RepositoryTakeoutProvider;
import com.inet.repository.taskplanner.RepositoryResultActionFactory;
import com.inet.repository.usersandgroups.ui.fieldgroups.RepositoryFieldPanelDefinition;
import com.inet.repository.usersandgroups.ui.fields.HomeFolderPermissionBitField;
import com.inet.repository.usersandgroups.ui.fields.HomeFolderPermissionsField;
import com.inet.repository.webapi.RepositoryWebApiExtension;
import com.inet.setupwizard.api.AutoSetupStep;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociation;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.ui.fieldgroups.FieldPanelDefinition;
import com.inet.usersandgroups.api.ui.fields.FieldDefinition;
import com.inet.usersandgroups.api.ui.fields.group.HintGroupFieldDefinition;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The optional dependencies name plugins that may be absent at run time, which is why
 * registerExtension checks taskplanner, maintenance, webapi.core, setupwizard and remotegui before
 * registering anything that needs them.
 */
@PluginInfo(//
    id = "repository", //
    dependencies = "", //
    optionalDependencies = "help;taskplanner;remotegui;maintenance;setupwizard;webapi.core", //
    internal = "milton-api.jar;milton-servlet.jar;mime-util.jar", //
    packages = "com.inet.repository", //
    version = "23.10.422", //
    group = "applications;taskplanner;webapi", //
    icon = "com/inet/repository/structure/repository_48.png", //
    permissions = "repository_browser")
public class RepositoryServerPlugin implements ServerPlugin
{

    /**
     * Group field for a user to set the home folder's permissions.
     */
    public static final HomeFolderPermissionsField GROUP_FIELD_REPO_HOME_PERMISSION = new HomeFolderPermissionsField();

    /**
     * Logger for the repository
     */
    public static final Logger LOGGER = LogManager.getLogger("Repository");//$NON-NLS-1$

    /**
     * Localization-object for the repository.
     */
    public static final I18nMessages REPOSITORY_MSG =
            new I18nMessages("com.inet.repository.i18n.LanguageResources", RepositoryServerPlugin.class);//$NON-NLS-1$

    /**
     * Localization-object for the repository browser module.
     */
    public static final I18nMessages MODULE_MSG =
            new I18nMessages("com.inet.remote.gui.modules.repositorybrowser.LanguageResources", RepositoryServerPlugin.class);//$NON-NLS-1$

    /**
     * {@link I18nMessages} for the package com.inet.repository.usersandgroups.ui
     */
    public static final I18nMessages USERSANDGROUPS_MSG =
            new I18nMessages("com.inet.repository.usersandgroups.ui.i18n.LanguageResources", RepositoryServerPlugin.class);//$NON-NLS-1$

    /**
     * The permission to all repositories.
     */
    public static final Permission MODULE_REPOSITORYBROWSER =
            SystemPermissionManager.add("repository_browser", "reports", null, 5600, true, RepositoryServerPlugin.class);

    /**
     * The version number of the repository format from the repository manager
     */
    public final static int REPOSITORY_FOMAT_VERSION = 1;

    static {
        // Static initializers run in source order, so MODULE_REPOSITORYBROWSER already exists
        // here. The block runs once, on class load, and makes the same permission also available
        // under the shared name "interface_repository".
        SystemPermissionChecker.registerSharedPermission("interface_repository", MODULE_REPOSITORYBROWSER);
    }

    /**
     * Adds one help provider per area, each with the permission that controls its visibility; the
     * task planner provider is the only one that filters individual pages.
     */
    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer)
    {
        helpProviderContainer.add(new HelpProviderImpl("repository", 4060, new Permission[]{MODULE_REPOSITORYBROWSER})
        {
        }, new String[0]);
        helpProviderContainer.add(new ConfigHelpProvider("configuration", 4580, Permission.CONFIGURATION)
        {
        }, "configuration");
        helpProviderContainer.add(new HelpProviderImpl("usersandgroupsmanager", 9231, UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER)
        {
        }, "usersandgroupsmanager");
        // Permission.valueOfExistingOrCreate is used because the task planner permission belongs
        // to an optional plugin and may not have been registered yet.
        helpProviderContainer.add(new HelpProviderImpl("taskplanner", 9160, Permission.valueOfExistingOrCreate("taskplanner"))
        {
            @Override
            public boolean isVisible( HelpPage helpPage )
            {
                // The base visibility check, which includes the permission test, must pass before
                // the page-specific rule is applied.
                if (!super.isVisible(helpPage))
                {
                    return false;
                }

                // Only the help page for the repository result action is filtered; every other
                // task planner page keeps the base result.
                if ("taskplanner.action.repository".equals(helpPage.getKey()))
                {
                    try
                    {
                        // Looks up the factory registered below as "result.repository". The lookup
                        // can throw IllegalStateException, for example when the task planner
                        // plugin was not loaded and nothing was registered, and the page is then
                        // hidden.
                        return ServerPluginManager.getInstance().getSingleInstanceByName(ResultActionFactory.class, "result.repository", false)
                                .isAvailable();
                    }
                    catch (IllegalStateException e)
                    {
                        // factory not available, so do not show the help page
                        return false;
                    }
                }
                return true;
            }
        }, "taskplanner");
        // The web API help page takes two permissions, the web API permission and the repository
        // browser permission.
        helpProviderContainer.add(new HelpProviderImpl("webapi", 9238, true, Permission.valueOfExistingOrCreate("webapi.core"), RepositoryServerPlugin.MODULE_REPOSITORYBROWSER)
        {
        }, "webapi.core");
        helpProviderContainer.add(new HelpProviderImpl("maintenance", 9239, Permission.CONFIGURATION)
        {
        }, "maintenance");
    }

    /**
     * The order matters in one place: the browser modules and servlets are registered first
     * through registerRepositoryBrowser.
     */
    @Override
    public void registerExtension(ServerPluginManager spm)
    {
        registerRepositoryBrowser(spm);
        // A single servlet instance serves as plugin servlet, root servlet provider and, when the
        // "designer" plugin is loaded, mDNS servlet service, so all three registrations share its
        // state.
        RepositoryServlet servlet = new RepositoryServlet();
        spm.register(PluginPermissionChecker.class, new RepositoryPermissionChecker());
        spm.register(PluginServlet.class, servlet);
        spm.register(RootServletProvider.class, new RepositoryRootServletProvider(servlet));
        if (spm.isPluginLoaded("designer"))
        {
            spm.register(MDNSServletService.class, servlet);
        }
        spm.register(ConfigStructureProvider.class, new RepositoryConfigStructureProvider());
        if (spm.isPluginLoaded("taskplanner"))
        {
            spm.register(ResultActionFactory.class, new RepositoryResultActionFactory());
        }
        if (spm.isPluginLoaded("maintenance"))
        {
            // The same action object is registered on its own and handed to the cache extension,
            // so both refer to one instance.
            RepositoryCacheAction cacheAction = new RepositoryCacheAction();
            spm.register(MaintenanceCacheAction.class, cacheAction);
            spm.register(MaintenanceCacheExtension.class, new RepositoryCacheExtension(cacheAction));
        }
        if (spm.isPluginLoaded("webapi.core"))
        {
            RepositoryWebApiExtension.registerExtension(spm);
        }
        if (spm.isPluginLoaded("setupwizard"))
        {
            // The task path step runs after the home folder migration whose moves it follows.
            RepositoryMigrationStep migrationStep = new RepositoryMigrationStep();
            // Registration order of the setup steps is permissions step, repository migration
            // step, then the task planner step.
            spm.register(AutoSetupStep.class, new UserDirectoriesPermissionsMigrationStep(true));
            spm.register(AutoSetupStep.class, migrationStep);
            if (spm.isPluginLoaded("taskplanner"))
            {
                // Receives the migration step instance registered just above, so the two steps
                // share that object.
                spm.register(AutoSetupStep.class, new TaskPlannerUserHomeMigrationStep(migrationStep));
            }
        }
        // The repository field panel appears for both the all-users group type and the standard
        // group type.
        spm.register(FieldPanelDefinition.class, new RepositoryFieldPanelDefinition(UsersAndGroups.GROUPTYPE_ALLUSERS));
        spm.register(FieldPanelDefinition.class, new RepositoryFieldPanelDefinition(UsersAndGroups.GROUPTYPE_STANDARD));
        // Adds a hint field to the repository panel; its text is looked up from USERSANDGROUPS_MSG
        // each time getHint is called.
        spm.register(FieldDefinition.class, new HintGroupFieldDefinition(RepositoryFieldPanelDefinition.panelId, 100)
        {

            @Override
            public String getHint()
            {
                return RepositoryServerPlugin.USERSANDGROUPS_MSG.getMsg("usersandgroupsmanager.fieldPanelDefinition.group.repository.hint");
            }

        });
        // The three fields use single bits 4, 2 and 1, the same values Utils.describeAccessLevel
        // reads as read, write and execute, so any combination such as 6 for read and write is a
        // distinct mask.
        spm.register(FieldDefinition.class, new HomeFolderPermissionBitField(4)); // read
        spm.register(FieldDefinition.class, new HomeFolderPermissionBitField(2)); // write
        spm.register(FieldDefinition.class, new HomeFolderPermissionBitField(1)); // execute
        // The home folder permission field is registered as a user group field and then linked to
        // the two group types that show the panel.
        spm.register(UserGroupField.class, GROUP_FIELD_REPO_HOME_PERMISSION);
        // Each association gets its own set containing only the field key.
        spm.register(FieldAndGroupTypeAssociation.class,
                     new FieldAndGroupTypeAssociation(UsersAndGroups.GROUPTYPE_ALLUSERS,
                             new HashSet<>(Arrays.asList(GROUP_FIELD_REPO_HOME_PERMISSION.getKey()))));
        spm.register(FieldAndGroupTypeAssociation.class,
                     new FieldAndGroupTypeAssociation(UsersAndGroups.GROUPTYPE_STANDARD,
                             new HashSet<>(Arrays.asList(GROUP_FIELD_REPO_HOME_PERMISSION.getKey()))));
        spm.register(ServerPluginManagerListener.class, new ServerPluginManagerListener()
        {

            // Non-null veto types are ignored; only the final signal reaches RepositoryManager.
            @Override
            public void vetoFinished( VetoType vetoType )
            {
                if (vetoType == null)
                {
                    // null signals that all vetoes are done
                    RepositoryManager.getInstance().signalAllVetosDone();
                }
            }
        });
        // The takeout provider is registered whatever optional plugins are loaded.
        spm.register(TakeoutDataProvider.class, new RepositoryTakeoutProvider());
    }

    /**
     * Register the repository browser module
     */
    private void registerRepositoryBrowser(ServerPluginManager spm)
    {
        // Without the remote GUI plugin nothing in this method is registered, so no browser
        // module, browser servlets, file system service or combined script exists.
        if (spm.isPluginLoaded("remotegui"))
        {
            RepositoryBrowserEchoModule echoModule = new RepositoryBrowserEchoModule();
            spm.register(IModule.class, echoModule);
            RepositoryBrowserAngularModule angularModule = new RepositoryBrowserAngularModule();
            spm.register(IModule.class, angularModule);
            // Each servlet is built with the path of the module it belongs to, so the servlet and
            // its module share one path.
            spm.register(PluginServlet.class, new RepositoryBrowserServlet(angularModule.getPath()));
            spm.register(PluginServlet.class, new EchoApplicationServlet(echoModule.getPath()));
            spm.register(FileSystemService.class, new RepositoryFileSystemService());

            // add CombinedFileDescription for repositorybrowsermodule.js
            FileCombiner.CombinedFile file = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
            // The browser script is loaded as a class resource relative to this plugin class.
            file.add(RepositoryServerPlugin.class, "/com/inet/remote/gui/modules/repositorybrowser/repositorybrowsermodule.js");
            // Publishes the combined script under the name "repositorybrowsermodule.js" for the
            // "remotegui" plugin.
            spm.register(CombinedFileDescription.class,
                         new CombinedFileDescription("remotegui", 1, "repositorybrowsermodule.js", file));
        }
    }

    /**
     * All registration is done in registerExtension, so there is no further setup here.
     */
    @Override
    public void init(ServerPluginManager spm)
    {
        // nothing to do
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void restart()
    {
        // The returned repository is not used; only the side effect of the call matters.
        RepositoryManager.getInstance().getActiveRepository(); // triggers the repository initialization
    }

}

/*
 * Registers the repository web API under the extension name "repository" and sends every request
 * path to the one generic RepositoryWebApiHandler set in the constructor. Display name and
 * description come from the config-structure message bundle through LANG. The icon is loaded
 * relative to RepositoryConfigStructureProvider. registerExtension hands a new instance to the
 * ServerPluginManager under the WebAPIExtension type.
 */
package com.inet.repository.webapi;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.webapi.api.WebAPIExtension;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.structure.RepositoryConfigStructureProvider;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * WebApi Extension for Repository module
 *
 */
@InternalApi
public class RepositoryWebApiExtension extends WebAPIExtension {

    /**
     * Shared bundle for the display name and description; both are looked up on each call, not
     * cached.
     */
    public static final I18nMessages LANG = new I18nMessages("com.inet.repository.structure.i18n.ConfigStructure",
            RepositoryWebApiExtension.class);

    /**
     * New extension. 
     */
    public RepositoryWebApiExtension() {
        setGenericRequestHandler(new RepositoryWebApiHandler());
    }

    @Nonnull
    @Override
    public String getExtensionName() {
        return "repository";
    }
    
    /**
     * Returns the repository browser permission whatever the request or path is, so every sub-path
     * of this extension needs the same right.
     */
    @Override
    public Permission getRequiredPermission(@Nullable HttpServletRequest request, @Nullable List<String> path) {
        return RepositoryServerPlugin.MODULE_REPOSITORYBROWSER;
    }

    @Override
    public String getHelpPageKey() {
        return "webapi.repository";
    }

    @Override
    public URL getIconURL() {
        // The icon is resolved next to RepositoryConfigStructureProvider, so the png must stay in
        // that class's package.
        return RepositoryConfigStructureProvider.class.getResource("repository_48.png");
    }

    @Override
    public String extensionDisplayName() {
        return LANG.getMsg("plugin.id");
    }

    @Override
    public String extensionDescription() {
        return LANG.getMsg("plugin.description");
    }

    /**
     * Register the Repository WebAPI Extension to the ServerPluginManager.
     *
     * @param spm the ServerPluginManager
     */
    public static void registerExtension(ServerPluginManager spm) {
        spm.register(WebAPIExtension.class, new RepositoryWebApiExtension());
    }
}

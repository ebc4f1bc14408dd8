/*
 * Decides whether a "repo" URL may be executed and whether "repo" URLs are allowed as report
 * locations. checkExecutePermission decodes the URL path into segments, requires an active
 * repository, may demand a logged-in user depending on the first segment, then resolves the parent
 * folder of the last segment and tests bit 1 of that folder's permission for the resource. A
 * folder or resource that cannot be found is let through. Both checks return false for other
 * protocols and true once a repo URL passes.
 */
package com.inet.repository.permission;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.error.BaseErrorCode;
import com.inet.lib.util.EncodingFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.url.PluginPermissionChecker;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.Utils;
import com.inet.repository.VirtualHomeInfo;
import com.inet.repository.abstracts.ReservedFolderNames;
import com.inet.usersandgroups.api.user.UserManager;

import java.net.URL;

/**
 * This class checks the security for the repository protocol/resources.
 */
public class RepositoryPermissionChecker implements PluginPermissionChecker
{
    /**
     * Read on every checkReportLocation call, so a change to the setting applies to the next
     * check.
     */
    private static final ConfigValue<Boolean> repoLocationEnabled = new ConfigValue<Boolean>( ConfigKey.REPOLOCATION_ENABLED );


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean checkExecutePermission( URL url ) throws AccessDeniedException
    {
        // A null URL or any other protocol falls through to return false.
        if (url != null && "repo".equals( url.getProtocol() ))
        {
            String urlPath = EncodingFunctions.decodeUrlPath( url.getPath() );

            try
            {
                Repository activeRepository = RepositoryManager.getInstance().getActiveRepository();
                if (activeRepository == null)
                {
                    throw new AccessDeniedException( url.toString() );
                }
                String[] segments = Utils.getPathSegments( urlPath, false );
                if (segments == null || segments.length == 0)
                {
                    // This exception is not an AccessDeniedException, so it passes the catch below
                    // and reaches the caller unchanged.
                    throw new IllegalArgumentException( "no file specified." );
                }

                // The last segment names the resource; if the segments are {"sales", "q1.rpt"},
                // reportName is "q1.rpt" and resolveFolder walks root then "sales".
                String reportName = segments[segments.length - 1];
                if (segments.length > 0 && segments[0] != null)
                {
                    String folderName = segments[0];
                    if (VirtualHomeInfo.isUserDirectoriesEnabled())
                    {
                        // check if reserved folder is returned
                        CCFolder folder = activeRepository.getRoot().getFolder( folderName );
                        // When isFolderNameAllowed accepts the first segment while user
                        // directories are enabled, a request without a current user account is
                        // rejected.
                        if (ReservedFolderNames.isFolderNameAllowed( folder, folderName ))
                        {
                            if (UserManager.getInstance().getCurrentUserAccount() == null)
                            {
                                throw new AccessDeniedException( "Access denied. Must be authorized for user directory." );
                            }
                        }
                    }
                }

                CCFolder folder = resolveFolder( activeRepository, segments );
                if (folder == null)
                {
                    // A path whose folders do not exist is allowed; the same holds for a missing
                    // resource below.
                    return true;
                }
                CCResource resource = folder.getResource( reportName );
                if (resource == null)
                {
                    return true;
                }

                // bit 1 is the execute right
                if (FolderPermissions.isPermissionsActivated()
                    && (folder.getPermission( resource.getName() ) & 1) != 1)
                {
                    throw new AccessDeniedException( "Access denied. Execute right not set." );
                }
            }
            catch (AccessDeniedException e)
            {
                // Every AccessDeniedException from this block leaves carrying the requested URL.
                e.setUrl( url );
                throw e;
            }
            return true;
        }
        return false;
    }

    /**
     * Resolve the parent folder of the last element in the segments
     */
    private CCFolder resolveFolder( Repository activeRepository, String[] segments )
    {
        if (activeRepository == null)
        {
            return null;
        }
        int length = segments.length;
        CCFolder folder = activeRepository.getRoot();
        for (int i = 0; i < length - 1; i++)
        {
            String name = segments[i];
            if (name.trim().length() == 0)
            {
                continue;
            }
            folder = folder.getFolder( name );
            if (folder == null)
            {
                return null;
            }
        }
        return folder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkReportLocation( URL url ) throws AccessDeniedException
    {
        // url must not be null here, since getProtocol is called without a check.
        if ("repo".equals( url.getProtocol() ))
        {
            // Enabled returns true; disabled throws AccessDeniedException with IllegalPath instead
            // of returning false.
            if (repoLocationEnabled.get())
            {
                return true;
            }
            throw new AccessDeniedException( BaseErrorCode.IllegalPath, url );
        }
        return false;
    }

}

/*
 * Exposes the active repository as a browsable file system for a generic file chooser, keyed by
 * the "repo" prefix. Each lookup first checks the "repository_browser" permission and that an
 * active repository exists, and returns null if either fails. It then decodes an incoming "repo:"
 * path and resolves it to a folder or resource. Paths that name a resource or an unknown child
 * fall back to the containing folder. Found elements become FSFile entries through toFSFile, which
 * picks display names and an icon id; the chooser later fetches the icon bytes from getFileImage
 * with that id.
 */
package com.inet.repository.filesystemservice;

import com.inet.classloader.I18nMessages;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.filechooser.FSFile;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.VirtualHomeInfo;
import com.inet.repository.virtual.VirtualFolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class RepositoryFileSystemService implements FileSystemService
{
    /**
     * Localized names for the repository root, the home folder and the all-users folder, looked up
     * by toFSFile.
     */
    private static final I18nMessages messages = new I18nMessages("com.inet.repository.i18n.LanguageResources", RepositoryFileSystemService.class); //$NON-NLS-1$

    @Override
    public String getExtensionName()
    {
        // Serves as the path prefix before the colon: toFSFile builds "repo:..." paths with it,
        // and decodePath and isResponsible test for it.
        return "repo";
    }

    @Override
    public List<FSFile> getRoots()
    {
        // Without the browser permission no roots are offered, and callers get null rather than an
        // empty list.
        if ( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "repository_browser" ) ) )
        {
            return null;
        }
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        // When reached, the list holds exactly one entry, the repository root.
        ArrayList<FSFile> list = new ArrayList<FSFile>();
        CCFolder root = repo.getRoot();
        list.add( toFSFile( root ) );
        return list;
    }

    @Override
    public byte[] getFileImage( String iconid )
    {
        // An unknown icon id leaves the stream null, so the method returns an empty array.
        InputStream inputStream = null;
        switch( iconid )
        {
            case "root" :
                inputStream = getClass().getResourceAsStream( "/com/inet/repository/structure/repository_48.png" );
                break;
            case "folder" :
                inputStream = getClass().getResourceAsStream( "/com/inet/repository/images/folder_close_16.png" );
                break;
            case "file" :
                inputStream = getClass().getResourceAsStream( "/com/inet/repository/images/cc_doc_16.png" );
                break;
            case "home" :
                inputStream = getClass().getResourceAsStream( "/com/inet/repository/images/home_16.gif" );
                break;
            case "users" :
                inputStream = getClass().getResourceAsStream( "/com/inet/repository/images/allusers_16.png" );
                break;
            default :
                break;
        }
        if( inputStream != null )
        {
            try
            {
                // Read failures are logged and fall through to the empty array below; the finally
                // block closes the stream on both paths.
                return IOFunctions.readBytes( inputStream );
            }
            catch( IOException e )
            {
                RepositoryServerPlugin.LOGGER.error( e );
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch( IOException e )
                {
                    // ignore
                }
            }
        }
        return new byte[0];
    }

    @Override
    public List<FSFile> getFileSystemFiles( String folderpath, boolean directoriesOnly )
    {
        if ( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "repository_browser" ) ) )
        {
            return null;
        }
        // Strips the "repo:" prefix and URL-decodes the rest, so the lookups below see a plain
        // repository path; paths without the prefix pass unchanged.
        folderpath = decodePath( folderpath );
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        List<FSFile> result = null;
        // Resolution runs in three steps: the path as a folder, then as a resource whose
        // containing folder is used, then the text before the last slash.
        CCFolder folder = repo.getFolder( folderpath );
        if( folder == null )
        {
            CCResource res = repo.getResource( folderpath );
            if( res != null )
            {
                CCFolder parent = res.getParent();
                folderpath = parent.getRelativePath();
                folder = repo.getFolder( folderpath );
            }
        }
        if( folder == null )
        {
            // Backslashes count as separators for this search only. For "/a/b/missing" lastIndex
            // is 4 and "/a/b" is tried; a path like "/x" has lastIndex 0 and gets no fallback.
            int lastIndex = folderpath.replace( '\\', '/' ).lastIndexOf( '/' );
            if( lastIndex > 0 )
            {
                folder = repo.getFolder( folderpath.substring( 0, lastIndex ) );
            }
        }
        // If no step found a folder the result stays null; otherwise subfolders are listed before
        // resources, and resources are skipped when only directories are asked for.
        if( folder != null )
        {
            result = new ArrayList<FSFile>();
            List<CCFolder> folders = folder.getFolders();
            if( folders != null )
            {
                for( CCFolder f : folders )
                {
                    result.add( toFSFile( f ) );
                }
            }
            if( !directoriesOnly )
            {
                List<CCResource> resources = folder.getResources();
                if( resources != null )
                {
                    for( CCResource res : resources )
                    {
                        result.add( toFSFile( res ) );
                    }
                }
            }
        }
        return result;
    }

    @Override
    public FSFile getFile( String path )
    {
        if ( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "repository_browser" ) ) )
        {
            return null;
        }
        path = decodePath( path );
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        // A folder wins over a resource if both match the same path, and no fallback to a
        // containing folder happens here.
        CCFolder folder = repo.getFolder( path );
        if( folder != null )
        {
            return toFSFile( folder );
        }
        CCResource resource = repo.getResource( path );
        if( resource != null )
        {
            return toFSFile( resource );
        }
        return null;
    }

    @Override
    public FSFile getParent( String path )
    {
        path = decodePath( path );
        if ( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "repository_browser" ) ) )
        {
            return null;
        }
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        // Resolves the path the same way as getFileSystemFiles. For a resource path the folder
        // found is the one holding it, so the result is that folder's parent, not the resource's.
        CCFolder folder = repo.getFolder( path );
        if( folder == null )
        {
            CCResource resource = repo.getResource( path );
            if( resource != null )
            {
                CCFolder parent = resource.getParent();
                path = parent.getRelativePath();
                folder = repo.getFolder( path );
            }
        }
        if( folder == null )
        {
            int lastIndex = path.replace( '\\', '/' ).lastIndexOf( '/' );
            if( lastIndex > 0 )
            {
                folder = repo.getFolder( path.substring( 0, lastIndex ) );
            }
        }
        if( folder != null )
        {
            CCFolder parent = folder.getParent();
            // The root has no parent, so asking for the root's parent yields null.
            if( parent != null )
            {
                return toFSFile( parent );
            }
        }
        return null;
    }

    @Override
    public FSFile getFolder( String path )
    {
        path = decodePath( path );
        if ( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "repository_browser" ) ) )
        {
            return null;
        }
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        CCFolder folder = repo.getFolder( path );
        if( folder == null )
        {
            // Unlike getParent, a resource path returns its containing folder directly, so the
            // last-slash fallback only runs when neither a folder nor a resource matches.
            CCResource resource = repo.getResource( path );
            if( resource != null )
            {
                return toFSFile( resource.getParent() );
            }
        }
        if( folder == null )
        {
            int lastIndex = path.replace( '\\', '/' ).lastIndexOf( '/' );
            if( lastIndex > 0 )
            {
                folder = repo.getFolder( path.substring( 0, lastIndex ) );
            }
        }
        if( folder != null )
        {
            return toFSFile( folder );
        }
        return null;
    }

    @Override
    public String normalizePath( String basePath, String folderPath )
    {
        // Paths are passed back unchanged, and basePath is not used.
        return folderPath;
    }

    @Override
    public boolean isResponsible( String path )
    {
        // The prefix is matched here in any case, as decodePath strips it.
        return path != null && path.toLowerCase().startsWith( getExtensionName().toLowerCase() + ":" );
    }

    private String getIconId( CCElement element )
    {
        // Checks run in order, so a resource is always "file", home and all-users outrank the
        // plain "folder" id, and a folder that matches none of them and has no parent keeps
        // "root".
        String iconid = "root";
        if( element instanceof CCResource )
        {
            iconid = "file";
        }
        else if( isHomeFolder( element ) )
        {
            iconid = "home";
        }
        else if( isAllUsersFolder( element ) )
        {
            iconid = "users";
        }
        else if( element.getParent() != null )
        {
            iconid = "folder";
        }
        return iconid;
    }

    private String decodePath( String path )
    {
        // The test lowercases the input, so "REPO:" is accepted too; the prefix plus colon, 5
        // characters, is cut off before decoding.
        if( path != null && path.toLowerCase().startsWith( getExtensionName() + ":" ) )
        {
            path = EncodingFunctions.decodeUrlPath( path.substring( getExtensionName().length() + 1 ) );
        }
        return path;
    }

    private FSFile toFSFile( CCElement f )
    {
        // Two path forms are built: the "repo:"-prefixed URL-encoded path that decodePath
        // reverses, and a Base64 form of the UTF-8 relative path, for example "/" becomes "Lw==".
        String absolutepath = "repo:" + EncodingFunctions.encodeUrlPath( f.getRelativePath() );
        String relativepath = new String( Base64.getEncoder().encode( f.getRelativePath().getBytes( StandardCharsets.UTF_8 ) ), StandardCharsets.UTF_8 );
        
        String name = f.getName();
        // Later assignments win over earlier ones, so the all-users name outranks the home name
        // and both outrank the root name.
        if( f.exists() && f.getParent() == null )
        {
            name = messages.getMsg( "listing.repository" );
        }
        if( isHomeFolder(f) )
        {
            name = messages.getMsg( "listing.myreports" );
        }
        if( isAllUsersFolder(f) )
        {
            name = messages.getMsg( "listing.allusers" );
        }
        return new FSFile( getExtensionName(), absolutepath, name, relativepath, getIconId(f),
                           f instanceof CCFolder, false );
    }
    
    private boolean isHomeFolder( CCElement f )
    {
        // Home is a virtual folder sitting directly below the root, and only while user
        // directories are enabled.
        return f instanceof VirtualFolder && f.getParent() != null && f.getParent().getParent() == null && VirtualHomeInfo.isUserDirectoriesEnabled();
    }
    
    private boolean isAllUsersFolder( CCElement f )
    {
        if(f instanceof CCFolder)
        {
            CCFolder fold = ((CCFolder)f);
            // Requires folder permissions, an active virtual home setup and the relative path
            // "/users/", compared without case.
            return fold.getFolderPermissions() != null && new VirtualHomeInfo().isActive() && f.getRelativePath().toLowerCase().equals("/users/");
        }
        return false;
    }
}

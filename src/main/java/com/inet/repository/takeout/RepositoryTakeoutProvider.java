/*
 * Builds a section of a user's data download that lists the relative paths of every folder and
 * resource below the active repository's home folder, read while a scope for that user is open.
 * getTakeoutData opens the scope, lets addEntries walk the home folder depth-first into a string
 * list, and wraps the list in one table header and one text entry. It returns null when there is
 * no active repository, no home folder or nothing was found. Any exception is logged, and whatever
 * entries were already added are still returned.
 */
package com.inet.repository.takeout;

import com.inet.classloader.I18nMessages;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.virtual.VirtualFolder;
import com.inet.usersandgroups.api.takeout.TableHeaderTakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutData;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.takeout.TextTakeoutDataEntry;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adds the created files to some user data downloads
 */
public class RepositoryTakeoutProvider implements TakeoutDataProvider
{

    private static final I18nMessages messages =
            new I18nMessages( "com.inet.repository.i18n.LanguageResources", RepositoryTakeoutProvider.class );

    @Override
    public @Nullable List<TakeoutData> getTakeoutData( @Nonnull UserAccount user )
    {
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        if( repository == null )
        {
            return null;
        }
        List<TakeoutData> resultList = new ArrayList<>();

        List entries = new ArrayList<>();

        // The home folder and its contents are read while the scope for the user's ID is open, and
        // try-with-resources closes it on every exit, including the early returns inside.
        try (UserAccountScope scope = UserAccountScope.create( user.getID() ))
        {
            CCFolder folder = repository.getHomeFolder();
            if( folder == null )
            {
                return null;
            }
            ArrayList<String> result = new ArrayList<>();
            // The home folder is passed as both root and start, so every collected path is made
            // relative to it.
            addEntries( folder, folder, result );
            entries.add( new TableHeaderTakeoutDataEntry(
                    messages.getMsg( "repository.takeout.folder" ),
                    messages.getMsg( "repository.takeout.files" ) ) );

            // A virtual home folder is labelled with a localized display name instead of its own
            // name.
            String key = folder.getName();
            if( folder instanceof VirtualFolder )
            {
                key = RepositoryServerPlugin.MODULE_MSG.getMsg( "folder.virtual.displayname" );
            }
            // An empty listing yields null rather than a section that holds only the header
            // already added to entries.
            if( result.isEmpty() )
            {
                return null;
            }
            entries.add( new TextTakeoutDataEntry( key, result.toArray( new String[result.size()] ) ) );

        }
        catch( Exception e )
        {
            // Execution falls through, so a TakeoutData is still returned, holding the header or
            // nothing, depending on where the failure happened.
            RepositoryServerPlugin.LOGGER.error( e );
        }

        resultList.add( new TakeoutData( "Repository", null, entries ) );
        return resultList;
    }

    @Override
    public int getPriority()
    {
        return 500;
    }


    /**
     * Depth-first walk: first the folder's resources, then each subfolder's path followed by that
     * subfolder's contents. Each path loses the root's path prefix, which it must start with, and
     * gets spaced separators. Example: with root "/home/u", the resource "/home/u/a/b.txt" becomes
     * "/a/b.txt", then " / a / b.txt", then "/ a / b.txt" after trim.
     */
    private void addEntries( CCFolder rootFolder, CCFolder folder, ArrayList<String> result )
    {
        // Only the root is checked; a null root adds nothing.
        if( rootFolder == null )
        {
            return;
        }

        List<CCResource> resources = folder.getResources();
        if( resources != null && !resources.isEmpty() )
        {
            ArrayList<String> resourceNames = new ArrayList<>();
            for( CCResource resource : resources )
            {
                resourceNames.add( resource.getName() );
                String relativePath = resource.getRelativePath();
                relativePath = relativePath.substring( rootFolder.getRelativePath().length() ).replace( "/", " / " ).trim();
                result.add( relativePath );
            }
        }
        List<CCFolder> folders = folder.getFolders();
        if( folders != null )
        {
            for( CCFolder subFolder : folders )
            {
                String relativePath = subFolder.getRelativePath();
                relativePath = relativePath.substring( rootFolder.getRelativePath().length() ).replace( "/", " / " ).trim();
                result.add( relativePath );
                addEntries( rootFolder, subFolder, result );
            }
        }

    }

}

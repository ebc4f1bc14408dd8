package com.inet.repository.abstracts;

import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.virtual.VirtualFolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class that handles reserved folder names.
 */
public class ReservedFolderNames
{
    /**
     * The third name comes from the message bundle when the class loads, so it depends on the
     * active translation.
     */
    private static final String[] RESERVED_NAMES = new String[]{ "~", "home",
                                                                 RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "listing.myreports" )};

    /**
     * Checks if the given name is reserved.
     *
     * @param name Filename to check.
     * @return {@code true} if the name is reserved.
     */
    public static boolean isReservedName( String name )
    {
        for( String reserved : RESERVED_NAMES )
        {
            // The comparison ignores case, and the name must not be null.
            if( name.equalsIgnoreCase( reserved ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * For the passed element this method iterates over all reserved folder names, and find out the first name which
     * isn't listed as folder.
     *
     * @param element to look for
     * @return the first unused reserved folder name
     */
    public static String findUnusedReservedName( CCElement element )
    {
        // Non-folders and folders that do not exist yield null.
        if( !( element instanceof AbstractFolder ) || !element.exists() )
        {
            return null;
        }

        List<CCFolder> folders = ( (AbstractFolder)element ).getCCFolderImpl().getFoldersImpl();
        Set<String> names = new HashSet<>();
        for( CCFolder f : folders )
        {
            names.add( f.getName().toLowerCase() );
        }

        // Array order sets the preference: "~" first, then "home", then the translated name.
        // Return null when all are taken.
        for( String name : RESERVED_NAMES )
        {
            if( !names.contains( name.toLowerCase() ) )
            {
                return name;
            }
        }

        return null;
    }

    /**
     * Is this folder name allowed? This method not only checks reserved names but also existing resources.
     *
     * @param element which is the parent of the foldername
     * @param folderName name to check
     * @return true if allowed
     */
    public static boolean isFolderNameAllowed( CCElement element, String folderName )
    {
        // An existing or virtual element always blocks the name. Otherwise only reserved names and
        // "users" pass.
        if( element != null && ( element.exists() || element instanceof VirtualFolder ) )
            return false; // not allowed as there are existing resources
        // "users" is accepted even though it is not in the reserved list.
        if( "users".equals( folderName ) )
            return true; // explicitly allowed
        return isReservedName( folderName );
    }
}

/* Stand-in for the host server: keeps the rights of a folder in a file inside the folder. */
package com.inet.permissions.url;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.inet.permissions.url.legacy.OldPermissionXMLUtils;

/**
 * The rights of a folder live in its file <code>.inet.permissions</code> (JSON). A folder that only
 * has the legacy file <code>reportPermissions.xml</code> is read from that, converted.
 */
public class FilePermissions
{
    private static final String PERMISSION_FILE = ".inet.permissions";

    private static final String LEGACY_FILE = "reportPermissions.xml";

    private FilePermissions()
    {
    }

    /**
     * @param permission a bit mask: 4 read, 2 write, 1 execute
     * @return the letters r, w, x of the set bits, a space for each unset bit, e.g. "r x"
     */
    public static String getStringRepresentation( int permission )
    {
        return ((permission & 4) != 0 ? "r" : " ") + ((permission & 2) != 0 ? "w" : " ") + ((permission & 1) != 0 ? "x" : " ");
    }

    /**
     * @param folder the URL of a folder
     * @return the rights of the folder, null if it has none of its own or can not be read
     */
    public static PermissionUrlObject getPermission( URL folder )
    {
        try
        {
            File dir = toFile( folder );
            File file = new File( dir, PERMISSION_FILE );
            if( file.isFile() )
            {
                return PermissionJsonUtils.read( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) );
            }
            file = new File( dir, LEGACY_FILE );
            if( file.isFile() )
            {
                return PermissionJsonUtils.convertOldPermission( OldPermissionXMLUtils.read( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) ) );
            }
        }
        catch( IOException | IllegalArgumentException e )
        {
            // unreadable rights count as none
        }
        return null;
    }

    /**
     * Writes the rights of a folder.
     * @param folder the URL of an existing folder
     * @param permissions the rights
     * @throws IOException if the file can not be written
     */
    public static void setPermission( URL folder, PermissionUrlObject permissions ) throws IOException
    {
        File dir = toFile( folder );
        if( !dir.isDirectory() )
        {
            throw new IOException( "Not a folder: " + folder );
        }
        Files.write( new File( dir, PERMISSION_FILE ).toPath(), PermissionJsonUtils.writePermission( permissions ).getBytes( StandardCharsets.UTF_8 ) );
    }

    private static File toFile( URL folder ) throws IOException
    {
        try
        {
            return new File( folder.toURI() );
        }
        catch( URISyntaxException | IllegalArgumentException e )
        {
            throw new IOException( "Not a file URL: " + folder, e );
        }
    }
}

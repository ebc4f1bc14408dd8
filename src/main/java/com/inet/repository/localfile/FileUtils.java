package com.inet.repository.localfile;

import com.inet.lib.util.IOFunctions;
import com.inet.repository.RepositoryServerPlugin;

import java.io.File;
import java.io.FileInputStream;

/**
 * Utilities for java.io.File
 */
public class FileUtils
{

    /**
     * Reads the bytes from a file.
     *
     * @param file the file, not null
     * @return a byte array of file data, null if it is not a file or could not be read
     */
    public static byte[] readFile( File file )
    {
        // Directories and missing paths give null without logging; a null file throws
        // NullPointerException.
        if( !file.isFile() )
        {
            return null;
        }

        byte[] data = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream( file );
            data = IOFunctions.readBytes( in );
        }
        catch( Exception ioEx )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.read", //$NON-NLS-1$
                                                                                               ioEx.getMessage() ) );
            // Read failures also give null, so callers cannot tell them apart from a missing file.
            data = null;
        }
        finally
        {
            try
            {
                if( in != null )
                {
                    in.close();
                }
            }
            catch( Exception ioEx )
            {
                // unimportant we close the file
            }
        }
        return data;
    }

    /**
     * Delete a directory with all its content. If the content of a directory could not be listed a warning is logged.
     *
     * @param dir directory or file
     * @return true if all files in the dir could deleted.
     */
    static boolean deleteRecursively( File dir )
    {
        boolean retVal = true;
        // A plain file passed in is left alone and true is returned.
        if( dir.isDirectory() )
        {
            // listFiles returns null on an I/O error; the directory is then kept and the result
            // stays true.
            File[] files = dir.listFiles();
            if( files == null )
            {
                RepositoryServerPlugin.LOGGER.warn( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.listfiles", //$NON-NLS-1$
                                                                                                  dir.getAbsolutePath() ) );
            }
            else
            {
                for( int i = 0; i < files.length; i++ )
                {
                    if( files[i].isDirectory() )
                    {
                        // The call stands before && so every entry is still attempted after an
                        // earlier failure; the reverse order would short-circuit and skip
                        // deletions.
                        retVal = deleteRecursively( files[i] ) && retVal;
                    }
                    else
                    {
                        retVal = files[i].delete() && retVal;
                    }
                }
                // The directory goes last, once its entries are removed; any remaining entry makes
                // this fail too.
                retVal = dir.delete() && retVal;
            }
        }
        return retVal;
    }

}

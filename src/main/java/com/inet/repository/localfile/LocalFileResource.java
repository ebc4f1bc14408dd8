package com.inet.repository.localfile;

import com.inet.lib.util.IOFunctions;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractResource;
import com.inet.repository.abstracts.ResourceImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

/**
 *  Resource base class for local-folder hierarchy
 */
public class LocalFileResource implements ResourceImpl
{

    /**
     * Not final: rename() replaces it after a successful move, so every path built later follows
     * the new name.
     */
    private String fileName;

    private final URI baseUri;

    /**
     * New instance
     *
     * @param baseUri the folder of the resource
     * @param name the file name of the resource
     */
    LocalFileResource( URI baseUri, String name )
    {
        // Every path is resolved with new File(baseUri), which throws IllegalArgumentException
        // unless baseUri is an absolute, hierarchical file URI.
        this.baseUri = baseUri;
        this.fileName = name;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the new file must not be existing")
    @Override
    public boolean rename( String newResourceName )
    {
        // Captured before any change so the tag file is still looked up under the old name after
        // the resource file has moved.
        String oldFileName = fileName;
        File resourceFile = new File( new File( this.baseUri ), this.fileName );
        // When no resource file exists, only the tag file is renamed, yet the new name is still
        // adopted and true is returned.
        if( resourceFile.isFile() )
        {
            File renameTo = new File( new File( this.baseUri ), newResourceName );
            // Checked before the move so an existing regular file at the target is not touched;
            // the exception leaves both files and the name unchanged.
            if( renameTo.isFile() )
            {
                // if there extist a file with this name, we any complain
                throw new IllegalArgumentException( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.IAE.rpt.rename.exist", //$NON-NLS-1$
                                                                                                  renameTo.toString() ) );
            }
            // A failed move returns false before the tag step, so the tag file and the name keep
            // matching the unmoved file.
            if( !resourceFile.renameTo( renameTo ) )
            {
                // if the resource was not renamed, we will complain an send rename failed
                RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.rename.failed", //$NON-NLS-1$
                                                                                                   resourceFile.toString(),
                                                                                                   renameTo.toString() ) );
                return false;
            }
        }
        // Tags live in a hidden sibling file named with a leading dot, e.g. "a.rpt" keeps its tags
        // in ".a.rpt".
        File resourceTag = new File( new File( this.baseUri ), "." + oldFileName ); //$NON-NLS-1$
        if( resourceTag.isFile() )
        {
            // A failed tag rename only logs; the resource has already moved, so the method still
            // reports success.
            if( !resourceTag.renameTo( new File( new File( this.baseUri ), "." + newResourceName ) ) ) //$NON-NLS-1$
            {
                // tags are nice to have but not really important, so we just log an error and don't send the failed message
                RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.rename.tag" ) ); //$NON-NLS-1$
            }
        }
        fileName = newResourceName;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "just deletes the file")
    @Override
    public boolean delete()
    {
        // Uses the raw path rather than getFile(), so RESOURCE_FILE_FILTER does not apply here.
        File resourceFile = new File( getFileUri() );
        if( !resourceFile.isFile() )
        {
            // no point but should not happen anyways
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.delete.notexist" ) ); //$NON-NLS-1$
            return false;
        }
        if( !resourceFile.delete() )
        {
            // we return an delete failed and log an error message
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.delete.resource", //$NON-NLS-1$
                                                                                               this.fileName ) );
            return false;
        }
        // delete the tag file too
        File tagFile = new File( new File( this.baseUri ), "." + this.fileName ); //$NON-NLS-1$
        // Only a SecurityException makes tag removal count as failure, and at that point the
        // resource file is already gone.
        if( tagFile.isFile() )
        {
            try
            {
                tagFile.delete();
            }
            catch( SecurityException e )
            {
                // happens only in security mode
                RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.delete.tag", //$NON-NLS-1$
                                                                                                   e.getMessage() ) );
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // Existence means the file passes RESOURCE_FILE_FILTER, not merely that the path exists.
        return getFile() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCreationDate()
    {
        // The file's last-modified time is returned for creation as well.
        return getLastModifiedDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLastModifiedDate()
    {
        File file = getFile();
        if( file != null )
        {
            return file.lastModified();
        }
        // 0 when the file is missing or rejected by the filter.
        return 0;
    }

    /**
     * Set last modified date to {@code time}.
     *
     * @param time last modified date in ms
     * @see java.io.File#setLastModified(long)
     */
    @Override
    public void setLastModifiedDate( long time )
    {
        // Does nothing when the file is rejected; the boolean from setLastModified is not used.
        File file = getFile();
        if( file != null )
        {
            file.setLastModified( time );
        }
    }

    /**
     * Returns the URI of the resource file.
     *
     * @return the file URI
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file name is internal")
    public URI getFileUri()
    {
        // Built fresh on each call so it reflects the current name after a rename.
        return new File( new File( this.baseUri ), this.fileName ).toURI();
    }

    /**
     * Returns the resource file if it is accepted by the resource file filter.
     *
     * @return the file or null
     */
    @SuppressFBWarnings("PATH_TRAVERSAL_IN")
    protected File getFile()
    {
        File file = new File( getFileUri() );
        // Rejected files are reported as null, which every caller here treats as missing.
        if( AbstractResource.RESOURCE_FILE_FILTER.accept( file ) )
        {
            return file;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getDataStream()
    {
        InputStream input = null;
        File resourceFile = getFile();
        if( resourceFile != null )
        {
            try
            {
                // The caller owns the returned stream and must close it; null means missing,
                // filtered or not openable.
                input = new FileInputStream( resourceFile );
            }
            catch( Exception e )
            {
                // send a persistent failed and log an error
                RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.persistent", //$NON-NLS-1$
                                                                                                   e.getMessage() ) );
                input = null;
            }
        }
        return input;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file name is fixed")
    @Override
    public boolean setTags( List<String> tags )
    {
        File resourceTag = new File( new File( this.baseUri ), "." + fileName ); //$NON-NLS-1$
        // An empty or null list removes the tag file instead of writing an empty one; with no file
        // present this counts as success.
        if( tags == null || tags.size() == 0 )
        {
            if( resourceTag.exists() )
            {
                return resourceTag.delete();
            }
            return true;
        }

        //build string
        StringBuilder tagString = new StringBuilder();
        // Tags are joined with commas and no spaces, e.g. [a, b, c] becomes "a,b,c"; a tag that
        // contains a comma comes back split by getTags().
        for( int i = 0, size = tags.size(); i < size; i++ )
        {
            tagString.append( tags.get( i ) );
            if( i != size - 1 )
            {
                tagString.append( "," ); //$NON-NLS-1$
            }
        }
        byte[] tagBytes;
        try
        {
            tagBytes = tagString.toString().getBytes( "UTF-8" ); //$NON-NLS-1$
        }
        catch( UnsupportedEncodingException e )
        {
            //Try without encoding
            tagBytes = tagString.toString().getBytes();
        }
        // writeStream replaces any existing tag content in full.
        ByteArrayInputStream inStream = new ByteArrayInputStream( tagBytes );
        //write stream
        return writeStream( resourceTag, inStream, true );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "the file name is fixed")
    @Override
    public List<String> getTags()
    {
        List<String> tagNames = new ArrayList<String>();
        byte[] fileBytes = FileUtils.readFile( new File( new File( baseUri ), "." + fileName ) ); //$NON-NLS-1$
        if( fileBytes != null )
        {
            String tagString;

            //Try UTF-8
            try
            {
                tagString = new String( fileBytes, "UTF-8" ); //$NON-NLS-1$
            }
            catch( UnsupportedEncodingException e )
            {
                // Try without encoding
                tagString = new String( fileBytes );
            }
            // String.split drops trailing empty entries: "a,b," gives [a, b], while ",," gives no
            // tags.
            String[] tags = tagString.split( "," ); //$NON-NLS-1$
            if( tags.length > 0 )
            {
                tagNames.addAll( Arrays.asList( tags ) );
            }
        }
        return tagNames;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "only write data to the file")
    @Override
    public boolean setData( InputStream inStream ) throws IOException
    {
        File file = new File( getFileUri() );

        // A directory at the resource path is refused; a missing file is created by the write.
        if( file.isDirectory() )
        {
            // no point but should not happen anyways
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.save.notdir", file.toString() ) ); //$NON-NLS-1$
            return false;
        }
        if( !writeStream( file, inStream, true ) )
        {
            return false;
        }
        return true;
    }

    /**
     * Method to copy a data tream to a file
     *
     * @param destFile destination file
     * @param inStream source tream
     * @param canOverwrite not evaluated
     * @return true=succesful
     */
    private static boolean writeStream( File destFile, InputStream inStream, boolean canOverwrite )
    {
        FileOutputStream out = null;
        try
        {
            if( inStream != null )
            {
                // Opening truncates an existing file; a missing parent folder surfaces as an
                // IOException and false.
                out = new FileOutputStream( destFile );
                // The source stream is left open; closing it stays with the caller.
                IOFunctions.copyData( inStream, out );
                out.flush();
            }
            else
            {
                // A null source writes nothing and leaves any existing file untouched.
                RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.writenodata" ) ); //$NON-NLS-1$
                return false;
            }
        }
        catch( IOException e )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.write", //$NON-NLS-1$
                                                                                               e.getMessage() ) );
            return false;
        }
        finally
        {
            try
            {
                if( out != null )
                {
                    out.close();
                }
            }
            catch( Exception ioEx )
            {
                // unimportant we close the file
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize()
    {
        // Size 0 covers an empty file as well as a missing or filtered one.
        File file = getFile();
        if( file != null )
        {
            return file.length();
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return fileName;
    }

}

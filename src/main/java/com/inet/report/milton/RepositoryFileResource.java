package com.inet.report.milton;

import com.bradmcevoy.http.ConflictException;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.ReplaceableResource;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Date;

/**
 * A resource of the repository as webdav file: GET, PUT on an existing file, DELETE, MOVE, COPY and LOCK.
 */
public class RepositoryFileResource extends AbstractRepositoryResource implements GetableResource, ReplaceableResource
{

    private final CCResource resource;

    /**
     * @param resource - the resource of the repository
     * @param resolver - the resolver of the repository
     */
    public RepositoryFileResource( CCResource resource, RepositoryPathResolver resolver )
    {
        super( resource, resolver );
        this.resource = resource;
    }

    @Override
    boolean isReadable()
    {
        return resource.isReadable();
    }

    @Override
    boolean isWritable()
    {
        return resource.isWritable();
    }

    /**
     * The location plus the time of the last change, so that the entity tag changes with the content.
     */
    @Override
    public String getUniqueId()
    {
        return super.getUniqueId() + "-" + resource.getLastModifiedDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getModifiedDate()
    {
        return new Date( resource.getLastModifiedDate() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getCreateDate()
    {
        return new Date( resource.getCreationDate() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendContent( OutputStream out, String contentType ) throws IOException
    {
        try( InputStream in = resource.getDataStream( true ) )
        {
            if( in != null )
            {
                in.transferTo( out );
            }
        }
    }

    /**
     * The type is guessed from the file name; reports and unknown names are binary.
     */
    @Override
    public String getContentType( String accepts )
    {
        String type = URLConnection.guessContentTypeFromName( resource.getName() );
        return type != null ? type : "application/octet-stream";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getContentLength()
    {
        return resource.getSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void replaceContent( InputStream in, Long length ) throws IOException, ConflictException
    {
        check( resource.setData( in ), "replace" );
    }

    @Override
    boolean deleteElement()
    {
        return resource.delete();
    }

    /**
     * Creates a resource with the data and the tags of this one.
     */
    @Override
    void copyInto( CCFolder target, String name ) throws ConflictException
    {
        CCResource copy = target.createResource( name );
        check( copy != null, "create" );
        try( InputStream in = resource.getDataStream( true ) )
        {
            check( copy.setData( in ), "copy" );
        }
        catch( IOException ex )
        {
            throw new ConflictException( ex.getMessage() );
        }
        copy.setTags( resource.getTags() );
    }
}

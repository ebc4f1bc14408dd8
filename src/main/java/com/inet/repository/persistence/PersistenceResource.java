/*
 * Represents one named resource stored as a persistence entry under a base URI, reading and
 * writing its bytes, size and modification time through PersistenceRepository.getEntry. The
 * resource name is mapped to an entry name by one rule: names beginning with "." but not ".~" are
 * used literally, and all other names are encoded as URL-safe Base64 without padding of their
 * UTF-8 bytes. Tags live in a separate sibling entry named "." plus the encoded name, so they
 * always fall in the literal branch and never share a name with an encoded data entry. rename and
 * delete keep the data entry and the tag entry in step.
 */
package com.inet.repository.persistence;

import com.inet.lib.util.IOFunctions;
import com.inet.persistence.PersistenceEntry;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.ResourceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Implementation of a persistence resource, that is/could be stored by the
 * {@link PersistenceRepository}
 */
public class PersistenceResource implements ResourceImpl
{

    /**
     * Not final: rename replaces it after a successful copy, and every later lookup derives the
     * entry name from the current value.
     */
    private String name;

    private final URI baseUri;

    /**
     * The name is kept exactly as given and is only mapped to an entry name when an entry is
     * looked up.
     */
    PersistenceResource( URI baseUri, String name )
    {
        this.baseUri = baseUri;
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean rename( String name )
    {
        // Renaming copies the bytes to a new sibling entry instead of moving them. The new name is
        // mapped like any data name, e.g. "a" becomes "YQ" while ".cfg" stays literal; an existing
        // target ends the call with false before anything is written.
        PersistenceEntry orgEntry = PersistenceRepository.getEntry( getEntryUri().toString() );
        PersistenceEntry baseEntry = orgEntry.getParent();
        String entryName = name;
        if( !entryName.startsWith( "." ) || entryName.startsWith( ".~" ) )
        {
            entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( entryName.getBytes( Charset.forName( "UTF-8" ) ) );
        }
        PersistenceEntry renameEntry = baseEntry.resolve( entryName );
        if( renameEntry.exists() )
        {
            RepositoryServerPlugin.LOGGER.warn( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.rename.exists",
                                                                                              orgEntry.getPath(), renameEntry.getPath() ) );
            return false;
        }
        // The tags move with the data: read under the old name, written under the new one.
        List<String> tags = getTags();
        // Resolved while name still holds the old value, so this entry can be removed once setTags
        // has written the tag entry for the new name.
        PersistenceEntry oldTagEntry = baseEntry.resolve( "." + orgEntry.getName() );
        boolean copied = false;
        try (InputStream in = orgEntry.getInputStream())
        {
            // A null input stream, or a null output stream below, leaves copied false, so the
            // method returns false and nothing is deleted.
            if( in != null )
            {
                try (OutputStream out = renameEntry.getOutputStream())
                {
                    if( out != null )
                    {
                        IOFunctions.copyData( in, out );
                        copied = true;
                    }
                }
                catch( Exception ex )
                {
                    RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.file.copy.write",
                                                                                                       renameEntry.getPath() ) );
                    return false;
                }
            }
        }
        catch( IOException ex )
        {
            RepositoryServerPlugin.LOGGER.error( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.folder.ioerror",
                                                                                               orgEntry.getPath() ) );
            return false;
        }
        // The original value is deleted only after the data has been written to the new entry, so
        // a failed copy leaves the old entry and name intact.
        if( copied )
        {
            // The field is updated before setTags, so the tags land in the tag entry of the new
            // name; the old tag entry is removed only when there were tags to carry over.
            this.name = name;
            orgEntry.deleteValue();
            if( !tags.isEmpty() )
            {
                oldTagEntry.deleteValue();
                setTags( tags );
            }
        }
        return copied;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        // getEntry returns null once the entry no longer exists. A missing entry is not deleted, and
        // a non-null result after deleteTree means the delete did not take effect. The tags go first.
        setTags( null );
        PersistenceEntry entry = getEntry();
        if( entry == null )
        {
            return false;
        }
        entry.deleteTree();
        if( getEntry() != null )
        {
            RepositoryServerPlugin.LOGGER.warn( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "error.cclog.rpt.delete.resource",
                                                                                              getName() ) );
            return false;
        }
        return true;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // False both when getEntry finds nothing and when the entry itself reports that it does
        // not exist.
        PersistenceEntry entry = getEntry();
        return entry != null && entry.exists();
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public long getCreationDate()
    {
        // the last modified date is returned as creation date
        return getLastModifiedDate();
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public long getLastModifiedDate()
    {
        // A resource without an entry reports 0 instead of failing, and getCreationDate returns
        // the same value.
        PersistenceEntry entry = getEntry();
        return entry == null ? 0 : entry.lastModified();
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setLastModifiedDate( long l )
    {
        // the last modified date is not changed
    }

    /**
     * Builds the full URI by appending the mapped name to the base, adding "/" first if the base
     * lacks one, e.g. base ".../repo" and name "a" give ".../repo/YQ". rename uses this URI to
     * find the current entry.
     */
    public URI getEntryUri()
    {
        String base = baseUri.toString();
        if( !base.endsWith( "/" ) )
        {
            base += "/";
        }
        boolean literal = name.startsWith( "." ) && !name.startsWith( ".~" );
        return URI.create( base + ( literal ? name : Base64.getUrlEncoder().withoutPadding().encodeToString( name.getBytes( Charset.forName( "UTF-8" ) ) ) ) );
    }

    /**
     * Resolves the mapped name against baseUri and hides entries that do not exist by returning
     * null; exists, delete, getSize and getLastModifiedDate all rely on that null.
     */
    protected PersistenceEntry getEntry()
    {
        String entryName = this.name;
        if( !entryName.startsWith( "." ) || entryName.startsWith( ".~" ) )
        {
            entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( this.name.getBytes( Charset.forName( "UTF-8" ) ) );
        }
        PersistenceEntry entry = PersistenceRepository.getEntry( baseUri.resolve( entryName ).toString() );
        if( !entry.exists() )
        {
            return null;
        }
        return entry;
    }

    /**
     * Unlike getEntry this does not check existence; the stream comes straight from the entry, so
     * what a missing entry yields depends on PersistenceEntry.getInputStream.
     */
    @Override
    public InputStream getDataStream()
    {
        String entryName = this.name;
        if( !entryName.startsWith( "." ) || entryName.startsWith( ".~" ) )
        {
            entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( entryName.getBytes( Charset.forName( "UTF-8" ) ) );
        }
        return PersistenceRepository.getEntry( baseUri.resolve( entryName ).toString() ).getInputStream();
    }

    /**
     * Names starting with "." (including ".~") carry no tags and return false. Otherwise the tag
     * entry is "." plus the encoded name, e.g. ".YQ" for "a"; null or an empty list removes that
     * entry and still returns true, and any other list is stored as its elements joined by commas
     * in UTF-8, e.g. [x, y] becomes "x,y".
     */
    @Override
    public boolean setTags( List<String> tags )
    {
        if( name.startsWith( "." ) )
        {
            return false;
        }
        String entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( this.name.getBytes( Charset.forName( "UTF-8" ) ) );
        PersistenceEntry tagEntry = PersistenceRepository.getEntry( baseUri.resolve( "." + entryName ).toString() );
        byte[] tagValue = null;
        if( tags == null || tags.size() == 0 )
        {
            if( tagEntry.exists() )
            {
                tagEntry.deleteValue();
            }
            return true;
        }
        StringBuilder strbld = new StringBuilder();
        int size = tags.size();
        for( int i = 0; i < size; i++ )
        {
            strbld.append( tags.get( i ) );
            if( i != size - 1 )
            {
                strbld.append( "," );
            }
        }
        // UTF-8 is always supported by the JVM, so the platform-default fallback is not reached in
        // practice.
        try
        {
            tagValue = strbld.toString().getBytes( "UTF-8" );
        }
        catch( UnsupportedEncodingException ex )
        {
            tagValue = strbld.toString().getBytes();
        }
        tagEntry.setBytes( tagValue );
        return true;
    }

    /**
     * Mirrors setTags: dot-prefixed names and a missing tag value both yield an empty list, and a
     * stored "x,y" is split back into [x, y]; String.split drops trailing empty strings.
     */
    @Override
    public List<String> getTags()
    {
        List<String> list = new ArrayList<>();
        if( name.startsWith( "." ) )
        {
            return list;
        }
        String entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( this.name.getBytes( Charset.forName( "UTF-8" ) ) );
        PersistenceEntry tagEntry = PersistenceRepository.getEntry( baseUri.resolve( "." + entryName ).toString() );
        byte[] data = tagEntry.getBytes();
        if( data != null )
        {
            String tagsData;
            try
            {
                tagsData = new String( data, "UTF-8" );
            }
            catch( UnsupportedEncodingException ex )
            {
                tagsData = new String( data );
            }
            String[] split = tagsData.split( "," );
            if( split.length > 0 )
            {
                list.addAll( Arrays.asList( split ) );
            }
        }
        return list;
    }

    /**
     * Writes to the entry for the current name through its output stream. Both streams are closed
     * in finally, including the caller's input, even when the copy fails.
     */
    @Override
    public boolean setData( InputStream in ) throws IOException
    {
        String entryName = this.name;
        if( !entryName.startsWith( "." ) || entryName.startsWith( ".~" ) )
        {
            entryName = Base64.getUrlEncoder().withoutPadding().encodeToString( entryName.getBytes( Charset.forName( "UTF-8" ) ) );
        }
        OutputStream out = PersistenceRepository.getEntry( baseUri.resolve( entryName ).toString() ).getOutputStream();
        long written;
        try
        {
            written = IOFunctions.copyData( in, out );
            out.flush();
        }
        finally
        {
            in.close();
            out.close();
        }
        // Returns true only when at least one byte was copied; an empty input still writes the
        // entry but reports false.
        if( written > 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for a missing entry, the same as getLastModifiedDate.
     */
    @Override
    public long getSize()
    {
        PersistenceEntry entry = getEntry();
        return entry == null ? 0 : entry.size();
    }

    @Override
    public String getName()
    {
        return name;
    }

}

/* Stand-in for the host server: a globally unique id. */
package com.inet.id;

import java.io.Serializable;
import java.util.UUID;

/**
 * A unique id, written as 32 hex digits.
 */
public final class GUID implements Serializable, Comparable<GUID>
{
    private final String id;

    /**
     * Creates a new random id.
     */
    public GUID()
    {
        this( UUID.randomUUID().toString().replace( "-", "" ) );
    }

    private GUID( String id )
    {
        this.id = id;
    }

    /**
     * @param text an id as written by {@link #toString()}
     * @return the id, or null for null
     */
    public static GUID valueOf( String text )
    {
        if( text == null )
        {
            return null;
        }
        if( !text.matches( "[0-9a-zA-Z]+" ) )
        {
            throw new IllegalArgumentException( "Not a GUID: " + text );
        }
        return new GUID( text.toLowerCase() );
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GUID && ((GUID)obj).id.equals( id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public int compareTo( GUID other )
    {
        return id.compareTo( other.id );
    }

    @Override
    public String toString()
    {
        return id;
    }
}

/*
 * Makes a resource appear inside a VirtualFolder. It shares the wrapped resource's storage
 * implementation, but it reports the virtual folder as its parent. Its location is the folder's
 * location with the resource name appended. A successful rename rebuilds that location, so
 * equality and lookups by location follow the new name.
 */
package com.inet.repository.virtual;

import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.abstracts.AbstractFolder;
import com.inet.repository.abstracts.AbstractResource;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A resource inside a {@link VirtualFolder} that wraps another resource.
 */
public class VirtualResource extends AbstractResource
{

    private final AbstractResource wrappedResource;

    /**
     * Returned by getParent, so updateLocation reads the virtual folder rather than the real one.
     */
    private VirtualFolder parent;

    private URI location;

    /**
     * @param changeListener the change listener
     * @param wrappedResource the wrapped resource
     * @param parent the parent folder
     */
    public VirtualResource( CCResourceChangeListener changeListener, AbstractResource wrappedResource, VirtualFolder parent )
    {
        // Storage operations act on the wrapped resource's implementation.
        super( parent, changeListener, wrappedResource.getCcResouceImpl() );
        this.wrappedResource = wrappedResource;
        this.parent = parent;
        // Must follow the assignment of parent, because updateLocation reads it through getParent.
        updateLocation();
    }

    /**
     * compute new location for this resource
     */
    protected void updateLocation()
    {
        URI parentLocation = getParent().getLocation();
        try
        {
            // The folder's location ends with a slash, so the name is appended directly:
            // "/repo/home/" plus "a.rpt" gives "/repo/home/a.rpt".
            location = new URI( parentLocation.getScheme(), parentLocation.getUserInfo(),
                                parentLocation.getHost(), parentLocation.getPort(),
                                parentLocation.getPath() + getName(),
                                parentLocation.getQuery(),
                                parentLocation.getFragment() );
        }
        catch( URISyntaxException e )
        {
            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug( "Creating virtual folder location failed: " + e.getMessage() );
            }
            // On failure the resource takes its folder's location.
            location = parentLocation;
        }
    }

    @Override
    public URI getLocation()
    {
        return location;
    }

    @Override
    public boolean rename( String newName )
    {
        if( super.rename( newName ) )
        {
            // The location is rebuilt from the new name only after the rename succeeds.
            updateLocation();
            return true;
        }
        return false;
    }

    @Override
    public AbstractFolder getParent()
    {
        return parent;
    }

    /**
     * @return the wrapped resource
     */
    public AbstractResource getWrappedResource()
    {
        return wrappedResource;
    }

}

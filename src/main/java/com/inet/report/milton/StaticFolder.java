package com.inet.report.milton;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A read-only folder outside of the repository that lists only its one child, for example the server root with the
 * entry "repository" that leads webdav clients to the repository. A static folder without child stands for the root
 * of the repository and shares its location.
 */
public class StaticFolder implements CCFolder
{

    private static final long serialVersionUID = 1L;

    private final String name;

    private final StaticFolder child;

    private final transient RepositoryPathResolver resolver;

    /**
     * @param name - the name of the folder
     * @param child - the only child, or null
     * @param resolver - the resolver of the repository
     */
    public StaticFolder( String name, StaticFolder child, RepositoryPathResolver resolver )
    {
        this.name = name;
        this.child = child;
        this.resolver = resolver;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public URI getLocation()
    {
        return child == null ? resolver.getRepository().getRoot().getLocation() : URI.create( "static:/" );
    }

    @Override
    public boolean exists()
    {
        return true;
    }

    @Override
    public String getRelativePath()
    {
        return child == null ? "/" + name + "/" : "/";
    }

    @Override
    public CCFolder getParent()
    {
        return null;
    }

    @Override
    public CCFolder getFolder( String folderName )
    {
        return child != null && child.getName().equals( folderName ) ? child : null;
    }

    @Override
    public List<CCFolder> getFolders()
    {
        return child == null ? Collections.emptyList() : Collections.singletonList( child );
    }

    @Override
    public List<CCResource> getResources()
    {
        return Collections.emptyList();
    }

    @Override
    public CCResource getResource( String resource )
    {
        return null;
    }

    @Override
    public boolean isReadable()
    {
        return true;
    }

    @Override
    public boolean isWritable()
    {
        return false;
    }

    @Override
    public int getPermission( String permissionName )
    {
        return 4; // read
    }

    @Override
    public boolean isRootOfSomeRepository()
    {
        return false;
    }

    @Override
    public CCFolder createFolder( String folderName )
    {
        return null;
    }

    @Override
    public CCResource createResource( String resource )
    {
        return null;
    }

    @Override
    public boolean delete()
    {
        return delete( false );
    }

    @Override
    public boolean delete( boolean force )
    {
        return isWritable();
    }

    @Override
    public boolean deleteResource( String resource )
    {
        return isWritable();
    }

    @Override
    public boolean rename( String newName )
    {
        return isWritable();
    }

    @Override
    public boolean copyFolderContent( CCFolder targetFolder )
    {
        return isWritable();
    }

    @Override
    public FolderPermissions getFolderPermissions()
    {
        return null;
    }

    @Override
    public void setResourceChangeListener( CCResourceChangeListener changeListener )
    {
        // nothing changes
    }

    @Override
    public CCResourceChangeListener getChangeListener()
    {
        return null;
    }

    @Override
    public List<CCResource> listTempResources()
    {
        return Collections.emptyList();
    }
}

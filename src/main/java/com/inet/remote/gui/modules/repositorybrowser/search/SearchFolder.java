/*
 * Presents a fixed list of search hits as a read-only folder. getResources hands out a new list
 * copied from the hits given to the constructor. The other folder operations report failure or
 * return null, false or zero, and getRelativePath reports "/". Besides the hits, it keeps the
 * folder the search ran in, which getWrappedFolder returns, and a SearchQuery that setQuery can
 * replace so a rerun can read it back through getQuery. No shown method writes to the repository:
 * isReadable is true, and isWritable and exists are false.
 */
package com.inet.remote.gui.modules.repositorybrowser.search;

import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.CCResourceChangeListener;
import com.inet.repository.permission.FolderPermissions;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only folder holding the resources found by a search.
 */
public class SearchFolder implements CCFolder {

    /**
     * The hit list exactly as passed in, which may be null. It is not copied here, so later
     * changes to the caller's list show up in the next getResources call.
     */
    private final List<CCResource> resources;

    /**
     * Not final, because SearchPanel replaces it with the rescoped top query before it reruns the
     * search through this folder.
     */
    private SearchQuery query;

    /**
     * The folder the search ran in, kept so SearchPanel can compare it with the repository root
     * and read its path. The constructor does no null check, and SearchPanel treats null as "no
     * folder".
     */
    private final CCFolder folder;

    /**
     * Create a new instance.
     *
     * @param resources the resources
     * @param folder the folder
     * @param query the query
     */
    public SearchFolder( List<CCResource> resources, CCFolder folder, SearchQuery query ) {
        this.resources = resources;
        this.folder = folder;
        this.query = query;
    }

    /**
     * @param query the query to set
     */
    public void setQuery( SearchQuery query ) {
        this.query = query;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean copyFolderContent( CCFolder destinationFolder ) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder createFolder( String name ) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResource createResource( String name ) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete( boolean recursive ) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteResource( String resourceName ) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder getFolder( String folderName ) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderPermissions getFolderPermissions() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCFolder> getFolders() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URI getLocation() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCFolder getParent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPermission( String path ) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResource getResource( String path ) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootOfSomeRepository() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> getResources() {
        // Builds a new list on each call, so callers can change the result without touching the
        // stored hits. A null hit list yields an empty list, not null.
        List<CCResource> result = new ArrayList<CCResource>();
        if( resources != null ) {
            result.addAll(resources);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean rename( String newName ) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResourceChangeListener( CCResourceChangeListener resourceChangeListener ) {
        // not usable

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists() {
        // Reports false even though isReadable is true, so callers cannot use exists to tell
        // whether the hits can be listed.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * @return the query
     */
    public SearchQuery getQuery() {
        return query;
    }

    /**
     * @return the folder
     */
    public CCFolder getWrappedFolder() {
        return folder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CCResource> listTempResources() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CCResourceChangeListener getChangeListener() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRelativePath() {
        // Always "/", whatever the path of the wrapped folder; SearchPanel reads the wrapped
        // folder when it needs the real path.
        return "/";
    }
}

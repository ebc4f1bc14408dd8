/* Stand-in for the host server (remote GUI): a file system the file chooser can browse. */
package com.inet.remote.gui.angular.filechooser;

import java.util.List;

/**
 * A file system the file chooser can browse. Paths carry the service's name as prefix, for example
 * "repo:/a/".
 */
public interface FileSystemService
{
    /**
     * @return the name of the service, the prefix of its paths
     */
    String getExtensionName();

    /**
     * @return the roots, or null if the user may not browse
     */
    List<FSFile> getRoots();

    /**
     * @param iconid an icon id of an {@link FSFile}
     * @return the image
     */
    byte[] getFileImage( String iconid );

    /**
     * @param folderpath a folder
     * @param directoriesOnly whether to list only folders
     * @return the entries, or null
     */
    List<FSFile> getFileSystemFiles( String folderpath, boolean directoriesOnly );

    /**
     * @param path a path
     * @return the file or folder, or null
     */
    FSFile getFile( String path );

    /**
     * @param path a path
     * @return the parent folder, or null
     */
    FSFile getParent( String path );

    /**
     * @param path a path
     * @return the folder of the path, or null
     */
    FSFile getFolder( String path );

    /**
     * @param basePath a base path
     * @param folderPath a folder path
     * @return the normalized folder path
     */
    String normalizePath( String basePath, String folderPath );

    /**
     * @param path a path
     * @return whether this service handles the path
     */
    boolean isResponsible( String path );
}

/* Stand-in for the host server (remote GUI): a file or folder shown in the file chooser. */
package com.inet.remote.gui.angular.filechooser;

/**
 * A file or folder of a {@link FileSystemService}, as the file chooser shows it.
 */
public class FSFile
{
    private final String extensionName;

    private final String absolutePath;

    private final String name;

    private final String relativePath;

    private final String iconId;

    private final boolean directory;

    private final boolean hidden;

    /**
     * @param extensionName the name of the file system service
     * @param absolutePath the path that service understands
     * @param name the name shown
     * @param relativePath the path sent to the client
     * @param iconId the id for {@link FileSystemService#getFileImage(String)}
     * @param directory whether it is a folder
     * @param hidden whether it is hidden
     */
    public FSFile( String extensionName, String absolutePath, String name, String relativePath, String iconId, boolean directory, boolean hidden )
    {
        this.extensionName = extensionName;
        this.absolutePath = absolutePath;
        this.name = name;
        this.relativePath = relativePath;
        this.iconId = iconId;
        this.directory = directory;
        this.hidden = hidden;
    }

    /**
     * @return the path the service understands
     */
    public String getAbsolutePath()
    {
        return absolutePath;
    }

    /**
     * @return the name shown
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the id of the icon
     */
    public String getIconId()
    {
        return iconId;
    }

    /**
     * @return whether it is a folder
     */
    public boolean isDirectory()
    {
        return directory;
    }
}

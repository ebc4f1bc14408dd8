/* Stand-in for the host server: names a combined file that a plug-in adds to a web application. */
package com.inet.file;

/**
 * A combined file, the application it belongs to, its place and its name.
 */
public class CombinedFileDescription
{
    private final String name;

    private final FileCombiner.CombinedFile file;

    /**
     * @param application the web application, e.g. "remotegui"
     * @param priority the place among the application's files
     * @param name the file's name
     * @param file the file
     */
    public CombinedFileDescription( String application, int priority, String name, FileCombiner.CombinedFile file )
    {
        this.name = name;
        this.file = file;
    }

    /**
     * @return the file's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the file
     */
    public FileCombiner.CombinedFile getFile()
    {
        return file;
    }
}

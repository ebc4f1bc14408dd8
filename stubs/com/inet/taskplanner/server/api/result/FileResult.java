/* Stand-in for the host server (task planner): a file produced by a job. */
package com.inet.taskplanner.server.api.result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A file result: a name and its content.
 */
public class FileResult implements Result
{
    private final String fileName;

    private final byte[] content;

    /**
     * @param fileName the name of the file, with extension
     * @param content the content
     */
    public FileResult( String fileName, byte[] content )
    {
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public ResultFlavor getFlavor()
    {
        return ResultFlavor.FILE;
    }

    /**
     * @return the name of the file, with extension
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * @return a new stream over the content
     */
    public InputStream getFileContent()
    {
        return new ByteArrayInputStream( content );
    }
}

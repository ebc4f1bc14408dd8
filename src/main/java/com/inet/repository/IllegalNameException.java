package com.inet.repository;

/**
 * Exception for illegal names of repository file or subfolder.
 */
public class IllegalNameException extends IllegalArgumentException
{

    private final boolean file;

    private final String invalidName;

    /**
     * Constructs an <c>IllegalNameException</c> with deail message
     * 
     * @param file true if the invalid name is a file name, false if it is a subfolder name
     * @param invalidName the invalid name.
     */
    public IllegalNameException( boolean file, String invalidName )
    {
        // The localized message key depends on the file flag, and invalidName is its argument.
        // Because this extends IllegalArgumentException, callers that catch
        // IllegalArgumentException also catch it.
        super( RepositoryServerPlugin.REPOSITORY_MSG.getMsg( file ? "error.IAE.file.invalide" : "error.IAE.subfolder.invalide", invalidName ) );
        this.file = file;
        this.invalidName = invalidName;
    }

    /**
     * @return true if the invalid name is a file name, false if it is a subfolder name
     */
    public boolean isFile()
    {
        return file;
    }

    /**
     * @return the invalid name.
     */
    public String getInvalidName()
    {
        return invalidName;
    }
}

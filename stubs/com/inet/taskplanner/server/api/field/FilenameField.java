/* Stand-in for the host server (task planner): a file name format with placeholders. */
package com.inet.taskplanner.server.api.field;

/**
 * A file name format with placeholders such as [filename].
 */
public class FilenameField extends Field
{
    /**
     * @param key the name of the property the field edits
     * @param label the label shown
     */
    public FilenameField( String key, String label )
    {
        super( key, label );
    }
}

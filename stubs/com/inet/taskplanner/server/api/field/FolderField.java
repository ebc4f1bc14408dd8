/* Stand-in for the host server (task planner): a folder chosen with the file chooser. */
package com.inet.taskplanner.server.api.field;

import java.util.List;

/**
 * A folder path, chosen with the file chooser among the given protocols.
 */
public class FolderField extends Field
{
    private List<String> protocols;

    /**
     * @param key the name of the property the field edits
     * @param label the label shown
     */
    public FolderField( String key, String label )
    {
        super( key, label );
    }

    /**
     * @param protocols the file chooser extensions offered, for example "repo"
     */
    public void setProtocols( List<String> protocols )
    {
        this.protocols = protocols;
    }

    /**
     * @return the file chooser extensions offered, or null for all
     */
    public List<String> getProtocols()
    {
        return protocols;
    }
}

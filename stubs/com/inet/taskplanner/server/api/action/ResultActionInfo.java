/* Stand-in for the host server (task planner): what the dialog shows of a result action. */
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.field.Field;

import java.net.URL;
import java.util.List;

/**
 * Describes a result action for the settings dialog.
 */
public class ResultActionInfo
{
    private final String extensionName;

    private final String displayName;

    private final String description;

    private final URL icon;

    private final String helpKey;

    private final List<? extends Field> fields;

    private final List<String> placeholders;

    /**
     * @param extensionName the name of the extension
     * @param displayName the name shown
     * @param description the description shown
     * @param icon the icon
     * @param helpKey the key of the help page
     * @param fields the fields of the dialog
     * @param placeholders the placeholders the fields may use, without brackets
     */
    public ResultActionInfo( String extensionName, String displayName, String description, URL icon, String helpKey, List<? extends Field> fields,
                             List<String> placeholders )
    {
        this.extensionName = extensionName;
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.helpKey = helpKey;
        this.fields = fields;
        this.placeholders = placeholders;
    }

    /**
     * @return the icon
     */
    public URL getIcon()
    {
        return icon;
    }

    /**
     * @return the fields of the dialog
     */
    public List<? extends Field> getFields()
    {
        return fields;
    }
}

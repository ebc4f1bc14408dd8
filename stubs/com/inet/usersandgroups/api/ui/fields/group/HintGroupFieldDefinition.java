/* Stand-in for the host server: a text shown on a group panel. */
package com.inet.usersandgroups.api.ui.fields.group;

import com.inet.usersandgroups.api.ui.fields.FieldDefinition;

/**
 * A hint text on a group panel.
 */
public abstract class HintGroupFieldDefinition extends FieldDefinition
{
    /**
     * @param panelId the id of the panel
     * @param order the hint's place on the panel
     */
    public HintGroupFieldDefinition( String panelId, int order )
    {
        super( panelId, order );
    }

    /**
     * @return the text
     */
    public abstract String getHint();
}

/* Stand-in for the host server: a panel of fields in the users-and-groups manager. */
package com.inet.usersandgroups.api.ui.fieldgroups;

import com.inet.usersandgroups.api.ui.Type;

/**
 * A panel of fields shown for the entries of one kind.
 */
public abstract class FieldPanelDefinition
{
    private final Type type;

    private final String subType;

    private final String panelId;

    private final int order;

    /**
     * @param type the kind of entry
     * @param subType the name of the group type
     * @param panelId the panel's id, named by its fields
     * @param order its place among the panels
     */
    public FieldPanelDefinition( Type type, String subType, String panelId, int order )
    {
        this.type = type;
        this.subType = subType;
        this.panelId = panelId;
        this.order = order;
    }

    /**
     * @return the panel's title
     */
    public abstract String getDisplayName();

    /**
     * @return the text shown while the panel has no values, null for none
     */
    public String getEmptyHint()
    {
        return null;
    }

    /**
     * @return whether the panel is shown
     */
    public boolean isAvailable()
    {
        return true;
    }
}

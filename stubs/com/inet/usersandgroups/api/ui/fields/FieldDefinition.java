/* Stand-in for the host server: a field on a panel of the users-and-groups manager. */
package com.inet.usersandgroups.api.ui.fields;

/**
 * A field shown on a panel.
 */
public abstract class FieldDefinition
{
    private final String panelId;

    private final int order;

    /**
     * @param panelId the id of the panel
     * @param order the field's place on the panel
     */
    protected FieldDefinition( String panelId, int order )
    {
        this.panelId = panelId;
        this.order = order;
    }
}

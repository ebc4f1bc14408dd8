/* Stand-in for the host server: a check box for one bit of a group's bit mask field. */
package com.inet.usersandgroups.api.ui.fields.group;

import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.ui.fields.FieldDefinition;
import com.inet.usersandgroups.api.ui.fields.UserGroupUpdateData;
import com.inet.usersandgroups.api.ui.fields.values.BooleanFieldValue;

/**
 * A check box showing and setting one bit of an Integer field of groups.
 */
public abstract class SingleBitFromBitMaskGroupFieldDefinition extends FieldDefinition
{
    /** The bit of this check box, e.g. 4. */
    protected final int bitValue;

    private final UserGroupField<Integer> field;

    /**
     * @param panelId the id of the panel
     * @param order the check box's place on the panel
     * @param field the bit mask field
     * @param bitValue the bit, e.g. 4
     */
    public SingleBitFromBitMaskGroupFieldDefinition( String panelId, int order, UserGroupField<Integer> field, int bitValue )
    {
        super( panelId, order );
        this.field = field;
        this.bitValue = bitValue;
    }

    /**
     * @return the check box's text
     */
    public abstract String getLabel();

    /**
     * @param group a group
     * @return whether the group's mask has the bit
     */
    public abstract BooleanFieldValue getFieldValue( UserGroupInfo group );

    /**
     * Puts the group's mask with the bit set or cleared into the update.
     * @param original the group before the save, null for a new group
     * @param userData the update
     * @param newFieldValue the check box's new value, a Boolean
     */
    public abstract void save( UserGroupInfo original, UserGroupUpdateData userData, Object newFieldValue );
}

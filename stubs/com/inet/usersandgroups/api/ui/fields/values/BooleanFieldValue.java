/* Stand-in for the host server: the value of a check box field. */
package com.inet.usersandgroups.api.ui.fields.values;

/**
 * A check box's value ("true" or "false") and its label.
 */
public class BooleanFieldValue
{
    private final String value;

    private final String label;

    /**
     * @param value "true" or "false"
     * @param label the text shown
     */
    public BooleanFieldValue( String value, String label )
    {
        this.value = value;
        this.label = label;
    }

    /**
     * @return "true" or "false"
     */
    public String getValue()
    {
        return value;
    }
}

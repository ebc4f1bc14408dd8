/* Stand-in for the host server (task planner): a read-only text field. */
package com.inet.taskplanner.server.api.field;

/**
 * A read-only text.
 */
public class LabelField extends Field
{
    /**
     * @param key the field's name
     * @param label the label shown
     * @param value the text shown
     */
    public LabelField( String key, String label, String value )
    {
        super( key, label );
        setValue( value );
    }
}

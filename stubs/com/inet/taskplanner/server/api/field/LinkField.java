/* Stand-in for the host server (task planner): a link in a settings dialog. */
package com.inet.taskplanner.server.api.field;

/**
 * A link; the value is the URL.
 */
public class LinkField extends Field
{
    private final String linkText;

    /**
     * @param key the field's name
     * @param label the label shown
     * @param url the target of the link
     * @param linkText the text of the link
     */
    public LinkField( String key, String label, String url, String linkText )
    {
        super( key, label );
        setValue( url );
        this.linkText = linkText;
    }
}

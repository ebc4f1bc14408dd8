/* Stand-in for the EchoPointNG library: an extended label. */
package echopointng;

import nextapp.echo2.app.Label;

/**
 * An Echo2 label, drawn by Echo2's label renderer.
 */
public class LabelEx extends Label
{
    /** The property telling whether newlines of the text are line breaks. */
    public static final String PROPERTY_INTERPRET_NEWLINES = "intepretNewlines";

    /**
     * Creates an empty label.
     */
    public LabelEx()
    {
    }

    /**
     * @param text the text
     */
    public LabelEx( String text )
    {
        super( text );
    }

    /**
     * Keeps whether newlines of the text are meant as line breaks (the spelling is the library's).
     * Echo2's label renderer, which draws this label, shows them as spaces.
     * @param interpretNewlines true if newlines are line breaks
     */
    public void setIntepretNewlines( boolean interpretNewlines )
    {
        setProperty( PROPERTY_INTERPRET_NEWLINES, Boolean.valueOf( interpretNewlines ) );
    }
}

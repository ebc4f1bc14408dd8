/* Stand-in for the EchoPointNG library: a container with a size and scroll bars. */
package echopointng;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;

/**
 * An Echo2 column, drawn by Echo2's column renderer, that also keeps the size and scroll bar policy
 * the library's container has; the column renderer lays the children out one below the other.
 */
public class ContainerEx extends Column
{
    /** The property of the width. */
    public static final String PROPERTY_WIDTH = "width";

    /** The property of the height. */
    public static final String PROPERTY_HEIGHT = "height";

    /** The property of the scroll bar policy. */
    public static final String PROPERTY_SCROLL_BAR_POLICY = "scrollBarPolicy";

    /**
     * @param width the width
     */
    public void setWidth( Extent width )
    {
        setProperty( PROPERTY_WIDTH, width );
    }

    /**
     * @param height the height
     */
    public void setHeight( Extent height )
    {
        setProperty( PROPERTY_HEIGHT, height );
    }

    /**
     * @param policy when scroll bars are shown (the library's constants, for example 4 for "auto")
     */
    public void setScrollBarPolicy( int policy )
    {
        setProperty( PROPERTY_SCROLL_BAR_POLICY, Integer.valueOf( policy ) );
    }
}

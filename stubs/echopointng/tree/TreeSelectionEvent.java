/* Stand-in for the EchoPointNG library: tells that the selection of a tree changed. */
package echopointng.tree;

import java.util.EventObject;

/**
 * The event sent to {@link TreeSelectionListener}s.
 */
public class TreeSelectionEvent extends EventObject
{
    /**
     * @param source the tree whose selection changed
     */
    public TreeSelectionEvent( Object source )
    {
        super( source );
    }
}

/* Stand-in for the EchoPointNG library: listens to selection changes of a tree. */
package echopointng.tree;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Is told when the selection of a tree changes.
 */
public interface TreeSelectionListener extends EventListener, Serializable
{
    /**
     * @param e the event
     */
    void valueChanged( TreeSelectionEvent e );
}

/* Stand-in for the EchoPointNG library: the path from a tree's root to one of its nodes. */
package echopointng.tree;

import java.io.Serializable;

/**
 * An immutable path of tree nodes, root first.
 */
public class TreePath implements Serializable
{
    private final Object[] path;

    /**
     * @param path the nodes from the root to the last node; not empty
     */
    public TreePath( Object[] path )
    {
        if( path == null || path.length == 0 )
        {
            throw new IllegalArgumentException( "path must not be empty" );
        }
        this.path = path.clone();
    }

    /**
     * @return a copy of the nodes, root first
     */
    public Object[] getPath()
    {
        return path.clone();
    }

    /**
     * @return the node the path ends with
     */
    public Object getLastPathComponent()
    {
        return path[path.length - 1];
    }
}

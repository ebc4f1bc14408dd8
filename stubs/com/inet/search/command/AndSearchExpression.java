/* Stand-in for the host server: expressions that must all match. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches what all its expressions match; an empty group places no restriction.
 */
public class AndSearchExpression implements SearchExpression
{
    private final List<SearchExpression> expressions = new ArrayList<>();

    /**
     * @param expression one more expression that must match
     */
    public void add( SearchExpression expression )
    {
        expressions.add( expression );
    }

    /**
     * @return the expressions of this group
     */
    public Iterator<SearchExpression> iterator()
    {
        return expressions.iterator();
    }

    /**
     * @return true if the group has no expression
     */
    public boolean isEmpty()
    {
        return expressions.isEmpty();
    }

    @Override
    public Type getType()
    {
        return Type.And;
    }
}

/* Stand-in for the host server: expressions of which one must match. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches what any of its expressions matches; an empty group places no restriction.
 */
public class OrSearchExpression implements SearchExpression
{
    private final List<SearchExpression> expressions = new ArrayList<>();

    /**
     * @param expression one more alternative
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
        return Type.Or;
    }
}

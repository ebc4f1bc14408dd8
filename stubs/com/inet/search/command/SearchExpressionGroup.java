/* Stand-in for the host server: the part that the groups of search expressions share. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of expressions; an empty group places no restriction.
 */
abstract class SearchExpressionGroup implements SearchExpression
{
    private final List<SearchExpression> expressions = new ArrayList<>();

    /**
     * @param expression one more expression of the group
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
}

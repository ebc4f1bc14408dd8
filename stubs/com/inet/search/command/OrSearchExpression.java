/* Stand-in for the host server: expressions of which one must match. */
package com.inet.search.command;

/**
 * Matches what any of its expressions matches; an empty group places no restriction.
 */
public class OrSearchExpression extends SearchExpressionGroup
{
    @Override
    public Type getType()
    {
        return Type.Or;
    }
}

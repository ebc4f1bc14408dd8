/* Stand-in for the host server: expressions that must all match. */
package com.inet.search.command;

/**
 * Matches what all its expressions match; an empty group places no restriction.
 */
public class AndSearchExpression extends SearchExpressionGroup
{
    @Override
    public Type getType()
    {
        return Type.And;
    }
}

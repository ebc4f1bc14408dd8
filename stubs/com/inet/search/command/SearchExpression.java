/* Stand-in for the host server: a node of a search command. */
package com.inet.search.command;

/**
 * A search condition or a group of expressions.
 */
public interface SearchExpression
{
    /** The kinds of expressions. */
    enum Type
    {
        /** an {@link AndSearchExpression} */
        And,
        /** an {@link OrSearchExpression} */
        Or,
        /** a {@link SearchCondition} */
        Condition
    }

    /**
     * @return the kind of this expression
     */
    Type getType();
}

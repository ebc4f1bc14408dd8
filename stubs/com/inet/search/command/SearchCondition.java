/* Stand-in for the host server: one condition on a tag of the index. */
package com.inet.search.command;

/**
 * Compares the values of a tag (left operand) with a value (right operand).
 */
public class SearchCondition implements SearchExpression
{
    /** How the value is compared with the terms of the tag. */
    public enum SearchTermOperator
    {
        /** a term contains the value */
        Contains,
        /** a term equals the value */
        Equals,
        /** a term starts with the value */
        StartsWith,
        /** a value of the tag is greater than or equal to the value */
        GE,
        /** a value of the tag is less than or equal to the value */
        LE
    }

    private final String leftOperand;

    private final SearchTermOperator operator;

    private final String rightOperand;

    /**
     * @param leftOperand the tag name
     * @param operator how to compare
     * @param rightOperand the value
     */
    public SearchCondition( String leftOperand, SearchTermOperator operator, String rightOperand )
    {
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperand = rightOperand;
    }

    /**
     * @return the tag name
     */
    public String getLeftOperand()
    {
        return leftOperand;
    }

    /**
     * @return how to compare
     */
    public SearchTermOperator getOperator()
    {
        return operator;
    }

    /**
     * @return the value
     */
    public String getRightOperand()
    {
        return rightOperand;
    }

    @Override
    public Type getType()
    {
        return Type.Condition;
    }
}

/* Stand-in for the host server: a search to run on an index. */
package com.inet.search.command;

import java.util.Map;

/**
 * The expression to match, and options.
 */
public class SearchCommand
{
    private final SearchExpression searchExpression;

    /**
     * @param searchExpression the expression to match
     * @param options not used by this stand-in
     */
    public SearchCommand( SearchExpression searchExpression, Map<String, String> options )
    {
        this.searchExpression = searchExpression;
    }

    /**
     * @return the expression to match
     */
    public SearchExpression getSearchExpression()
    {
        return searchExpression;
    }
}

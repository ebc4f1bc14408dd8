/* Stand-in for the host server: turns a text typed by a user into a search command. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.index.IndexSearchEngine;

/**
 * Builds a command from a text of terms separated by spaces, all of which must match. A term
 * {@code TAG:value} whose TAG names a tag of the index (in any case) matches that tag; any other term
 * matches any text tag. Values start terms ({@link SearchCondition.SearchTermOperator#StartsWith}),
 * a leading {@code *} makes them {@link SearchCondition.SearchTermOperator#Contains}, and double quotes
 * keep spaces and make them {@link SearchCondition.SearchTermOperator#Equals}.
 * An empty text matches everything, {@code TAG:} everything with a value for TAG.
 */
public class TextSearchCommandBuilder
{
    private final IndexSearchEngine<?> engine;

    private final String text;

    /**
     * @param engine the index whose tags are searched
     * @param text the text
     */
    public TextSearchCommandBuilder( IndexSearchEngine<?> engine, String text )
    {
        this.engine = engine;
        this.text = text == null ? "" : text;
    }

    /**
     * @return the command
     */
    public SearchCommand build()
    {
        AndSearchExpression and = new AndSearchExpression();
        for( String term : splitTerms() )
        {
            String tagName = null;
            String value = term;
            int colon = term.indexOf( ':' );
            if( colon > 0 && engine.getTag( term.substring( 0, colon ).toUpperCase( Locale.ROOT ) ) != null )
            {
                tagName = term.substring( 0, colon ).toUpperCase( Locale.ROOT );
                value = term.substring( colon + 1 );
            }
            SearchCondition.SearchTermOperator operator = SearchCondition.SearchTermOperator.StartsWith;
            if( value.startsWith( "*" ) )
            {
                operator = SearchCondition.SearchTermOperator.Contains;
                value = value.substring( 1 );
            }
            else if( value.length() >= 2 && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
            {
                operator = SearchCondition.SearchTermOperator.Equals;
                value = value.substring( 1, value.length() - 1 );
            }
            if( tagName != null )
            {
                and.add( new SearchCondition( tagName, operator, value ) );
            }
            else
            {
                OrSearchExpression or = new OrSearchExpression();
                for( SearchTag tag : engine.getTags() )
                {
                    if( tag.getDataType() == SearchDataType.String )
                    {
                        or.add( new SearchCondition( tag.getName(), operator, value ) );
                    }
                }
                and.add( or );
            }
        }
        return new SearchCommand( and, new HashMap<>() );
    }

    /**
     * @return the terms of the text, split at spaces outside double quotes
     */
    private List<String> splitTerms()
    {
        List<String> terms = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for( char c : text.toCharArray() )
        {
            if( c == '"' )
            {
                quoted = !quoted;
            }
            if( Character.isWhitespace( c ) && !quoted )
            {
                if( term.length() > 0 )
                {
                    terms.add( term.toString() );
                    term.setLength( 0 );
                }
            }
            else
            {
                term.append( c );
            }
        }
        if( term.length() > 0 )
        {
            terms.add( term.toString() );
        }
        return terms;
    }
}

/* Stand-in for the host server: one field of the search index. */
package com.inet.search;

import java.util.function.Supplier;

import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.search.tokenizers.Tokenizer;

/**
 * A field of the index: its name, how its values are split into terms, and their type.
 */
public class SearchTag
{
    private final String name;

    private final Tokenizer tokenizer;

    private final SearchDataType dataType;

    /**
     * A text tag split into words.
     * @param name the tag name
     * @param weight not used by this stand-in
     * @param displayName the name to show; not used by this stand-in
     */
    public SearchTag( String name, int weight, Supplier<String> displayName )
    {
        this( name, TextSearchTokenizer.DEFAULT, weight );
    }

    /**
     * A text tag.
     * @param name the tag name
     * @param tokenizer splits the values into terms
     * @param weight not used by this stand-in
     */
    public SearchTag( String name, Tokenizer tokenizer, int weight )
    {
        this.name = name;
        this.tokenizer = tokenizer;
        this.dataType = SearchDataType.String;
    }

    /**
     * A tag of the given type; a {@link SearchDataType#String} tag is split into words.
     * @param name the tag name
     * @param dataType the type of the values
     * @param multiple not used by this stand-in
     * @param weight not used by this stand-in
     */
    public SearchTag( String name, SearchDataType dataType, boolean multiple, int weight )
    {
        this.name = name;
        this.dataType = dataType;
        this.tokenizer = dataType == SearchDataType.String ? TextSearchTokenizer.DEFAULT : null;
    }

    /**
     * @return the tag name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the tokenizer of a text tag, null for a {@link SearchDataType#Long} tag
     */
    public Tokenizer getTokenizer()
    {
        return tokenizer;
    }

    /**
     * @return the type of the values
     */
    public SearchDataType getDataType()
    {
        return dataType;
    }
}

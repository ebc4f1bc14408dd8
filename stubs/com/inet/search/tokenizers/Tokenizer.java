/* Stand-in for the host server: splits a value into the terms the search index keeps. */
package com.inet.search.tokenizers;

import java.util.List;

/**
 * Splits a text into index terms. Terms are lower case, so the index is case-insensitive.
 */
public interface Tokenizer
{
    /**
     * @param text the text, may be null
     * @return its terms, never null
     */
    List<String> tokenize( String text );
}

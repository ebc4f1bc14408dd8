/* Stand-in for the host server: keeps a whole value as one term. */
package com.inet.search.tokenizers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The whole trimmed, lower-cased text is a single term; an empty text has none.
 */
public class NoTokenTokenizer implements Tokenizer
{
    @Override
    public List<String> tokenize( String text )
    {
        List<String> terms = new ArrayList<>( 1 );
        if( text != null && !text.trim().isEmpty() )
        {
            terms.add( text.trim().toLowerCase( Locale.ROOT ) );
        }
        return terms;
    }
}

/* Stand-in for the host server: splits a text into words. */
package com.inet.search.tokenizers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits a text into its words: runs of letters and digits, lower-cased. "Sales report-2024.rpt" gives
 * "sales", "report", "2024" and "rpt".
 */
public class TextSearchTokenizer implements Tokenizer
{
    /** The shared instance. */
    public static final TextSearchTokenizer DEFAULT = new TextSearchTokenizer();

    @Override
    public List<String> tokenize( String text )
    {
        List<String> terms = new ArrayList<>();
        if( text == null )
        {
            return terms;
        }
        StringBuilder word = new StringBuilder();
        for( int i = 0; i <= text.length(); i++ )
        {
            if( i < text.length() && Character.isLetterOrDigit( text.charAt( i ) ) )
            {
                word.append( text.charAt( i ) );
            }
            else if( word.length() > 0 )
            {
                terms.add( word.toString().toLowerCase( Locale.ROOT ) );
                word.setLength( 0 );
            }
        }
        return terms;
    }
}

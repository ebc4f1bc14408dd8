/*
 * Stand-in for the host server's Web API (written from the plug-in's callers).
 */
package com.inet.plugin.webapi.api;

import java.util.ArrayList;
import java.util.List;

import com.inet.lib.util.EncodingFunctions;

/**
 * Splits request paths into tokens.
 */
public class PathTokenizer
{
    private PathTokenizer()
    {
    }

    /**
     * The host splits the decoded path at its slashes, so a name with an encoded slash (%2F) becomes several tokens.
     * This gives the tokens as the original, still encoded path holds them, each decoded on its own, for the same
     * trailing part of the path that the given tokens cover.
     * @param pathInfo the path info as the client sent it, still encoded
     * @param tokens trailing tokens of the path, split after decoding
     * @return the same part of the path, split before decoding
     */
    public static List<String> originalTokensFor( String pathInfo, List<String> tokens )
    {
        List<String> original = new ArrayList<>();
        if( pathInfo != null )
        {
            for( String token : pathInfo.split( "/" ) )
            {
                if( !token.isEmpty() )
                {
                    original.add( EncodingFunctions.decodeUrlPath( token ) );
                }
            }
        }
        String wanted = String.join( "/", tokens );
        for( int start = original.size(); start >= 0; start-- )
        {
            List<String> tail = original.subList( start, original.size() );
            if( String.join( "/", tail ).equals( wanted ) )
            {
                return new ArrayList<>( tail );
            }
        }
        return new ArrayList<>( tokens );
    }
}

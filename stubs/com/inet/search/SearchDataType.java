/* Stand-in for the host server: the kind of values a search tag holds. */
package com.inet.search;

/**
 * How the values of a {@link SearchTag} are indexed and compared.
 */
public enum SearchDataType
{
    /** Text, split into terms by the tag's tokenizer. */
    String,
    /** Numbers such as dates in milliseconds, compared as numbers. */
    Long
}

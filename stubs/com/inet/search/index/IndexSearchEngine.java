/* Stand-in for the host server: a search index kept in memory. */
package com.inet.search.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

/**
 * An inverted index kept in memory: for each tag, its terms (lower-case words, or numbers for
 * {@link SearchDataType#Long} tags) with the ids of the entries holding them. It is filled from its data
 * cache ({@link #setData}, {@link #reIndexAsync}) and kept current as the cache's listener.
 * @param <T> the type of the ids
 */
public class IndexSearchEngine<T> implements SearchDataCacheChangeListener
{
    private final String name;

    private final Map<String, SearchTag> tags = new LinkedHashMap<>();

    /** tag name → term → ids */
    private final Map<String, NavigableMap<Object, Set<T>>> index = new HashMap<>();

    /** id → tag name → terms, to drop an entry's terms again */
    private final Map<T, Map<String, Set<Object>>> entries = new HashMap<>();

    private AbstractSearchDataCache<T> data;

    private Thread reindexThread;

    /**
     * @param name the name of the index
     * @param path where the host would store the index; this stand-in keeps it in memory
     * @param useOriginalInRecoveryMode not used by this stand-in
     * @param idClass the type of the ids
     */
    public IndexSearchEngine( String name, String path, boolean useOriginalInRecoveryMode, Class<T> idClass )
    {
        this.name = name;
    }

    /**
     * @param tag a tag to index
     */
    public synchronized void addTag( SearchTag tag )
    {
        tags.put( tag.getName(), tag );
        index.put( tag.getName(), new TreeMap<>() );
    }

    /**
     * @param tagName a tag name
     * @return the tag, or null
     */
    public synchronized SearchTag getTag( String tagName )
    {
        return tags.get( tagName );
    }

    /**
     * @return the tags, in the order added
     */
    public synchronized List<SearchTag> getTags()
    {
        return new ArrayList<>( tags.values() );
    }

    /**
     * Sets the data source, listens to it, and builds the index from it in the background.
     * @param data the data source
     */
    public void setData( AbstractSearchDataCache<T> data )
    {
        synchronized( this )
        {
            if( this.data != null )
            {
                this.data.removeListener( this );
            }
            this.data = data;
            data.addListener( this );
        }
        reIndexAsync();
    }

    /**
     * Drops the index and builds it again from the data source in a background thread, unless a rebuild
     * is running already.
     */
    public synchronized void reIndexAsync()
    {
        if( data == null || isReindexRunning() )
        {
            return;
        }
        AbstractSearchDataCache<T> source = data;
        reindexThread = new Thread( () -> reIndex( source ), "IndexSearchEngine " + name );
        reindexThread.setDaemon( true );
        reindexThread.start();
    }

    /**
     * @return true while a rebuild runs
     */
    public synchronized boolean isReindexRunning()
    {
        return reindexThread != null && reindexThread.isAlive();
    }

    private void reIndex( AbstractSearchDataCache<T> source )
    {
        synchronized( this )
        {
            entries.clear();
            for( NavigableMap<Object, Set<T>> terms : index.values() )
            {
                terms.clear();
            }
        }
        Iterator<T> ids = source.iterator();
        while( ids.hasNext() )
        {
            T id = ids.next();
            if( id != null )
            {
                Map<String, Object> values = source.getCacheEntry( id );
                if( values != null )
                {
                    put( id, values );
                }
            }
        }
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void entryAdded( Object key, Map<String, Object> values )
    {
        if( key != null && values != null )
        {
            put( (T)key, values );
        }
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public synchronized void entryRemoved( Object key, Map<String, Object> values )
    {
        if( key != null )
        {
            remove( (T)key );
        }
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void entryChanged( Object key, Map<String, Object> oldValues, Map<String, Object> newValues )
    {
        if( key != null && newValues != null )
        {
            put( (T)key, newValues );
        }
    }

    /**
     * Indexes an entry, replacing what was indexed for its id.
     */
    private synchronized void put( T id, Map<String, Object> values )
    {
        remove( id );
        Map<String, Set<Object>> entryTerms = new HashMap<>();
        for( SearchTag tag : tags.values() )
        {
            Set<Object> terms = new HashSet<>();
            for( Object value : asList( values.get( tag.getName() ) ) )
            {
                if( tag.getTokenizer() != null )
                {
                    terms.addAll( tag.getTokenizer().tokenize( String.valueOf( value ) ) );
                }
                else
                {
                    Long number = toLong( value );
                    if( number != null )
                    {
                        terms.add( number );
                    }
                }
            }
            for( Object term : terms )
            {
                index.get( tag.getName() ).computeIfAbsent( term, t -> new HashSet<>() ).add( id );
            }
            entryTerms.put( tag.getName(), terms );
        }
        entries.put( id, entryTerms );
    }

    /**
     * Drops an entry and its terms.
     */
    private synchronized void remove( T id )
    {
        Map<String, Set<Object>> entryTerms = entries.remove( id );
        if( entryTerms == null )
        {
            return;
        }
        for( Map.Entry<String, Set<Object>> tagTerms : entryTerms.entrySet() )
        {
            NavigableMap<Object, Set<T>> terms = index.get( tagTerms.getKey() );
            for( Object term : tagTerms.getValue() )
            {
                Set<T> ids = terms.get( term );
                if( ids != null && ids.remove( id ) && ids.isEmpty() )
                {
                    terms.remove( term );
                }
            }
        }
    }

    /**
     * @param command the search
     * @return the entries matching it, ordered by id
     */
    public synchronized SearchResult<T> search( SearchCommand command )
    {
        List<SearchResultEntry<T>> hits = new ArrayList<>();
        for( T id : simpleSearch( command ) )
        {
            hits.add( new SearchResultEntry<>( id ) );
        }
        return new SearchResult<>( hits );
    }

    /**
     * @param command the search
     * @return the ids of the entries matching it, ordered by id
     */
    public synchronized List<T> simpleSearch( SearchCommand command )
    {
        List<T> ids = new ArrayList<>( match( command.getSearchExpression() ) );
        ids.sort( Comparator.comparing( String::valueOf ) );
        return ids;
    }

    /**
     * @return the ids matching the expression
     */
    private Set<T> match( SearchExpression expression )
    {
        switch( expression.getType() )
        {
            case And:
            {
                Set<T> result = new HashSet<>( entries.keySet() );
                for( Iterator<SearchExpression> it = ( (AndSearchExpression)expression ).iterator(); it.hasNext(); )
                {
                    result.retainAll( match( it.next() ) );
                }
                return result;
            }
            case Or:
            {
                if( ( (OrSearchExpression)expression ).isEmpty() )
                {
                    return new HashSet<>( entries.keySet() );
                }
                Set<T> result = new HashSet<>();
                for( Iterator<SearchExpression> it = ( (OrSearchExpression)expression ).iterator(); it.hasNext(); )
                {
                    result.addAll( match( it.next() ) );
                }
                return result;
            }
            default:
                return match( (SearchCondition)expression );
        }
    }

    /**
     * A text value is split like the tag's values; each of its terms must match a term of the entry.
     * An empty value matches every entry with a value for the tag.
     * @return the ids matching the condition
     */
    private Set<T> match( SearchCondition condition )
    {
        Set<T> result = new HashSet<>();
        SearchTag tag = tags.get( condition.getLeftOperand() );
        if( tag == null )
        {
            return result;
        }
        NavigableMap<Object, Set<T>> terms = index.get( tag.getName() );
        String value = condition.getRightOperand() == null ? "" : condition.getRightOperand().trim();
        List<Object> searched = new ArrayList<>();
        if( tag.getTokenizer() != null )
        {
            searched.addAll( tag.getTokenizer().tokenize( value ) );
        }
        else if( !value.isEmpty() )
        {
            Long number = toLong( value );
            if( number == null )
            {
                return result;
            }
            searched.add( number );
        }
        if( searched.isEmpty() )
        {
            for( Set<T> ids : terms.values() )
            {
                result.addAll( ids );
            }
            return result;
        }
        result.addAll( entries.keySet() );
        for( Object term : searched )
        {
            result.retainAll( match( terms, condition.getOperator(), term ) );
        }
        return result;
    }

    /**
     * @return the ids with a term that matches the searched term
     */
    private Set<T> match( NavigableMap<Object, Set<T>> terms, SearchCondition.SearchTermOperator operator, Object searched )
    {
        Collection<Set<T>> found = new ArrayList<>();
        switch( operator )
        {
            case Equals:
                if( terms.containsKey( searched ) )
                {
                    found.add( terms.get( searched ) );
                }
                break;
            case GE:
                found = terms.tailMap( searched, true ).values();
                break;
            case LE:
                found = terms.headMap( searched, true ).values();
                break;
            default:
                String text = String.valueOf( searched );
                for( Map.Entry<Object, Set<T>> term : terms.entrySet() )
                {
                    String termText = String.valueOf( term.getKey() );
                    if( operator == SearchCondition.SearchTermOperator.StartsWith ? termText.startsWith( text ) : termText.contains( text ) )
                    {
                        found.add( term.getValue() );
                    }
                }
        }
        Set<T> result = new HashSet<>();
        for( Set<T> ids : found )
        {
            result.addAll( ids );
        }
        return result;
    }

    /**
     * @return the values of a tag: the elements of a collection or array, else the value itself
     */
    private static List<Object> asList( Object value )
    {
        List<Object> list = new ArrayList<>();
        if( value instanceof Collection )
        {
            list.addAll( (Collection<?>)value );
        }
        else if( value instanceof Object[] )
        {
            for( Object element : (Object[])value )
            {
                list.add( element );
            }
        }
        else if( value != null )
        {
            list.add( value );
        }
        return list;
    }

    /**
     * @return the number of a value (numbers, dates, number text), or null
     */
    private static Long toLong( Object value )
    {
        if( value instanceof Number )
        {
            return ( (Number)value ).longValue();
        }
        if( value instanceof Date )
        {
            return ( (Date)value ).getTime();
        }
        try
        {
            return Long.valueOf( String.valueOf( value ).trim() );
        }
        catch( NumberFormatException e )
        {
            return null;
        }
    }
}

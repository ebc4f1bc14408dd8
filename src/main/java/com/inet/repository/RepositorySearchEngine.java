package com.inet.repository;

import com.inet.annotations.InternalApi;
import com.inet.plugin.ServerPluginManager;
import com.inet.repository.db.DatabaseRepository;
import com.inet.repository.persistence.PersistenceRepository;
import com.inet.repository.virtual.VirtualResource;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.tokenizers.NoTokenTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * This class implements the search core of the Repository plugin.
 *
 * It provides methods to build the index, parse the command input and query the
 * index.
 */
public class RepositorySearchEngine extends AbstractSearchDataCache<String>
{
    /** Enum of all fields this search engine supports. */
    @InternalApi
    public static enum ItemKeys {
        NAME, TITLE, AUTHOR, SUBJECT, TEXT, COMMENTS, PATH, KEYWORDS, LASTSAVED,
        CREATED, ELEMENTS, TAGS, LASTMODIFIED
    }

    private Repository repository;

    private volatile IndexSearchEngine<String> indexEngine;

    private boolean initialized = false;

    /**
     * This indexer shares the running and stop flags of this engine.
     */
    private RepositoryIndexer indexer = new RepositoryIndexerImpl();

    /**
     * Read only when the index engine is first created.
     */
    private boolean useOriginalInRecoveryMode = true;

    /**
     * define if the reindexation is running or not
     */
    private volatile boolean running = false;

    /**
     * define the reindexation should be stopped
     */
    private volatile boolean stopRequested = false;

    /**
     * Not set by the constructor; it stays null until setInstance is called.
     */
    private static RepositorySearchEngine instance = null;

    /**
     * @return the instance
     */
    public static RepositorySearchEngine getInstance() {
        return instance;
    }

    /**
     * @param instance the instance to set
     */
    public static void setInstance( RepositorySearchEngine instance ) {
        RepositorySearchEngine.instance = instance;
    }

    /**
     * Create a new instance.
     *
     * @param repository
     *            the repository to index
     * @param useOriginalInRecoveryMode the recovery mode flag passed to the index search engine
     */
    public RepositorySearchEngine( Repository repository, boolean useOriginalInRecoveryMode )
    {
        super();
        this.repository = repository;
        this.useOriginalInRecoveryMode = useOriginalInRecoveryMode;
    }

    /**
     * Create a new index search engine with all supported tags.
     *
     * @return the {@link IndexSearchEngine}
     */
    private IndexSearchEngine<String> createIndexEngine() throws IOException
    {
        String path = repository.getLocation().toString();
        // The index is named "repositorysearch" and stored under the repository location.
        IndexSearchEngine<String> engine = new IndexSearchEngine<>("repositorysearch", path, useOriginalInRecoveryMode, String.class);
        TextSearchTokenizer textSearchTokenizer = TextSearchTokenizer.DEFAULT;
        engine.addTag(createKeyTag(ItemKeys.NAME.name()));
        engine.addTag(createKeyTag(ItemKeys.TITLE.name()));
        engine.addTag(createKeyTag(ItemKeys.AUTHOR.name()));
        engine.addTag(createKeyTag(ItemKeys.SUBJECT.name()));
        engine.addTag(createKeyTag(ItemKeys.TEXT.name()));
        engine.addTag(createKeyTag(ItemKeys.COMMENTS.name()));
        // The path is not tokenized, so it is stored as a single token.
        engine.addTag(new SearchTag(ItemKeys.PATH.name(), new NoTokenTokenizer(), 0));
        engine.addTag(new SearchTag(ItemKeys.KEYWORDS.name(), textSearchTokenizer, 0));
        // Date fields are stored as Long values.
        engine.addTag(new SearchTag(ItemKeys.LASTSAVED.name(), SearchDataType.Long, false, 0));
        engine.addTag(new SearchTag(ItemKeys.CREATED.name(), SearchDataType.Long, false, 0));
        engine.addTag(new SearchTag(ItemKeys.ELEMENTS.name(), textSearchTokenizer, 0));
        engine.addTag(new SearchTag(ItemKeys.LASTMODIFIED.name(), SearchDataType.Long, false, 0));
        engine.addTag(new SearchTag(ItemKeys.TAGS.name(), textSearchTokenizer, 0));
        return engine;
    }

    private static SearchTag createKeyTag( String tag )
    {
        // The tag's supplier returns the tag name itself.
        return new SearchTag(tag, 0, () -> tag);
    }

    /**
     * Initialize the search core
     *
     * It sets this instance as data source of the index engine.
     *
     * @throws IOException
     *             if an IO exception occurred
     */
    public void initialize() throws IOException
    {
        if( RepositoryServerPlugin.LOGGER.isDebug() )
        {
            RepositoryServerPlugin.LOGGER.debug("Initialise Index");
        }
        if( initialized ) {
            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug("alreadyInitialized :" + initialized);
            }
            return;
        }
        // The flag is set once the engine has its data, so a failed creation is tried again by a
        // later call.
        getIndexEngine().setData(this);
        initialized = true;
    }

    /**
     * Create the Search index engine
     *
     * @return the search index engine
     * @throws IOException
     *             if an IO exception occurred
     */
    public IndexSearchEngine<String> getIndexEngine() throws IOException
    {
        // The field is read into a local and checked again under the lock, so createIndexEngine
        // runs at most once for this instance.
        IndexSearchEngine<String> engine = indexEngine;
        if( engine == null )
        {
            synchronized( this )
            {
                engine = indexEngine;
                if( engine == null )
                {
                    indexEngine = engine = createIndexEngine();
                }
            }
        }
        return engine;
    }

    /**
     * Build the cache entry for the given resource
     *
     * @param cacheID
     *            the location of the file
     * @return the map that should be contained in the cache
     */
    public Map<String, Object> loadCacheEntry( String cacheID )
    {
        Map<String,Object> props = new HashMap<>();
        if( RepositoryServerPlugin.LOGGER.isDebug() )
        {
            RepositoryServerPlugin.LOGGER.debug("CacheID : " + cacheID);
        }
        CCResource resource = repository.getResource(cacheID);
        if (resource == null)
        {
            if( RepositoryServerPlugin.LOGGER.isDebug() )
            {
                RepositoryServerPlugin.LOGGER.debug("CacheID not found : " + cacheID);
            }
            return null;
        }
        // A ".directoryName" resource gets an empty map, while a resource that cannot be found
        // gets null.
        if(!".directoryName".equals(resource.getName()))
        {
            // Resolve the resource relative to this repository's location
            // and use that version if it exists.
            try
            {
                // Strips the repository location prefix from the resource location, e.g.
                // "file:/repo/a/b.rpt" with location "file:/repo" gives "/a/b.rpt". Any failure
                // keeps the resource found above.
                String p = resource.getLocation().toString().replace(repository.getLocation().toString(), "");
                CCResource repoResource = repository.getResource(p);
                if (repoResource != null)
                {
                    resource = repoResource;
                }
            }
            catch (Throwable t)
            {
                // ignore this
            }
            if (resource instanceof VirtualResource)
            {
                resource = ((VirtualResource) resource).getWrappedResource();
            }
            props = buildCacheEntry(resource);
        }
        return props;
    }

    /**
     * Build the cache entry for the given resource
     *
     * @param resource
     *            the resource
     * @return the map that should be contained in the cache
     */
    public HashMap<String, Object> buildCacheEntry( CCResource resource )
    {
        // Returns null unless startIndex has set the running flag, so while indexing is stopped
        // loadCacheEntry yields null for every real resource and fireEntryAdded notifies no
        // listener.
        if (!running || resource==null)
        {
            return null;
        }
        HashMap<String, Object> props = new HashMap<>();
        if (resource instanceof VirtualResource)
        {
            resource = ((VirtualResource)resource).getWrappedResource();
        }
        String relativeResource = toCacheId(resource.getLocation());
        // Only ".rpt" resources whose name does not start with ".~" are parsed; all others yield
        // an empty map.
        if(relativeResource.endsWith(".rpt") && !resource.getName().startsWith(".~"))
        {
            try
            {
                if( RepositoryServerPlugin.LOGGER.isDebug() ) {
                RepositoryServerPlugin.LOGGER.debug(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("error.cclog.indexer.report",relativeResource));
                }
                props = runResourceParsers( resource );
                if (props != null)
                {
                    List<String> tags = resource.getTags();
                    // Tags are joined with commas and no spaces, e.g. ["a", "b"] gives "a,b"; no
                    // tags gives an empty string.
                    StringBuffer taglist = new StringBuffer();
                    if (tags != null)
                    {
                        for (String tag : tags)
                        {
                            if (taglist.length() > 0)
                            {
                                taglist.append(",");
                            }
                            taglist.append(tag);
                        }
                    }
                    props.put(ItemKeys.TAGS.name(), taglist.toString().trim());
                    props.put(ItemKeys.LASTMODIFIED.name(), resource.getLastModifiedDate());
                    props.put(ItemKeys.PATH.name(), relativeResource);
                    // The name is the text after the last '/', and '\\' is tried only when no '/'
                    // is present; "/x/y.rpt" gives "y.rpt".
                    int posSlash = relativeResource.lastIndexOf('/');
                    if (posSlash == -1)
                    {
                        posSlash = relativeResource.lastIndexOf('\\');
                    }
                    String name = relativeResource;
                    if (posSlash > -1)
                    {
                        name = relativeResource.substring(posSlash + 1);
                    }
                    props.put(ItemKeys.NAME.name(), name);
                }
            }
            catch( FileNotFoundException e )
            {
                // When the file is missing, props keeps the empty map created above, so the caller
                // gets an empty entry rather than null.
                if ( RepositoryServerPlugin.LOGGER.isInfo() )
                {
                    RepositoryServerPlugin.LOGGER.info(resource.getLocation() + " was not found");
                }
            }
            if( RepositoryServerPlugin.LOGGER.isDebug() && props != null)
            {
                RepositoryServerPlugin.LOGGER.debug("##### Props of :" + relativeResource);
                for (Map.Entry<String, Object> o : props.entrySet())
                {
                    RepositoryServerPlugin.LOGGER.debug("\t" +o.getKey() + " : " + o.getValue());
                }
            }
        }
        return props;
    }

    /**
     * Runs all registered resource parsers on the resource and merges their properties.
     *
     * @param resource the resource to parse
     * @return the merged properties
     * @throws FileNotFoundException if the resource was not found
     */
    public HashMap<String,Object> runResourceParsers( CCResource resource )
        throws FileNotFoundException
    {
        HashMap<String,Object> props = new HashMap<>(10);
        // Parsers run in the order the plugin manager returns them. A later parser overwrites
        // earlier values for the same key, and null results are skipped.
        for( RepositoryResourceParser rp : ServerPluginManager.getInstance().get( RepositoryResourceParser.class ))
        {
            Map<String, Object> eprops = rp.parseResource( resource );
            if( eprops != null )
            {
                props.putAll( eprops );
            }
        }
        return props;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Iterator<String> iterator()
    {
        return new ResourceLocationIterator( repository, this );
    }

    /**
     *
     * @param uri the resource uri
     * @return the path used as id for cache
     */
    protected String toCacheId( URI uri )
    {
        uri.toString();
        String path;
        // Database repositories use the URI path unchanged, persistence repositories decode their
        // Base64 segments, and all others use the path relative to the repository location.
        if (repository instanceof DatabaseRepository )
        {
            path = uri.getPath();
        }
        else if (repository instanceof PersistenceRepository )
        {
            // Empty segments from leading or doubled slashes are dropped. A segment that is not
            // valid Base64 is kept as it is. new String uses the platform charset, the same one
            // getBytes uses in updateResource.
            String[] parts = repository.getLocation().relativize(uri).getPath().split("/");
            StringBuilder pathBuilder = new StringBuilder();
            for(String part : parts)
            {
                if (part.length() > 0)
                {
                    pathBuilder.append("/");
                    if(part.startsWith("."))
                    {
                        // parts starting with a dot are not encoded
                        pathBuilder.append(part);
                    }
                    else
                    {
                        try
                        {
                            pathBuilder.append(new String(Base64.getUrlDecoder().decode(part)));
                        }
                        catch (IllegalArgumentException e)
                        {
                            RepositoryServerPlugin.LOGGER.debug("Invalid Base64 Path part :" + part);
                            pathBuilder.append(part);
                        }
                    }
                }
            }
            path = pathBuilder.toString();
        }
        else
        {
            path = repository.getLocation().relativize(uri).getPath();
        }
        // Cache ids always start with "/".
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        return path;
    }

    /**
     * @return the indexer
     */
    public RepositoryIndexer getIndexer()
    {
        return indexer;
    }

    /**
     * Add a resource to index
     *
     * @param resource
     *             the resource to index
     */
    public void addResource( CCResource resource )
    {
        if (resource instanceof VirtualResource)
        {
            resource = ((VirtualResource) resource).getWrappedResource();
        }
        // Only the key is passed here; the entry data is built per listener in fireEntryAdded.
        fireEntryAdded( toCacheId( resource.getLocation() ) );
    }

    /**
     * Add all resources inside the given folder to index
     *
     * @param folder
     *             the folder to index
     */
    public void addFolder( CCFolder folder )
    {
        // Resources are handled before subfolders, and the recursion depth equals the folder
        // nesting depth.
        for( CCResource resource : folder.getResources())
        {
            addResource(resource);
        }
        for( CCFolder subFolder : folder.getFolders())
        {
            addFolder(subFolder);
        }
    }

    /**
     * Remove a resource from index
     *
     * @param resource
     *             the resource to remove
     */
    public void removeResource( CCResource resource )
    {
        if (resource instanceof VirtualResource)
        {
            resource = ((VirtualResource) resource).getWrappedResource();
        }
        // The current entry is rebuilt so listeners can tell what to drop; it is null while
        // indexing is not running.
        fireEntryRemoved( toCacheId( resource.getLocation() ), buildCacheEntry(resource) );
    }

    /**
     * Remove a resource from index with the given properties
     *
     * @param resource
     *             the resource to remove
     * @param props
     *            the properties
     */
    public void removeResourceEntry( CCResource resource, Map<String,Object> props )
    {
        if (resource instanceof VirtualResource)
        {
            resource = ((VirtualResource) resource).getWrappedResource();
        }
        fireEntryRemoved( toCacheId( resource.getLocation() ), props );
    }

    /**
     * Remove all resources inside the given folder from index
     *
     * @param folder
     *             the folder to remove
     */
    public void removeFolder( CCFolder folder )
    {
        for( CCResource resource : folder.getResources())
        {
            removeResource(resource);
        }
        for( CCFolder subFolder : folder.getFolders())
        {
            removeFolder(subFolder);
        }
    }

    /**
     * If resource was moved, deleted or renamed.
     * Notifies the listeners of an update if the cache entry differs from the given properties,
     * otherwise the entry is added.
     *
     * @param resource the changed resource
     * @param props the properties of the resource
     */
    public void updateResource( CCResource resource, Map<String, Object> props )
    {
        if (resource instanceof VirtualResource)
        {
            resource = ((VirtualResource) resource).getWrappedResource();
        }

        // The lookups below run inside a privileged user account scope, which is closed when the
        // block exits.
        try(UserAccountScope scope = UserAccountScope.createPrivileged())
        {
            if( props == null )
            {
                props = new HashMap<>();
            }
            Map<String, Object> props_old = null;
            try
            {
                String relativePath = resource.getRelativePath();
                // Each path segment not starting with a dot is Base64 URL encoded without padding,
                // so that toCacheId decodes it back to the same id; for example "/a/.b" becomes
                // "/YQ/.b". getBytes uses the platform charset and must match the new String call
                // in toCacheId.
                if (repository instanceof PersistenceRepository )
                {
                    // path parts not starting with a dot are stored Base64 encoded
                    String[] parts = relativePath.split("/");
                    StringBuilder pathBuilder = new StringBuilder();
                    for(String part : parts)
                    {
                        if (part.length() > 0)
                        {
                            pathBuilder.append("/");
                            if(part.startsWith("."))
                            {
                                pathBuilder.append(part);
                            }
                            else
                            {
                                pathBuilder.append(Base64.getUrlEncoder().withoutPadding().encodeToString(part.getBytes()));
                            }
                        }
                    }
                    relativePath = pathBuilder.toString();
                }
                // A URI syntax error leaves props_old null, which leads to fireEntryAdded.
                props_old = loadCacheEntry( toCacheId(new URI(null, null, relativePath, null)));
            }
            catch (URISyntaxException e)
            {
                RepositoryServerPlugin.LOGGER.warn(e);
            }
            // An update is fired only when an old entry exists and differs from props; a missing
            // or equal old entry ends in fireEntryAdded instead. props is never null here because
            // it was replaced by an empty map above.
            if( props_old != null && !props_old.equals( props ) )
            {
                fireEntryUpdated( toCacheId( resource.getLocation() ), props, props_old );
                return;
            }
            fireEntryAdded( toCacheId( resource.getLocation() ) );
        }
    }

    /**
     * Notifies all listeners that an entry has been added
     *
     * @param key the added key
     */
    private void fireEntryAdded(String key)
    {
        // loadCacheEntry runs once per listener, so the resource is parsed again for each one. A
        // listener is skipped whenever that call returns null.
        for (SearchDataCacheChangeListener listener : getListeners())
        {
            Map<String, Object> data = loadCacheEntry(key);
            if(data != null)
            {
                listener.entryAdded(key, data);
            }
        }
    }

    /**
     * Notifies all listeners that an entry has been removed
     *
     * @param key the removed key
     * @param props the value object
     */
    private void fireEntryRemoved(String key, Map<String, Object> props)
    {
        for (SearchDataCacheChangeListener listener : getListeners())
        {
            listener.entryRemoved(key, props);
        }
    }
    /**
     * Notifies all listeners that an entry has been updated
     *
     * @param key the updated key
     * @param props the value object
     * @param oldProps the other value object
     */
    private void fireEntryUpdated(String key, Map<String, Object> props, Map<String, Object> oldProps)
    {
        // When either map lacks a PATH, or the two PATH values differ, each listener gets a
        // removal followed by an addition; only equal paths lead to entryChanged.
        SearchDataCacheChangeListener[] listeners = getListeners();
        String oldPath = (String) props.get(ItemKeys.PATH.name());
        String newPath = (String) oldProps.get(ItemKeys.PATH.name());
        //If path in old and new props is equal the entry just updates and no delete and add are needed
        if (oldPath == null || newPath == null || !oldPath.equals(newPath))
        {
            for (final SearchDataCacheChangeListener listener : listeners)
            {
                listener.entryRemoved(oldPath, props);
                listener.entryAdded(newPath, oldProps);
            }
        }
        else
        {
            for (final SearchDataCacheChangeListener listener : listeners)
            {
                listener.entryChanged(key, props, oldProps);
            }
        }
    }

    /**
     * Search.
     *
     * @param searchString
     *            the search string
     * @return the ids of the found entries
     * @throws IOException
     *             if an IO exception occurred
     */
    public LinkedHashSet<String> search( String searchString ) throws IOException
    {
        if (RepositoryServerPlugin.LOGGER.isDebug())
        {
            RepositoryServerPlugin.LOGGER.debug(searchString);
        }

        SearchCommand sc;
        // Strings beginning with "(" go through the clause parser; any other text goes to the text
        // command builder.
        if( searchString.startsWith("(") )
        {
            sc = parseCommand(searchString);
        }
        else
        {
            TextSearchCommandBuilder builder = new TextSearchCommandBuilder(getIndexEngine(), searchString);
            sc = builder.build();
        }
        return executeSearch(sc);
    }

    /**
     * Parses a command string of "&&" joined and "||" separated "term:value" clauses.
     *
     * @param searchString
     *            the search string
     * @return the search command
     */
    public SearchCommand parseCommand( String searchString )
    {
        // The grammar is an AND of OR groups, e.g. "(NAME:a || TITLE:b) && (AUTHOR:x)" gives (NAME
        // a OR TITLE b) AND (AUTHOR x).
        AndSearchExpression exp = new AndSearchExpression();
        parseAndClauses(searchString.trim(), exp);
        return new SearchCommand(exp, new HashMap<>());
    }

    private void parseAndClauses( String AndClauses, AndSearchExpression exp)
    {
        // Splitting on "&&" ignores quotes, so "&&" inside a quoted value also separates clauses.
        String[] ands = AndClauses.split("\\&\\&");

        for (String andClause : ands)
        {
            OrSearchExpression or = new OrSearchExpression();
            exp.add(or);
            parseOrClauses(andClause.trim(), or);
        }
    }

    private void parseOrClauses( String andClause, OrSearchExpression or)
    {
        int posStart = -1;
        int posEnd = -1;
        int pos;
        // Only the text between the first '(' and the last ')' is used. If either is missing, the
        // whole clause is used, and a ')' at index 0 does not count.
        pos = andClause.indexOf('(', 0);
        if(pos>-1)
        {
            posStart = pos;
        }
        pos = andClause.lastIndexOf(')');
        if(pos>0)
        {
            posEnd = pos;
        }
        if (posStart > -1 && posEnd > -1)
        {
            andClause = andClause.substring(posStart + 1, posEnd);
        }
        String[] ors = andClause.split("\\|\\|");
        for(String orClause : ors)
        {
            String orClauseTrimmed = orClause.trim();
            // Clauses without ':' or starting with ':' are dropped silently. Only the first ':'
            // separates term and value, so values may contain ':'.
            int colonPos = orClauseTrimmed.indexOf(':');
            if(colonPos>0)
            {
                String term = orClauseTrimmed.substring(0, colonPos);
                String value = orClauseTrimmed.substring(colonPos+1);
                // Date fields go through range parsing; every other term gets a text operator.
                if( !ItemKeys.LASTMODIFIED.name().equals(term) && !ItemKeys.LASTSAVED.name().equals(term) && !ItemKeys.CREATED.name().equals(term) )
                {
                    SearchCondition.SearchTermOperator operator;
                    String v = value;
                    // "*abc" gives Contains "abc", "'abc'" or "\"abc\"" gives Equals "abc"
                    // trimmed, and anything else gives StartsWith. The length check keeps a lone
                    // quote character from being read as a quoted value.
                    if (v.startsWith("*"))
                    {
                        operator = SearchCondition.SearchTermOperator.Contains;
                        v = v.substring(1);
                    }
                    else if ((v.length() >= 2) && ((v.startsWith("\"") && v.endsWith("\"")) || (v.startsWith("'") && v.endsWith("'"))))
                    {
                        operator = SearchCondition.SearchTermOperator.Equals;
                        v = v.substring(1, v.length() - 1).trim();
                    }
                    else
                    {
                        operator = SearchCondition.SearchTermOperator.StartsWith;
                    }
                    SearchExpression searchCondition;
                    // A quoted value with spaces becomes an AND of words, e.g. NAME:"big report"
                    // gives NAME = big AND NAME = report.
                    if (operator.equals(SearchCondition.SearchTermOperator.Equals) && v.indexOf(' ') > -1)
                    {
                        // quoted values with spaces become one condition per word
                        searchCondition = createValueExpression(term, operator, v);
                    }
                    else
                    {
                        searchCondition = new SearchCondition(term, operator, v);
                    }
                    or.add(searchCondition);
                }
                else
                {
                    // handle Date searches that might have RANGE queries
                    or.add(createConditionExpression(term, value));
                }
            }
        }
    }

    /**
     * Creates an AND expression with one condition for each space separated part of the value.
     * @param term the search term
     * @param operator the operator
     * @param v the value
     * @return the expression
     */
    private SearchExpression createValueExpression( String term, SearchCondition.SearchTermOperator operator, String v )
    {
        AndSearchExpression and = new AndSearchExpression();
        // Consecutive spaces yield empty parts, and each of those becomes a condition with an
        // empty value.
        for(String v1 : v.split(" "))
        {
            and.add(new SearchCondition(term, operator, v1));
        }
        return and;
    }

    /**
     * Creates a range expression for values like "[start TO end]", otherwise an equals condition.
     * @param term the search term
     * @param value the value
     * @return the expression
     */
    private SearchExpression createConditionExpression( String term, String value )
    {
        // "[100 TO 200]" gives GE "100" AND LE "200". The end value drops the last character,
        // which is expected to be ']'.
        if (value.indexOf('[') > -1 && value.indexOf(" TO ") > -1)
        {
            AndSearchExpression and = new AndSearchExpression();
            String start = value.substring(value.indexOf('[') + 1, value.indexOf(" TO "));
            String end = value.substring(value.indexOf(" TO ") + 4, value.length() - 1);
            and.add(new SearchCondition(term, SearchCondition.SearchTermOperator.GE, start));
            and.add(new SearchCondition(term, SearchCondition.SearchTermOperator.LE, end));
            return and;
        }
        else
        {
            return new SearchCondition(term, SearchCondition.SearchTermOperator.Equals, value);
        }
    }

    /**
     * Execute a searchdataengine command and get the results in a LinkedHashSet
     * @param command the command
     * @return the LinkedHashSet with the results
     * @throws IOException in case of any io problems
     */
    public LinkedHashSet<String> executeSearch( SearchCommand command ) throws IOException
    {
        LinkedHashSet<String> results = new LinkedHashSet<>();
        IndexSearchEngine<String> engine = getIndexEngine();
        // Result order is kept, and duplicate ids are dropped by the set.
        for (SearchResultEntry<String> searchResultEntry : engine.search(command).getEntries())
        {
            results.add(searchResultEntry.getId());
        }
        return results;
    }

    /**
     * @return the stopRequested
     */
    public boolean getStopRequested()
    {
        return stopRequested;
    }

    /**
     * @param stopRequested the stopRequested to set
     */
    public void setStopRequested( boolean stopRequested )
    {
        this.stopRequested = stopRequested;
    }

    @InternalApi
    public final class RepositoryIndexerImpl implements RepositoryIndexer
    {
        /**
         * @inheritDoc
         */
        @Override
        synchronized public void reIndex()
        {
            try
            {
                getIndexEngine().reIndexAsync();
            }
            catch( IOException e )
            {
                if( RepositoryServerPlugin.LOGGER.isError() )
                {
                    RepositoryServerPlugin.LOGGER.error(e);
                }
            }
        }

        /**
         * @inheritDoc
         */
        @Override
        public int getIndexCount()
        {
            // Blocks, polling every 20 ms, until a running reindex finishes or the thread is
            // interrupted; the interrupt stays set. Returns 0 when the engine fails.
            while( isReindexRunning() )
            {
                try
                {
                    Thread.sleep( 20 );
                }
                catch( InterruptedException e )
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            try
            {
                // Use the Path search term with empty search string to get all entries
                SearchCommand command = new TextSearchCommandBuilder(getIndexEngine(), ItemKeys.PATH.name() + ":").build();
                return getIndexEngine().simpleSearch(command).size();
            }
            catch( IOException e )
            {
                if( RepositoryServerPlugin.LOGGER.isError() )
                {
                    RepositoryServerPlugin.LOGGER.error(e);
                }
            }
            return 0;
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean isReindexRunning()
        {
            try
            {
                return getIndexEngine().isReindexRunning();
            }
            catch( IOException e )
            {
                if( RepositoryServerPlugin.LOGGER.isError() )
                {
                    RepositoryServerPlugin.LOGGER.error(e);
                }
            }
            return false;
        }

        /**
         * @inheritDoc
         */
        @Override
        public void stopIndex()
        {
            // running is cleared first so buildCacheEntry returns null for new work, then the call
            // waits for the reindex to finish or for an interrupt, which stays set.
            running = false;
            setStopRequested(true);
            while( isReindexRunning() )
            {
                try
                {
                    Thread.sleep( 20 );
                }
                catch( InterruptedException e )
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        /**
         * @inheritDoc
         */
        @Override
        public void startIndex()
        {
            // Must be called before any cache entry can be built.
            running = true;
            setStopRequested(false);
        }

        /**
         * @return the running
         */
        @Override
        public boolean isRunning()
        {
            return running;
        }

    }

    /**
     * @inheritDoc
     */
    @Override
    public Map getCacheEntry( Object key )
    {
        // The key must be a String, or the cast throws ClassCastException.
        return loadCacheEntry((String)key);
    }
}

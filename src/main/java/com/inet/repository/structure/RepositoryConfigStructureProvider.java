/*
 * Moves the repository list between the path list stored in the current configuration and the JSON
 * entries of the configuration page. getValue splits each stored item into a location and an
 * active flag, checks it against the repositories the manager holds to set a status, and for
 * database locations moves user and password out of the URL into their own fields. save parses the
 * JSON back into entries, and setEntries joins them into a new path list, putting the credentials
 * back into the URL as properties.
 */
package com.inet.repository.structure;

import java.net.URI;
import java.net.URL;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.persistence.PersistenceRepository;
import com.inet.repository.structure.RepositoryEntry.RepositoryType;
import com.inet.repository.structure.RepositoryEntry.Status;

/**
 * The repository category of the configuration manager: lists the configured repositories and saves
 * a changed list back to the stored path list, from which {@link RepositoryManager} restores them.
 */
@InternalApi
public class RepositoryConfigStructureProvider implements ConfigStructureProvider
{
    private static final I18nMessages MSG = new I18nMessages( "com.inet.repository.structure.i18n.ConfigStructure", RepositoryConfigStructureProvider.class );

    /** The user and password as properties of a JDBC URL: ";user=x" or "?user=x&..." */
    private static final Pattern CREDENTIAL = Pattern.compile( "[;?&](user|password)=([^;&]*)", Pattern.CASE_INSENSITIVE );

    private final Gson gson = new Gson();

    @Override
    public String getCategory()
    {
        return "category.repository";
    }

    @Override
    public String getDisplayName()
    {
        return MSG.getMsg( "category.repository" );
    }

    @Override
    public URL getIcon()
    {
        return RepositoryConfigStructureProvider.class.getResource( "repository_48.png" );
    }

    @Override
    public String getValue()
    {
        return gson.toJson( getEntries() );
    }

    @Override
    public void save( String value )
    {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // RepositoryEntry objects and not plain maps.
        List<RepositoryEntry> entries = gson.fromJson( value, new TypeToken<List<RepositoryEntry>>()
        {
        }.getType() );
        setEntries( entries );
    }

    /**
     * The entries of the stored path list, with the status of each repository.
     * @return the entries
     */
    List<RepositoryEntry> getEntries()
    {
        List<RepositoryEntry> entries = new ArrayList<>();
        String pathlist = ConfigurationManager.getInstance().getCurrent().get( ConfigKey.CCREPOSITORY_PATHLIST.getKey() );
        if( pathlist == null || pathlist.trim().isEmpty() )
        {
            return entries;
        }
        // The delimiter is quoted because split takes a regular expression and the delimiter must
        // be matched as literal text.
        for( String repo : pathlist.split( Pattern.quote( RepositoryManager.REPOS_DELIMITER ) ) )
        {
            // The flag is only the text after the last delimiter, so a location may itself contain
            // that character; an item without the delimiter is skipped.
            int index = repo.lastIndexOf( RepositoryManager.URL_ACTIVE_DELIMITER );
            if( index < 0 )
            {
                continue;
            }
            String location = repo.substring( 0, index ).trim();
            // parseBoolean gives false for any text other than "true" in any case, so a damaged
            // flag reads as inactive.
            boolean active = Boolean.parseBoolean( repo.substring( index + 1 ).trim() );
            Status status;
            String error = null;
            try
            {
                Repository repository = null;
                // A persistence repository matches the type name as its location, any other
                // repository matches by URI equality; the last match wins, and a location that is
                // no valid URI throws into the catch below, which marks the entry Invalid with its
                // message.
                for( Repository candidate : RepositoryManager.getInstance().getRepositories() )
                {
                    if( candidate instanceof PersistenceRepository ? location.equals( RepositoryType.Persistence.name() )
                                    : candidate.getLocation().equals( new URI( location ) ) )
                    {
                        repository = candidate;
                    }
                }
                // a repository that the manager holds is usable, an empty persistence store whose root is not written yet too
                status = repository != null ? Status.Valid : Status.Invalid;
            }
            catch( Throwable ex )
            {
                status = Status.Invalid;
                error = ex.getMessage();
            }
            // For example the suffix ";USER=sa;PASSWORD=x" yields user "sa" and password "x", and
            // both properties are removed from the shown URL; the driver is still looked up with
            // the full location.
            if( location.startsWith( RepositoryManager.DB_TYPE + ":" ) )
            {
                String user = null;
                String password = null;
                Matcher matcher = CREDENTIAL.matcher( location );
                while( matcher.find() )
                {
                    if( matcher.group( 1 ).equalsIgnoreCase( "user" ) )
                    {
                        user = matcher.group( 2 );
                    }
                    else
                    {
                        password = matcher.group( 2 );
                    }
                }
                String url = CREDENTIAL.matcher( location ).replaceAll( "" );
                entries.add( new RepositoryEntry( url, status, error, user, password, getDriverClass( location ), active ) );
            }
            else if( location.startsWith( RepositoryManager.HD_TYPE + ":" ) )
            {
                entries.add( new RepositoryEntry( location, status, error, active ) );
            }
            else
            {
                // A location of any other type gives an entry without a location.
                entries.add( new RepositoryEntry( status, error, active ) );
            }
        }
        return entries;
    }

    /**
     * Stores the entries as the path list; the repository manager restores the repositories from it.
     * @param entries the submitted entries
     */
    void setEntries( List<RepositoryEntry> entries )
    {
        StringBuilder pathlist = new StringBuilder();
        for( RepositoryEntry entry : entries )
        {
            String location = entry.getType() == RepositoryType.Database ? entry.getDBURL() : entry.getFSURL();
            if( location == null || location.trim().isEmpty() )
            {
                // an entry without a location is no repository
                continue;
            }
            if( entry.getType() == RepositoryType.Database )
            {
                // An existing '?' means the query is already open, so '&' follows; a URL with "//"
                // starts a query with '?'; otherwise driver properties use ';'.
                char separator = location.contains( "?" ) ? '&' : location.contains( "//" ) ? '?' : ';';
                for( String[] property : Arrays.asList( new String[] { "user", entry.getDBUsername() }, new String[] { "password", entry.getDBPassword() } ) )
                {
                    if( property[1] != null && !property[1].isEmpty() )
                    {
                        location += separator + property[0] + '=' + property[1];
                        separator = separator == ';' ? ';' : '&';
                    }
                }
            }
            // The delimiter goes only between items, never before the first.
            if( pathlist.length() > 0 )
            {
                pathlist.append( RepositoryManager.REPOS_DELIMITER );
            }
            pathlist.append( location ).append( RepositoryManager.URL_ACTIVE_DELIMITER ).append( entry.isActive() );
        }
        // The whole stored list is replaced, so any entry not submitted is dropped from the
        // configuration.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.CCREPOSITORY_PATHLIST.getKey(), pathlist.toString() );
    }

    /**
     * @param url a JDBC URL
     * @return the class of the driver that takes it, or null if none does
     */
    private static String getDriverClass( String url )
    {
        try
        {
            return DriverManager.getDriver( url ).getClass().getName();
        }
        catch( Exception ex )
        {
            // Any failure, including no registered driver accepting the URL, gives null and leaves
            // the entry without a driver class.
            return null;
        }
    }
}

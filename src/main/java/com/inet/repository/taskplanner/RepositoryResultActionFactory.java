/*
 * Offers the repository upload as a task-planner result action and builds it from a stored
 * definition. getInformation describes the form: with an active repository, a folder field limited
 * to the "repo" protocol and a filename format field; without one, a label and a link to the
 * repository configuration dialog. validate requires both properties to be non-blank, and
 * createInstanceFrom strips "repo:" from the folder before passing both values to
 * RepositoryResultAction. getSummary lists the two values, and isAvailable gates the action on
 * permissions. Only FILE results are accepted.
 */
package com.inet.repository.taskplanner;

import com.inet.annotations.PublicApi;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigurationManager;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.action.ResultActionHelper;
import com.inet.taskplanner.server.api.action.ResultActionInfo;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.common.SummaryInfo;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.FilenameField;
import com.inet.taskplanner.server.api.field.FolderField;
import com.inet.taskplanner.server.api.field.LabelField;
import com.inet.taskplanner.server.api.field.LinkField;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The factory of this result extension module.
 */
@PublicApi
public class RepositoryResultActionFactory extends ResultActionFactory<RepositoryResultAction>
{
    /**
     * Takes texts from the task planner resource bundle, loaded relative to
     * RepositoryServerPlugin.
     */
    private static final I18nMessages messages =
            new I18nMessages( "com.inet.repository.taskplanner.i18n.LanguageResources", RepositoryServerPlugin.class );

    /**
     * Name of this extension.
     */
    public static final String EXTENSION_NAME = "result.repository";

    /**
     * Name of property that specifies the filename format.
     */
    public static final String PROPERTY_FILENAME_FORMAT = "filenameformat";

    /**
     * Name of property that specifies the repository folder.
     */
    public static final String PROPERTY_REPOSITORY_FOLDER = "repofolder";

    /**
     * Constructor
     */
    public RepositoryResultActionFactory()
    {
        super( EXTENSION_NAME );
    }

    @Override
    public List<ResultFlavor> getSupportedFlavors( ResultActionDefinition actionDefinition )
    {
        return Arrays.asList( ResultFlavor.FILE );
    }

    @Override
    public ResultActionInfo getInformation( GUID taskFileGuid )
    {
        // getResource yields null when the image is not on the classpath.
        URL icon = getClass().getResource( "/com/inet/repository/structure/taskplanner.repository.png" );

        // A raw list, because it mixes label, link, folder and filename fields.
        List fields = new ArrayList<>();

        if( RepositoryManager.getInstance().getActiveRepository() == null )
        {
            fields.add( new LabelField( "",
                    messages.getMsg( "repository.resulthandler.repofolder" ),
                    messages.getMsg( "repository.resulthandler.noactiverepofolder" ) ) );

            // Points at the repository category of the current configuration. Example: with scope
            // "S" and name "N" this is "configmanager/S/N/dialog/category.repository".
            String path =
                    "configmanager/" + ConfigurationManager.getInstance().getCurrent().getScope() + "/" + ConfigurationManager.getInstance().getCurrent().getName() + "/" + "dialog/category.repository";
            String url = SessionStore.getRootURL();

            // With a known root URL the link is absolute; otherwise it is relative, one level up.
            if( url != null )
            {
                url = url + path;
            }
            else
            {
                url = "../" + path;
            }

            fields.add( new LinkField( "repoconfiglink",
                    messages.getMsg( "repository.resulthandler.hint" ),
                    url, messages.getMsg( "repository.resulthandler.hint.link" ) ) );
        }
        else
        {
            FolderField repoFolder = new FolderField( PROPERTY_REPOSITORY_FOLDER,
                    messages.getMsg( "repository.resulthandler.repofolder" ) );
            // The anonymous list subclass adds "repo" in its instance initializer, matching the
            // "repo:" prefix that createInstanceFrom removes.
            repoFolder.setProtocols( new ArrayList<String>()
            {
                {
                    add( "repo" );
                }
            } );
            fields.add( repoFolder );

            FilenameField filenameFormat = new FilenameField( PROPERTY_FILENAME_FORMAT,
                    messages.getMsg( "repository.resulthandler.filenameformat" ) );
            // The same default that RepositoryResultAction falls back to when no format is given.
            filenameFormat.setValue( "[filename] [date] [time]" );
            fields.add( filenameFormat );
        }

        // Placeholder names shown in the form. The action resolves them through
        // ResultActionHelper.
        List<String> placeholders = Arrays.asList( "filename", "date", "time" );

        return new ResultActionInfo( getExtensionName(),
                messages.getMsg( "repository.resulthandler.name" ),
                messages.getMsg( "repository.resulthandler.description" ),
                icon,
                "taskplanner.action.repository",
                fields,
                placeholders );
    }

    @Override
    protected RepositoryResultAction createInstanceFrom( ResultActionDefinition definition, GUID taskFileGuid )
    {
        // replace removes every "repo:" in the value, not only a leading one.
        return new RepositoryResultAction( definition.getProperty( PROPERTY_REPOSITORY_FOLDER ).replace( "repo:", "" ),
                definition.getProperty( PROPERTY_FILENAME_FORMAT ) );
    }

    /**
     * Rejects blank values for the folder and the format, each with its own message.
     */
    @Override
    protected void validate( ResultActionDefinition definition, GUID taskFileGuid ) throws ValidationException
    {
        String repodir = definition.getProperty( PROPERTY_REPOSITORY_FOLDER );

        if( repodir == null || repodir.trim().isEmpty() )
        {
            throw new ValidationException( new String[]{ messages.getMsg( "repository.resulthandler.error.nodir" ) } );
        }

        String format = definition.getProperty( PROPERTY_FILENAME_FORMAT );

        if( format == null || format.trim().isEmpty() )
        {
            throw new ValidationException( new String[]{ messages.getMsg( "repository.resulthandler.error.nofilenameformat" ) } );
        }
    }

    @Override
    public SummaryInfo getSummary( ResultActionDefinition definition )
    {
        List<SummaryEntry> entries = new ArrayList<>();

        Map<String, String> properties = definition.getProperties();
        entries.add( new SummaryEntry( messages.getMsg( "repository.resulthandler.repofolder" ),
                ResultActionHelper.getNonEmptyProperty( properties, PROPERTY_REPOSITORY_FOLDER ) ) );
        // The format is shown as stored, while the folder goes through getNonEmptyProperty.
        entries.add( new SummaryEntry( messages.getMsg( "repository.resulthandler.filenameformat.summary" ), definition.getProperty( PROPERTY_FILENAME_FORMAT ) ) );

        return new SummaryInfo( entries );
    }

    @Override
    public boolean isAvailable()
    {
        // The repository browser permission is always required. Example: with no active
        // repository, a user who holds that permission but not "configuration" is refused, while
        // with an active repository the same user is allowed.
        if( !SystemPermissionChecker.checkAccess( RepositoryServerPlugin.MODULE_REPOSITORYBROWSER ) )
        {
            return false;
        }
        if( RepositoryManager.getInstance().getActiveRepository() == null
                && !SystemPermissionChecker.checkAccess( Permission.valueOf( "configuration" ) ) )
        {
            return false;
        }
        return true;
    }


}

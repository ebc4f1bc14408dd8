package com.inet.repository;

import com.inet.annotations.InternalApi;
import com.inet.logging.EventLog;

/**
 * Event log definitions for the repository
 */
@InternalApi
public enum RepositoryEventLog
{
    /**
     * Create a new folder
     */
    CreateFolder,

    /**
     * Delete a folder and all is resources or subfolders
     */
    DeleteFolder,

    /**
     * Rename a folder
     */
    RenameFolder,

    /**
     * Move a folder with all is resources and subfolders into another folder
     */
    MoveFolder,

    /**
     * Copy a folder with all is resources and subfolders into another folder
     */
    CopyFolder,

    /**
     * Create a new resource
     */
    CreateResource,

    /**
     * Delete a resource
     */
    DeleteResource,

    /**
     * Rename a resource
     */
    RenameResource,

    /**
     * Copy a the complete repository with all is resources and folders
     */
    CopyRepository,

    /**
     * Create a new repository
     */
    CreateRepository,

    /**
     * Add a new repository
     */
    AddRepository,

    /**
     * Remove a repository
     */
    RemoveRepository,

    /**
     * Delete a repository
     */
    DeleteRepository,

    /**
     * change the active repository
     */
    ChangeActiveRepository,

    /**
     * deactivate a repository
     */
    DeactivateRepository,

    /**
     * add a new tag to a resource
     */
    AddTag,

    /**
     * remove a tag from a resource
     */
    RemoveTag,

    /**
     * Add a repository role
     */
    AddRolePermission,

    /**
     * remove a repository role
     */
    RemoveRolePermission,

    /**
     * Add user to the repository permission list
     */
    AddUserPermission,

    /**
     * Remove user from repository permissions list
     */
    RemoveUserPermission,

    /**
     * Change the user permission of a repository
     */
    ChangeUserPermission,

    /**
     * Change the role permission of a repository
     */
    ChangeRolePermission,

    /**
     * The user download a web repository
     */
    DownloadWebRepository,

    /**
     * A (new) report is open in the designer.
     */
    OpenInDesigner,

    /**
     * Save data by the designer
     */
    SaveByDesigner;
    /**
     * This second semicolon is an empty member declaration; new constants must go before the
     * semicolon that ends SaveByDesigner.
     */
    ;

    /**
     * Registered once, when the enum class is initialized, under the name "repository".
     */
    private static final EventLog<RepositoryEventLog> eventLog = EventLog.register( "repository" );

    /**
     * Log the event of this ID with the creation time and the logging user as follows:<br>
     * <code>RepositoryEventLog.CreateFolder.log("/users/");</code>
     * 
     * @param msgArgs the arguments for the event message
     */
    public void log( Object... msgArgs )
    {
        // The message key is derived from the constant name: CreateFolder uses
        // "eventlog.CreateFolder". Renaming a constant therefore needs a matching resource key.
        String msg = RepositoryServerPlugin.REPOSITORY_MSG.getMsg( "eventlog." + name(), msgArgs );
        // The message is already formatted here, so no further arguments are passed.
        eventLog.log( this, msg, null, new Object[0] );
    }
}

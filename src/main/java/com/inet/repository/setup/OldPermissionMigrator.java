/*
 * Migrates legacy repository-home permissions, read as XML from the current configuration, into
 * user groups that carry a permission value. Role entries are handled first and become standard
 * groups of the same name. User entries follow, and each named user is added to a fixed-name
 * permission group chosen by the user's value. A "*" entry in either list sets the value on the
 * all-users group instead. The groupIds cache is shared across all user entries of one migrator,
 * so each permission group is looked up or created once.
 */
package com.inet.repository.setup;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.url.legacy.OldPermissionUrlObject;
import com.inet.permissions.url.legacy.OldPermissionXMLUtils;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.setupwizard.basicsteps.persistence.user.UserNameToLoginIDConversion;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OldPermissionMigrator {

    private UserManager                         userManager;

    private UserGroupManager                    userGroupManager;

    /**
     * Lazily filled by addUserToPermissionGroup and keyed by group name; it is never cleared, so
     * it is valid only while the groups it names still exist.
     */
    private Map<String, GUID>                   groupIds     = new HashMap<>();

    /**
     * When false, users with no active account lose their permissions and only a log line is
     * written; when true, an account is created for them.
     */
    private boolean                             createMissingUsers;

    public OldPermissionMigrator(UserManager userManager, UserGroupManager userGroupManager,
            boolean createMissingUsers) {
        this.userManager = userManager;
        this.userGroupManager = userGroupManager;
        this.createMissingUsers = createMissingUsers;
    }

    public void migrate() throws Exception {
        OldPermissionUrlObject oldPermission = OldPermissionXMLUtils.read(ConfigurationManager.getInstance()
                                                                                              .getCurrent()
                                                                                              .get(ConfigKey.USERDIRECTORIES_PERMISSIONS.getKey()));
        // Roles run before users, so if both lists hold a "*" entry, the user entry's value is
        // written to the all-users group last and wins.
        migrateRolePermissions(oldPermission);
        migrateUserPermissions(oldPermission);
    }

    private void migrateUserPermissions(OldPermissionUrlObject oldPermission) {
        for (String userName : oldPermission.getUserNames("*")) {
            int permission = oldPermission.getUserPermission("*", userName);
            if (userName.equals("*")) {
                setAllUsersPermission(permission);
            } else {
                GUID userID = resolveUserId(userName);
                if (userID != null) {
                    // Values 7, 6 and 5 each map to one combined group; any other value is split
                    // by bit into single-right groups. For example, 3 has bits 2 and 1, so the
                    // user joins the Write and Execute groups, while 0 or 8 join none.
                    if (permission == 7) {
                        addUserToPermissionGroup(userID, "Repository Home - Full Access", 7);
                    } else if (permission == 6) {
                        addUserToPermissionGroup(userID, "Repository Home - Read&Write", 6);
                    } else if (permission == 5) {
                        addUserToPermissionGroup(userID, "Repository Home - Read&Execute", 5);
                    } else {
                        if ((permission & 4) > 0) {
                            addUserToPermissionGroup(userID, "Repository Home - Read", 4);
                        }
                        if ((permission & 2) > 0) {
                            addUserToPermissionGroup(userID, "Repository Home - Write", 2);
                        }
                        if ((permission & 1) > 0) {
                            addUserToPermissionGroup(userID, "Repository Home - Execute", 1);
                        }
                    }
                }
            }
        }
    }

    private GUID resolveUserId(String userName) {
        UserNameToLoginIDConversion conversion = new UserNameToLoginIDConversion(userName);
        // The login source comes from the first conversion setting, so the conversion must yield
        // at least one setting.
        UserAccount user = userManager.findActiveUserAccount(conversion.settings().get(0).getLoginSource(), userName);
        if (user == null) {
            if (!createMissingUsers) {
                RepositoryServerPlugin.LOGGER.info("[Repository Home Permissions] Drop permissions for user " + userName);
                return null;
            }

            // The new account starts with empty data; attaching the converted login settings lets
            // later lookups by this login source and name find it.
            user = userManager.createUserAccount(conversion.type(), new MutableUserData());
            userManager.updateLoginSettings(user.getID(), conversion.settings(), Collections.emptyList());
        }

        return user.getID();
    }

    private void addUserToPermissionGroup(GUID userID, String name, int permission) {
        GUID groupId = groupIds.get(name);
        // On a cache miss an existing group of that name is reused as is, and its stored
        // permission field is not overwritten; only a newly created group receives the value
        // passed in.
        if (groupId == null) {
            UserGroupInfo group = userGroupManager.getGroup(name, UsersAndGroups.GROUPTYPE_STANDARD);
            if (group == null) {
                MutableUserGroupData userGroupData = new MutableUserGroupData();
                userGroupData.put(RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, permission);
                groupId = userGroupManager.createGroup(name, UsersAndGroups.GROUPTYPE_STANDARD, userGroupData);
                RepositoryServerPlugin.LOGGER.info("[Repository Home Permissions] Created Group " + name);
            } else {
                groupId = group.getID();
            }
            groupIds.put(name, groupId);
        }

        userGroupManager.addUserToGroup(userID, groupId);
    }

    private void migrateRolePermissions(OldPermissionUrlObject oldPermission) {
        for (String role : oldPermission.getRoleNames("*")) {
            int permission = oldPermission.getRolePermission("*", role);
            if (role.equals("*")) {
                setAllUsersPermission(permission);
            } else {
                setGroupPermission(role, permission);
            }
        }
    }

    /**
     * The role name is used directly as a standard group name; the permission field is written
     * whether the group is new or already exists.
     */
    private void setGroupPermission(String role, int permission) {
        MutableUserGroupData userGroupData = new MutableUserGroupData();
        userGroupData.put(RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, permission);
        UserGroupInfo group = userGroupManager.getGroup(role, UsersAndGroups.GROUPTYPE_STANDARD);
        if (group == null) {
            userGroupManager.createGroup(role, UsersAndGroups.GROUPTYPE_STANDARD, userGroupData);
        } else {
            userGroupManager.updateGroupData(group.getID(), userGroupData);
        }
    }

    private void setAllUsersPermission(int permission) {
        MutableUserGroupData userGroupData = new MutableUserGroupData();
        userGroupData.put(RepositoryServerPlugin.GROUP_FIELD_REPO_HOME_PERMISSION, permission);
        // The all-users group is found through its constant rather than by name; if it is missing,
        // the permission value is logged as an error and otherwise dropped.
        UserGroupInfo group = userGroupManager.getGroup(UsersAndGroups.GROUP_ALLUSERS);
        if (group == null) {
            RepositoryServerPlugin.LOGGER.error("[Repository Home Permissions] Group for all users does not exist!!! ");
        } else {
            userGroupManager.updateGroupData(group.getID(), userGroupData);
        }
    }

}

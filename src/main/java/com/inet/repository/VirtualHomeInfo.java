package com.inet.repository;

import com.inet.authentication.LoginProcessor;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.id.GUID;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Information about the current user to handle the virtual home folders. Values that can not be determined are null.
 */
public class VirtualHomeInfo
{
    private String domainName;

    private String userName, loginId;

    private boolean administrator, active;

    private GUID userAccountId;

    /**
     * Both config values are shared by all instances, and each constructor call reads their
     * current value.
     */
    private static final ConfigValue<Boolean> userDirectoriesEnabledConfig =
            new ConfigValue<>(ConfigKey.USERDIRECTORIES_ENABLED);

    private static final ConfigValue<Boolean> guestAccountEnabledConfig =
            new ConfigValue<>(ConfigKey.USERDIRECTORIES_GUEST_ACCOUNT_ENABLED);

    public VirtualHomeInfo()
    {
        loadUserInfo();
    }

    private void loadUserInfo()
    {
        // Read before any early return, so isActive is valid even when no user could be
        // determined.
        this.active = userDirectoriesEnabledConfig.get();
        boolean guestAccountEnabled = guestAccountEnabledConfig.get();

        UserAccount currentUserAccount = UserManager.getInstance().getCurrentUserAccount();
        if (currentUserAccount == null)
        {
            return;
        }

        // guest accounts only if enabled for user directories
        if (currentUserAccount.getAccountType() == UserAccountType.Guest && !guestAccountEnabled)
        {
            // A guest without guest access leaves all user fields null, and administrator stays
            // false.
            return;
        }

        administrator = SystemPermissionChecker.isAdministrator();
        LoginProcessor loginProcessor = LoginProcessor.getCurrent();
        if (loginProcessor == null)
        {
            return;
        }

        userAccountId = loginProcessor.getUserAccountID();
        loginId = loginProcessor.getLoginID();
        if (loginId == null)
        {
            return;
        }

        // handle two cases: domain&user pair, user only
        String[] segments = Utils.getPathSegments(loginId, false);
        if (segments.length == 1)
        {
            userName = segments[0].length() > 0 ? segments[0] : null;
        }
        else if (segments.length == 2)
        {
            domainName = segments[0].length() > 0 ? segments[0] : null;
            userName = segments[1].length() > 0 ? segments[1] : null;
        }
    }

    /**
     * @return true if a user name could be determined
     */
    public boolean hasUserName()
    {
        return userName != null;
    }

    /**
     * @return the complete login id
     */
    public String getLoginId()
    {
        return loginId;
    }

    /**
     * @return the current user account id or null if no user is logged in
     */
    public GUID getUserAccountId()
    {
        return userAccountId;
    }

    /**
     * @return the domain name part of the login id or null if the login id has no domain part
     */
    public String getDomainName()
    {
        return domainName;
    }

    /**
     * @return the user name part of the login id or null if a failure occurred on parsing the login id
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @return true if the user directories are enabled by system configuration
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Get if the user directories are enabled.
     *
     * @return if the user directories are enabled
     */
    public static boolean isUserDirectoriesEnabled()
    {
        return userDirectoriesEnabledConfig.get();
    }

    /**
     * @return true if the current user is an administrator
     */
    public boolean isAdministrator()
    {
        return administrator;
    }
}

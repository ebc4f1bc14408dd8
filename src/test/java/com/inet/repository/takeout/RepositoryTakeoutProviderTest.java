/*
 * Checks the takeout provider that reports a user's repository files: for a user with files it
 * returns a single "Repository" item whose entries are a table header and one row keyed "My
 * Reports" listing the home folder's paths. The repository comes from ActiveRepositoryTestBase,
 * and files are written inside a UserAccountScope so that getHomeFolder resolves to that user's
 * folder. Each test creates fresh accounts.
 */
package com.inet.repository.takeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.inet.repository.ActiveRepositoryTestBase;
import com.inet.repository.CCFolder;
import com.inet.repository.LicensedTestRepository;
import com.inet.usersandgroups.api.takeout.TableHeaderTakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutData;
import com.inet.usersandgroups.api.takeout.TextTakeoutDataEntry;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A user's data takeout lists the files of the user's home folder.
 */
class RepositoryTakeoutProviderTest extends ActiveRepositoryTestBase
{
    private final RepositoryTakeoutProvider provider = new RepositoryTakeoutProvider();

    private static UserAccount newUser()
    {
        return UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() );
    }

    @Test
    void listsThePathsOfTheHomeFolder() throws Exception
    {
        UserAccount user = newUser();
        // The scope makes this user current so getHomeFolder returns the user's own home; closing
        // the scope ends that.
        try( UserAccountScope scope = UserAccountScope.create( user.getID() ) )
        {
            CCFolder home = repository.getHomeFolder();
            home.createResource( "r1.rpt" ).setData( new ByteArrayInputStream( new byte[] { 1 } ) );
            home.createFolder( "docs" ).createResource( "x.txt" ).setData( new ByteArrayInputStream( new byte[] { 2 } ) );
        }
        // another user's files are not listed
        try( UserAccountScope scope = UserAccountScope.create( newUser().getID() ) )
        {
            repository.getHomeFolder().createResource( "other.rpt" ).setData( new ByteArrayInputStream( new byte[] { 3 } ) );
        }

        List<TakeoutData> data = provider.getTakeoutData( user );
        assertEquals( 1, data.size() );
        assertEquals( "Repository", data.get( 0 ).getName() );
        TableHeaderTakeoutDataEntry header = (TableHeaderTakeoutDataEntry)data.get( 0 ).getEntries().get( 0 );
        assertEquals( List.of( "Folder", "Files" ), header.getHeaders() );
        TextTakeoutDataEntry row = (TextTakeoutDataEntry)data.get( 0 ).getEntries().get( 1 );
        assertEquals( "My Reports", row.getKey() );
        // Paths are relative to the home, with parts joined by " / ", and a folder is listed on
        // its own with a trailing " /" before its contents.
        assertEquals( List.of( "r1.rpt", "docs /", "docs / x.txt" ), row.getValues() );
    }

    @Test
    void nothingForAUserWithoutFiles()
    {
        // A user without home files gets null, not an empty list; once restore leaves no active
        // repository the result is null as well.
        assertNull( provider.getTakeoutData( newUser() ) );
        LicensedTestRepository.restore();
        assertNull( provider.getTakeoutData( newUser() ) );
    }
}

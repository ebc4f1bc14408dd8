/*
 * Checks the search of a disk repository through the full cycle: each test starts from three .rpt
 * reports in "/sales/" and "/hr/" plus a notes.txt, one report tagged "Finance" and dated OLD, all
 * made under a privileged user scope with the repository active through LicensedTestRepository.
 * Most tests start the indexer, then query with repo.search and compare the sorted relative paths
 * that come back. tearDown stops the indexer before putting the manager back and closing the
 * scope, and stopping clears the current engine, as aStoppedIndexerCatchesUpWhenStartedAgain
 * checks.
 */
package com.inet.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.api.user.UserAccountScope;

/**
 * Search and indexing of a disk repository: the indexer, the search syntax, and the index following the changes.
 */
public class RepositorySearchTest
{
    /**
     * A modification time in milliseconds far before the time the test runs, so date ranges set
     * the budget report apart from the reports written during the test.
     */
    private static final long OLD = 1_000_000_000_000L;

    /**
     * Relative paths as getRelativePath gives them, spaces kept, to compare with the results of
     * find.
     */
    private static final String QUARTER = "/sales/Quarter report.rpt", BUDGET = "/sales/budget.rpt", STAFF = "/hr/staff list.rpt";

    @TempDir
    Path dir;

    private DiskRepository repo;

    private UserAccountScope scope;

    @BeforeEach
    public void setUp() throws IOException
    {
        // Opened first and closed last, so setup, tests and tearDown all run inside the scope.
        scope = UserAccountScope.createPrivileged();
        repo = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repo );
        CCFolder sales = repo.getRoot().createFolder( "sales" );
        write( sales, "Quarter report.rpt" );
        CCResource budget = write( sales, "budget.rpt" );
        budget.addTag( "Finance" );
        // Set after setData, which otherwise stamps the current time, as rewriting the budget
        // report in changesOfResourcesAndFoldersReachTheIndex shows.
        budget.setLastModifiedDate( OLD );
        write( repo.getRoot().createFolder( "hr" ), "staff list.rpt" );
        write( repo.getRoot(), "notes.txt" );
    }

    @AfterEach
    public void tearDown()
    {
        repo.stopIndexer();
        LicensedTestRepository.restore();
        scope.close();
    }

    private static CCResource write( CCFolder folder, String name ) throws IOException
    {
        // Reuses an existing resource, so a second write of the same name overwrites its data
        // instead of creating it again.
        CCResource resource = folder.getResource( name );
        if( resource == null )
        {
            resource = folder.createResource( name );
        }
        assertTrue( resource.setData( new ByteArrayInputStream( name.getBytes() ) ) );
        return resource;
    }

    private Set<String> find( String search ) throws Exception
    {
        // A TreeSet drops duplicates and ignores order, so the result can be compared with Set.of.
        Set<String> paths = new TreeSet<>();
        for( CCResource resource : repo.search( search ) )
        {
            paths.add( resource.getRelativePath() );
        }
        return paths;
    }

    private int indexCount()
    {
        return repo.getSearchEngine().getIndexer().getIndexCount();
    }

    @Test
    public void startIndexerIndexesEveryReportAndMakesItsEngineCurrent()
    {
        repo.startIndexer();
        assertSame( repo.getSearchEngine(), RepositorySearchEngine.getInstance() );
        // Three, because notes.txt is not a report and is not indexed.
        assertEquals( 3, indexCount() ); // the reports, not notes.txt
    }

    @Test
    public void searchByWordsTagsPathsQuotesAndDates() throws Exception
    {
        repo.startIndexer();
        indexCount();
        // A bare word matches a name or a tag regardless of case: "quarter" finds "Quarter
        // report.rpt" and "finance" the tag "Finance".
        assertEquals( Set.of( QUARTER ), find( "quarter" ) );
        assertEquals( Set.of( BUDGET ), find( "finance" ) );
        assertEquals( Set.of( QUARTER, BUDGET ), find( "(NAME:quarter || TAGS:finance) && (PATH:/sales/)" ) );
        assertEquals( Set.of(), find( "(NAME:quarter || TAGS:finance) && (PATH:/hr/)" ) );
        // A name part only matches inside a word with a leading '*': "*dget" finds budget but
        // "dget" does not.
        assertEquals( Set.of( BUDGET ), find( "(NAME:*dget)" ) );
        assertEquals( Set.of(), find( "(NAME:dget)" ) );
        // Unquoted, "lis" matches the start of "list"; quoted, only the whole word counts, and a
        // quoted phrase matches both words in order.
        assertEquals( Set.of( STAFF ), find( "(NAME:lis)" ) );
        assertEquals( Set.of(), find( "(NAME:\"lis\")" ) );
        assertEquals( Set.of( STAFF ), find( "(NAME:\"staff list\")" ) );
        // A range of 1000 ms either side of OLD finds only the budget report; from OLD + 1000 up
        // to Long.MAX_VALUE it finds the other two reports.
        assertEquals( Set.of( BUDGET ), find( "(LASTMODIFIED:[" + ( OLD - 1000 ) + " TO " + ( OLD + 1000 ) + "])" ) );
        assertEquals( Set.of( QUARTER, STAFF ), find( "(LASTMODIFIED:[" + ( OLD + 1000 ) + " TO " + Long.MAX_VALUE + "])" ) );
    }

    @Test
    public void changesOfResourcesAndFoldersReachTheIndex() throws Exception
    {
        repo.startIndexer();
        assertEquals( 3, indexCount() );
        CCFolder sales = repo.getFolder( "/sales/" );

        write( sales, "plan 2025.rpt" );
        // A new report is found at once and raises the count from three to four.
        assertEquals( Set.of( "/sales/plan 2025.rpt" ), find( "plan" ) );
        assertEquals( 4, indexCount() );

        // Covers the last minute, which the budget report, still dated OLD, is outside until it is
        // written again.
        String recent = "(LASTMODIFIED:[" + ( System.currentTimeMillis() - 60000 ) + " TO " + Long.MAX_VALUE + "])";
        assertFalse( find( recent ).contains( BUDGET ) );
        write( sales, "budget.rpt" );
        assertTrue( find( recent ).contains( BUDGET ) );

        // the old name has a space: its entry must go, not stay beside the new one
        assertTrue( sales.getResource( "Quarter report.rpt" ).rename( "annual summary.rpt" ) );
        assertEquals( Set.of(), find( "quarter" ) );
        assertEquals( Set.of( "/sales/annual summary.rpt" ), find( "annual" ) );
        assertEquals( 4, indexCount() );

        assertTrue( sales.getResource( "annual summary.rpt" ).addTag( "urgent" ) );
        assertEquals( Set.of( "/sales/annual summary.rpt" ), find( "urgent" ) );

        assertTrue( sales.getResource( "budget.rpt" ).delete() );
        assertEquals( Set.of(), find( "finance" ) );
        assertEquals( 3, indexCount() );

        // Renaming the folder moves the paths of both reports inside it without changing the
        // count.
        assertTrue( sales.rename( "revenue" ) );
        assertEquals( Set.of(), find( "(PATH:/sales/)" ) );
        assertEquals( Set.of( "/revenue/annual summary.rpt", "/revenue/plan 2025.rpt" ), find( "(PATH:/revenue/)" ) );
        assertEquals( 3, indexCount() );
    }

    @Test
    public void registeredTagsListTheTagsInUse()
    {
        CCResource staff = repo.getResource( STAFF );
        assertTrue( staff.addTag( " HR " ) );
        // Tags are kept trimmed and in lower case, so " HR " is listed as "hr" and "Finance" as
        // "finance"; removing with "hr" takes it off the list.
        assertEquals( Set.of( "finance", "hr" ), repo.getRegisteredTags() );
        assertTrue( staff.removeTag( "hr" ) );
        assertEquals( Set.of( "finance" ), repo.getRegisteredTags() );
    }

    @Test
    public void aStoppedIndexerCatchesUpWhenStartedAgain() throws Exception
    {
        repo.startIndexer();
        assertEquals( 3, indexCount() );
        repo.stopIndexer();
        // While stopped there is no current engine, and the changes below reach the index only
        // when it starts again.
        assertNull( RepositorySearchEngine.getInstance() );
        write( repo.getRoot(), "late.rpt" );
        assertTrue( repo.getResource( STAFF ).delete() );
        repo.startIndexer();
        assertSame( repo.getSearchEngine(), RepositorySearchEngine.getInstance() );
        // Still three: late.rpt came in and the staff list went out while the indexer was stopped.
        assertEquals( 3, indexCount() );
        assertEquals( Set.of( "/late.rpt" ), find( "late" ) );
    }
}

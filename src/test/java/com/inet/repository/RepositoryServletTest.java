/*
 * Exercises WebDAV on a RepositoryServlet mounted under its own path spec, together with a root
 * servlet that forwards each request through RepositoryRootServletProvider, all on one Jetty
 * server shared by every test. Each test gets a new DiskRepository in its own temporary directory,
 * made the active repository through LicensedTestRepository and filled with a folder "reports" and
 * a three-byte resource "a.rpt"; tearDown switches permissions off and ends the activation.
 * Requests go through the send helper, and the tests check status codes, headers, XML bodies and,
 * in some cases, the repository's state directly.
 */
package com.inet.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;
import com.inet.repository.i18n.RepositoryErrorCode;
import com.inet.repository.localfile.DiskRepository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WebDAV through {@link RepositoryServlet} and {@link RepositoryRootServletProvider}, served by Jetty as the host
 * serves them, on a disk repository behind the licence check.
 */
class RepositoryServletTest
{
    /**
     * Body of a LOCK request asking for an exclusive write lock; it is sent when a new lock is
     * wanted, while the refresh request sends no body.
     */
    private static final String LOCK = "<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockinfo>";

    /**
     * Static because the server is built once in start and shared by all tests; it serves
     * whichever repository is active at the time of each request.
     */
    private static RepositoryServlet servlet;

    private static RepositoryRootServletProvider provider;

    private static JettyTestServer server;

    /**
     * JUnit injects a fresh directory for each test, so the files of one test never reach the
     * next.
     */
    @TempDir
    Path dir;

    private DiskRepository repository;

    @BeforeAll
    static void start() throws Exception
    {
        servlet = new RepositoryServlet();
        provider = new RepositoryRootServletProvider( servlet );
        // Plays the host's root: asks the provider for a match on every request to "/" or other
        // paths outside the repository path spec, and sends 404 when there is none.
        HttpServlet root = new HttpServlet()
        {
            @Override
            protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
            {
                // the host's root: the match of the root servlet provider serves the request
                RootServletPriorityMatch match = provider.getRootServletMatch( req.getRequestURI(), req );
                // A match with no servlet is the no-match answer, which is how GET "/" ends as a
                // 404 in the root test.
                if( match.getServlet() == null )
                {
                    resp.sendError( 404 );
                }
                else
                {
                    match.getServlet().service( req, resp );
                }
            }
        };
        server = new JettyTestServer( Map.of( servlet.getPathSpec() + "/*", servlet, "/", root ) );
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.close();
    }

    @BeforeEach
    void setUp() throws Exception
    {
        repository = new DiskRepository( dir.toUri() );
        // Makes this disk repository the active one behind the licence check; tearDown's restore
        // ends this, and the disabled-repository test calls restore early on purpose.
        LicensedTestRepository.activate( repository );
        repository.getRoot().createFolder( "reports" );
        // "abc" is three bytes, the content length the PROPFIND test expects.
        repository.getRoot().createResource( "a.rpt" ).setData( new ByteArrayInputStream( "abc".getBytes( StandardCharsets.UTF_8 ) ) );
    }

    @AfterEach
    void tearDown()
    {
        // Writes "false" rather than clearing the key, so a test that switched permissions on does
        // not leave them on for the next one.
        setPermissions( false );
        LicensedTestRepository.restore();
    }

    private static void setPermissions( boolean on )
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), String.valueOf( on ) );
    }

    private static HttpResponse<String> send( String method, String path, String body, String... headers ) throws Exception
    {
        // A null body means a request without body; the remaining arguments are header names and
        // values in turn, as in "Depth", "1".
        return server.send( method, path, body == null ? null : body.getBytes( StandardCharsets.UTF_8 ), headers );
    }

    @Test
    void optionsAnswersWithoutLogin() throws Exception
    {
        // With permissions on and nobody signed in, OPTIONS still answers 200 and announces DAV
        // classes 1 and 2, while PROPFIND needs a login and gets 401.
        setPermissions( true ); // no user is signed in
        HttpResponse<String> options = send( "OPTIONS", "/repository/", null );
        assertEquals( 200, options.statusCode() );
        assertEquals( "1,2", options.headers().firstValue( "DAV" ).orElse( null ) );
        assertEquals( 401, send( "PROPFIND", "/repository/", null ).statusCode() );
    }

    @Test
    void propfindListsFoldersAndFiles() throws Exception
    {
        // Depth 1 lists the root and its direct children in one 207 Multi-Status response.
        HttpResponse<String> list = send( "PROPFIND", "/repository/", null, "Depth", "1" );
        assertEquals( 207, list.statusCode() );
        String body = list.body();
        // Requires a collection resource type somewhere after the href of the "reports" folder.
        assertTrue( body.matches( ".*<D:href>/repository/reports/</D:href>.*?<D:resourcetype><D:collection/></D:resourcetype>.*" ), body );
        // Starts the text at the entry of "a.rpt", so the property checks below look at that
        // file's response and not at the root's.
        String file = body.substring( body.indexOf( "<D:href>/repository/a.rpt</D:href>" ) );
        for( String property : new String[] { "<D:displayname>a.rpt</D:displayname>", "<D:getcontentlength>3</D:getcontentlength>",
                                              "<D:getlastmodified>", "<D:creationdate>", "<D:getcontenttype>", "<D:lockdiscovery/>" } )
        {
            assertTrue( file.contains( property ), property + " in " + file );
        }
        // A PROPFIND naming two properties with Depth 0 returns only the file itself: the known
        // length in a 200 propstat and the unknown quota under 404 Not Found.
        String one = send( "PROPFIND", "/repository/a.rpt", "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:getcontentlength/><D:quota/></D:prop></D:propfind>",
                           "Depth", "0" ).body();
        // Splitting on the tag gives one more piece than it has occurrences, so subtracting 1
        // counts the responses; exactly one is expected.
        assertEquals( 1, one.split( "<D:response>" ).length - 1, one );
        assertTrue( one.matches( ".*<D:getcontentlength>3</D:getcontentlength></D:prop><D:status>HTTP/1.1 200 OK.*<D:quota/>.*404 Not Found.*" ), one );
    }

    @Test
    void mkcolPutGetDelete() throws Exception
    {
        // MKCOL creates a missing folder with 201 and refuses an existing one with 405.
        assertEquals( 201, send( "MKCOL", "/repository/new", null ).statusCode() );
        assertNotNull( repository.getRoot().getFolder( "new" ) );
        assertEquals( 405, send( "MKCOL", "/repository/new", null ).statusCode() );
        // "%20" is decoded, so the resource is stored as "r x.rpt"; the first PUT creates it with
        // 201 and the second overwrites it with 204.
        assertEquals( 201, send( "PUT", "/repository/new/r%20x.rpt", "one" ).statusCode() );
        assertEquals( 204, send( "PUT", "/repository/new/r%20x.rpt", "two" ).statusCode() );
        HttpResponse<String> get = send( "GET", "/repository/new/r%20x.rpt", null );
        assertEquals( 200, get.statusCode() );
        assertEquals( "two", get.body() );
        assertEquals( 204, send( "DELETE", "/repository/new/r%20x.rpt", null ).statusCode() );
        assertNull( repository.getRoot().getFolder( "new" ).getResource( "r x.rpt" ) );
        // PUT into a folder that does not exist gives 409 Conflict instead of creating the parent.
        assertEquals( 409, send( "PUT", "/repository/missing/x.rpt", "x" ).statusCode() );
        // The folder is empty by now, and DELETE removes it with 204.
        assertEquals( 204, send( "DELETE", "/repository/new", null ).statusCode() );
        assertNull( repository.getRoot().getFolder( "new" ) );
    }

    @Test
    void moveAndCopy() throws Exception
    {
        // The Destination here is a full URL with the server's base; later requests use only a
        // path, and both forms are accepted.
        String target = server.getBase() + "/repository/reports/b.rpt";
        assertEquals( 201, send( "COPY", "/repository/a.rpt", null, "Destination", target ).statusCode() );
        // With "Overwrite: F" an existing target gives 412; without that header the next MOVE
        // replaces the copy and answers 204 instead of 201.
        assertEquals( 412, send( "MOVE", "/repository/a.rpt", null, "Destination", target, "Overwrite", "F" ).statusCode() );
        assertEquals( 204, send( "MOVE", "/repository/a.rpt", null, "Destination", target ).statusCode() );
        assertNull( repository.getRoot().getResource( "a.rpt" ) );
        assertEquals( "abc", send( "GET", "/repository/reports/b.rpt", null ).body() );
        // Moving to a target that does not exist yet answers 201 Created.
        assertEquals( 201, send( "MOVE", "/repository/reports/", null, "Destination", "/repository/moved/" ).statusCode() );
        // COPY of a folder named without trailing slash still copies its contents, as the GET of
        // the copied b.rpt shows.
        assertEquals( 201, send( "COPY", "/repository/moved", null, "Destination", "/repository/copy" ).statusCode() );
        assertEquals( "abc", send( "GET", "/repository/copy/b.rpt", null ).body() );
        // Moving a folder into its own subfolder is refused with 409.
        assertEquals( 409, send( "MOVE", "/repository/moved", null, "Destination", "/repository/moved/inner" ).statusCode() );
    }

    @Test
    void lockRefusesOthersUntilUnlocked() throws Exception
    {
        // A new lock answers 200 with a Lock-Token header in angle brackets; the body must contain
        // the token without the brackets.
        HttpResponse<String> lock = send( "LOCK", "/repository/a.rpt", LOCK, "Timeout", "Second-600" );
        assertEquals( 200, lock.statusCode() );
        String token = lock.headers().firstValue( "Lock-Token" ).orElseThrow();
        assertTrue( lock.body().contains( token.substring( 1, token.length() - 1 ) ), lock.body() );
        // While the lock holds, another LOCK and a PUT without the token are refused with 423
        // Locked.
        assertEquals( 423, send( "LOCK", "/repository/a.rpt", LOCK ).statusCode() );
        assertEquals( 423, send( "PUT", "/repository/a.rpt", "new" ).statusCode() );
        // The If header "(<token>)" submits the lock token, so the same PUT is let through.
        assertEquals( 204, send( "PUT", "/repository/a.rpt", "new", "If", "(" + token + ")" ).statusCode() );
        // A LOCK without body but with the held token refreshes the lock; an unknown token in If
        // gives 412.
        assertEquals( 200, send( "LOCK", "/repository/a.rpt", null, "If", "(" + token + ")" ).statusCode() );
        assertEquals( 412, send( "LOCK", "/repository/a.rpt", null, "If", "(<opaquelocktoken:unknown>)" ).statusCode() );
        // UNLOCK with an unknown token gives 409; with the right token 204, after which a new lock
        // can be taken and released.
        assertEquals( 409, send( "UNLOCK", "/repository/a.rpt", null, "Lock-Token", "<opaquelocktoken:unknown>" ).statusCode() );
        assertEquals( 204, send( "UNLOCK", "/repository/a.rpt", null, "Lock-Token", token ).statusCode() );
        HttpResponse<String> again = send( "LOCK", "/repository/a.rpt", LOCK );
        assertEquals( 200, again.statusCode() );
        assertEquals( 204, send( "UNLOCK", "/repository/a.rpt", null, "Lock-Token", again.headers().firstValue( "Lock-Token" ).orElseThrow() ).statusCode() );
    }

    @Test
    void missingPathAndDisabledRepository() throws Exception
    {
        assertEquals( 404, send( "GET", "/repository/missing.rpt", null ).statusCode() );
        assertEquals( 404, send( "PROPFIND", "/repository/nofolder/", null ).statusCode() );
        // Ending the activation leaves the licence check with no active repository, so the same
        // PROPFIND gets 404 with the repositoryDisabled message.
        LicensedTestRepository.restore(); // the licence check answers: no active repository
        HttpResponse<String> disabled = send( "PROPFIND", "/repository/", null );
        assertEquals( 404, disabled.statusCode() );
        assertTrue( disabled.body().contains( RepositoryErrorCode.repositoryDisabled.getMsg() ), disabled.body() );
    }

    @Test
    void rootProviderServesTheStaticRoot() throws Exception
    {
        HttpServletRequest request = mock( HttpServletRequest.class );
        // Successive getMethod calls return these values in order, the last one repeating, so the
        // order of the match calls below decides which method each one sees.
        when( request.getMethod() ).thenReturn( "PROPFIND", "OPTIONS", "PROPFIND", "GET" );
        // PROPFIND and OPTIONS on "/" are matched to the repository servlet, with priority 3000;
        // another path or a GET on "/" gives the shared NO_MATCH value.
        assertSame( servlet, provider.getRootServletMatch( "/", request ).getServlet() );
        assertEquals( 3000, provider.getRootServletMatch( "/", request ).getPriority() );
        assertSame( RootServletProvider.NO_MATCH, provider.getRootServletMatch( "/other", request ) );
        assertSame( RootServletProvider.NO_MATCH, provider.getRootServletMatch( "/", request ) );

        // Over HTTP, PROPFIND on "/" lists "/repository/" as a collection, while GET "/" has no
        // match and ends as 404.
        HttpResponse<String> root = send( "PROPFIND", "/", null, "Depth", "1" );
        assertEquals( 207, root.statusCode() );
        assertTrue( root.body().matches( ".*<D:href>/repository/</D:href>.*<D:collection/>.*" ), root.body() );
        assertEquals( 404, send( "GET", "/", null ).statusCode() );
    }
}

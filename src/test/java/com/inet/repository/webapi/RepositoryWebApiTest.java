/*
 * Runs the repository Web API extension inside one Jetty server shared by all tests and sends real
 * HTTP requests to it. The tests cover listing, description, upload by PUT and by multipart POST,
 * deletion, and the error answers with their status codes and localized messages. Each test gets a
 * fresh disk repository in a temporary directory, activated through LicensedTestRepository. That
 * repository holds a folder reports containing b.rpt and a root resource a.rpt tagged Sales.
 * tearDown switches system permissions off and restores the previous repository.
 */
package com.inet.repository.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.plugin.webapi.api.WebAPIServlet;
import com.inet.repository.CCResource;
import com.inet.repository.JettyTestServer;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.repository.localfile.DiskRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Web API extension "repository" served by Jetty as the host serves it, on a disk repository behind the
 * licence check.
 */
class RepositoryWebApiTest
{
    /**
     * The server is static because start opens it once and stop closes it once, rather than once
     * per test.
     */
    private static JettyTestServer server;

    @TempDir
    Path dir;

    private DiskRepository repository;

    @BeforeAll
    static void start() throws Exception
    {
        RepositoryWebApiExtension extension = new RepositoryWebApiExtension();
        // The servlet is mounted under the extension's own name. The send helper hard-codes
        // "/api/repository", so it reaches the servlet only while that name is "repository".
        server = new JettyTestServer( Map.of( "/api/" + extension.getExtensionName() + "/*", new WebAPIServlet( extension ) ) );
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.close();
    }

    @BeforeEach
    void setUp() throws Exception
    {
        // A new repository per test means the uploads and deletes of one test never show up in
        // another.
        repository = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repository );
        // b.rpt holds 2 bytes and a.rpt holds 3, the sizes that the listing test expects.
        repository.getRoot().createFolder( "reports" ).createResource( "b.rpt" ).setData( bytes( "bb" ) );
        CCResource a = repository.getRoot().createResource( "a.rpt" );
        a.setData( bytes( "abc" ) );
        a.addTag( "Sales" );
    }

    @AfterEach
    void tearDown()
    {
        // Setting this to false means a test that enabled permissions does not leave the next
        // test's anonymous requests refused.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );
        LicensedTestRepository.restore();
    }

    private static ByteArrayInputStream bytes( String text )
    {
        return new ByteArrayInputStream( text.getBytes( StandardCharsets.UTF_8 ) );
    }

    private static HttpResponse<String> send( String method, String path, String body, String... headers ) throws Exception
    {
        // A null body sends no body. Headers are passed as name and value pairs, as the multipart
        // tests pass them.
        return server.send( method, "/api/repository" + path, body == null ? null : body.getBytes( StandardCharsets.UTF_8 ), headers );
    }

    private static JsonElement json( String body )
    {
        return JsonParser.parseString( body );
    }

    private static String message( String key, Object... args )
    {
        // Expected error bodies are built from the plug-in's message bundle with the given
        // arguments, so the assertions compare whole message texts.
        return RepositoryServerPlugin.REPOSITORY_MSG.getMsg( key, args );
    }

    @Test
    void getListsAndDescribes() throws Exception
    {
        HttpResponse<String> root = send( "GET", "/", null );
        assertEquals( 200, root.statusCode(), root.body() );
        JsonArray list = json( root.body() ).getAsJsonArray();
        // The root holds exactly reports and a.rpt, and the folder comes before the resource in
        // the list.
        assertEquals( 2, list.size() );
        JsonObject folder = list.get( 0 ).getAsJsonObject();
        assertEquals( "FOLDER", folder.get( "type" ).getAsString() );
        assertEquals( "reports", folder.get( "name" ).getAsString() );
        JsonObject file = list.get( 1 ).getAsJsonObject();
        assertEquals( "RESOURCE", file.get( "type" ).getAsString() );
        assertEquals( "a.rpt", file.get( "name" ).getAsString() );
        assertEquals( 3, file.get( "sizeInBytes" ).getAsLong() );
        assertTrue( file.get( "isReadable" ).getAsBoolean() && file.get( "isWritable" ).getAsBoolean() );
        assertTrue( file.get( "lastModified" ).getAsLong() > 0 && file.get( "created" ).getAsLong() > 0 );
        assertEquals( "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", file.get( "sha256" ).getAsString() );
        // The tag was added as "Sales" but comes back lower-cased.
        assertEquals( "sales", file.get( "tags" ).getAsJsonArray().get( 0 ).getAsString() );

        // GET on a folder answers an array of its children, while GET on a resource answers one
        // object describing it.
        JsonArray sub = json( send( "GET", "/reports", null ).body() ).getAsJsonArray();
        assertEquals( "b.rpt", sub.get( 0 ).getAsJsonObject().get( "name" ).getAsString() );
        JsonObject described = json( send( "GET", "/reports/b.rpt", null ).body() ).getAsJsonObject();
        assertEquals( 2, described.get( "sizeInBytes" ).getAsLong() );
    }

    @Test
    void putCreatesFoldersAndReplacesOnlyWithForce() throws Exception
    {
        // PUT creates the missing folders a and b and answers with a list containing the stored
        // resource.
        HttpResponse<String> put = send( "PUT", "/a/b/report.rpt", "one" );
        assertEquals( 200, put.statusCode(), put.body() );
        assertEquals( "report.rpt", json( put.body() ).getAsJsonArray().get( 0 ).getAsJsonObject().get( "name" ).getAsString() );
        CCResource stored = repository.getResource( "/a/b/report.rpt" );
        assertEquals( "one", new String( stored.getDataStream( false ).readAllBytes(), StandardCharsets.UTF_8 ) );

        HttpResponse<String> again = send( "PUT", "/a/b/report.rpt", "two" );
        // Without force, an existing resource is kept and the answer is 400 with the fileExists
        // message naming its relative path. The query parameter force, with no value, allows the
        // replacement.
        assertEquals( 400, again.statusCode() );
        assertEquals( message( "repository.webapi.upload.fileExists", stored.getRelativePath() ), again.body() );
        assertEquals( 200, send( "PUT", "/a/b/report.rpt?force", "two" ).statusCode() );
        assertEquals( "two", new String( repository.getResource( "/a/b/report.rpt" ).getDataStream( false ).readAllBytes(), StandardCharsets.UTF_8 ) );
    }

    @Test
    void multipartPostStoresAllFilesAndAnswersOneList() throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for( String name : List.of( "x.rpt", "y.rpt" ) )
        {
            // Each part carries its own file name. The body ends with the closing boundary line,
            // which the failure test leaves out.
            body.writeBytes( ("--BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                              + "\"\r\nContent-Type: application/octet-stream\r\n\r\ncontent of " + name + "\r\n").getBytes( StandardCharsets.UTF_8 ) );
        }
        body.writeBytes( "--BOUNDARY--\r\n".getBytes( StandardCharsets.UTF_8 ) );
        // Posting to a path that does not exist yet creates up/load and stores each part there
        // under its file name. The answer is one list in part order, so y.rpt comes second.
        HttpResponse<String> post = server.send( "POST", "/api/repository/up/load", body.toByteArray(), "Content-Type", "multipart/form-data; boundary=BOUNDARY" );
        assertEquals( 200, post.statusCode(), post.body() );
        JsonArray stored = json( post.body() ).getAsJsonArray();
        assertEquals( 2, stored.size() );
        assertEquals( "y.rpt", stored.get( 1 ).getAsJsonObject().get( "name" ).getAsString() );
        assertEquals( "content of x.rpt", new String( repository.getResource( "/up/load/x.rpt" ).getDataStream( false ).readAllBytes(), StandardCharsets.UTF_8 ) );
    }

    @Test
    void failedUploadsAreNotAnsweredAsSuccess() throws Exception
    {
        // a multipart body without its closing boundary: the parts can not be read
        byte[] cut = "--BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"x.rpt\"\r\n\r\ncontent".getBytes( StandardCharsets.UTF_8 );
        // A body cut off before its closing boundary fails with 500, and no resource is created.
        HttpResponse<String> post = server.send( "POST", "/api/repository/reports", cut, "Content-Type", "multipart/form-data; boundary=BOUNDARY" );
        assertEquals( 500, post.statusCode() );
        assertNull( repository.getResource( "/reports/x.rpt" ) );

        // the name is a folder's: the data can not be written
        HttpResponse<String> put = send( "PUT", "/reports", "one" );
        assertEquals( 400, put.statusCode() );
        // PUT on a path that names a folder answers 400 with the canNotCreate message, whose
        // arguments are the path, 0 and an empty string.
        assertEquals( message( "repository.webapi.upload.canNotCreate", "/reports", 0, "" ), put.body() );
    }

    @Test
    void deleteRemovesResourcesAndFoldersWithForce() throws Exception
    {
        assertEquals( 200, send( "DELETE", "/a.rpt", null ).statusCode() );
        assertNull( repository.getRoot().getResource( "a.rpt" ) );
        HttpResponse<String> notEmpty = send( "DELETE", "/reports", null );
        // A folder with members is refused with 403 and stays in place. Adding force deletes it
        // together with its content.
        assertEquals( 403, notEmpty.statusCode() );
        assertNotNull( repository.getRoot().getFolder( "reports" ) );
        assertEquals( 200, send( "DELETE", "/reports?force", null ).statusCode() );
        assertNull( repository.getRoot().getFolder( "reports" ) );

        // force on a GET is answered with 400 and its own message.
        HttpResponse<String> forcedGet = send( "GET", "/?force", null );
        assertEquals( 400, forcedGet.statusCode() );
        assertEquals( message( "repository.webapi.error.forceDeleteRequested" ), forcedGet.body() );
    }

    @Test
    void missingPathNoPermissionAndDisabledRepository() throws Exception
    {
        HttpResponse<String> missing = send( "GET", "/no/such.rpt", null );
        assertEquals( 400, missing.statusCode() );
        // A missing path is answered with 400, not 404, along with the notexist message naming the
        // path.
        assertEquals( message( "repository.webapi.error.resource.notexist", "/no/such.rpt" ), missing.body() );

        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" ); // no user signed in
        // With system permissions on and no signed-in user, even listing the root is refused with
        // 403.
        assertEquals( 403, send( "GET", "/", null ).statusCode() );

        // Permissions are switched off first, so the next answer comes from the missing repository
        // and not from the permission check.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );
        LicensedTestRepository.restore(); // the licence check answers: no active repository
        HttpResponse<String> disabled = send( "GET", "/", null );
        assertEquals( 400, disabled.statusCode() );
        // With no active repository, the answer is 400 with the repositoryDisabled message.
        assertEquals( message( "repositoryDisabled" ), disabled.body() );
    }
}

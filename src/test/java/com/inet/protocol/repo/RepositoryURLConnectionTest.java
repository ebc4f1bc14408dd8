/*
 * Builds a disk repository in a temporary folder, activates it, and stores three resources in a
 * folder whose name holds a space: a zip archive and a plain XML text, both ending in .rpt, and an
 * .xml file. The tests then read these through repo: URLs with the standard URLConnection API.
 * They check the bytes and content type returned, that an unknown resource or folder fails with
 * FileNotFoundException, and that with system permissions on, a user without the execute right is
 * refused the report but can still read the .xml file.
 */
package com.inet.protocol.repo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.AccessDeniedException;
import com.inet.repository.CCFolder;
import com.inet.repository.LicensedTestRepository;
import com.inet.repository.localfile.DiskRepository;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repo: URL protocol on a disk repository behind the licence check.
 */
class RepositoryURLConnectionTest
{
    @TempDir
    Path dir;

    /**
     * The bytes of a one-entry zip archive, kept so the read test can compare the stream byte for
     * byte.
     */
    private byte[] zip;

    /**
     * Named with a space, so the URLs address it as my%20folder and the escaped path has to reach
     * this folder.
     */
    private CCFolder folder;

    @BeforeEach
    void setUp() throws Exception
    {
        DiskRepository repository = new DiskRepository( dir.toUri() );
        LicensedTestRepository.activate( repository ); // also registers the repo: protocol
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The zip stream is closed before toByteArray so that the entry and the archive's central
        // directory are written; a buffer read inside the try would hold an incomplete archive.
        try( ZipOutputStream zipped = new ZipOutputStream( out ) )
        {
            zipped.putNextEntry( new ZipEntry( "report.xml" ) );
            zipped.write( "<report/>".getBytes( StandardCharsets.UTF_8 ) );
        }
        zip = out.toByteArray();
        folder = repository.getRoot().createFolder( "my folder" );
        // The zip and the plain XML both end in .rpt, so the content type test shows that the type
        // follows the data, not the extension.
        folder.createResource( "report.rpt" ).setData( new ByteArrayInputStream( zip ) );
        folder.createResource( "plain.rpt" ).setData( new ByteArrayInputStream( "<report/>".getBytes( StandardCharsets.UTF_8 ) ) );
        folder.createResource( "data.xml" ).setData( new ByteArrayInputStream( "<data/>".getBytes( StandardCharsets.UTF_8 ) ) );
    }

    @AfterEach
    void tearDown()
    {
        // Resets the switch that reportWithoutExecuteRightIsRefused turns on, so a failed
        // assertion there cannot leave permissions active for the next test.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );
        LicensedTestRepository.restore();
    }

    @Test
    void readsResourceWithContentType() throws Exception
    {
        URLConnection connection = new URL( "repo:/my%20folder/report.rpt" ).openConnection();
        try( InputStream in = connection.getInputStream() )
        {
            assertArrayEquals( zip, in.readAllBytes() );
        }
        assertEquals( "application/zip", connection.getContentType() );
        // This second check asks a fresh connection that was never read, so the type is available
        // without reading the stream first.
        assertEquals( "text/xml", new URL( "repo:/my%20folder/plain.rpt" ).openConnection().getContentType() );
    }

    @Test
    void missingResourceIsNotFound()
    {
        assertThrows( FileNotFoundException.class, () -> new URL( "repo:/my%20folder/none.rpt" ).openStream() );
        // A missing folder fails the same way as a missing resource inside an existing folder.
        assertThrows( FileNotFoundException.class, () -> new URL( "repo:/none/report.rpt" ).openStream() );
    }

    @Test
    void reportWithoutExecuteRightIsRefused() throws Exception
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );
        GUID user = UserManager.getInstance().createUserAccount( UserAccountType.Standard, new MutableUserData() ).getID();
        // The right is granted inside a privileged scope, which is closed before the user's own
        // scope opens below.
        try( UserAccountScope scope = UserAccountScope.createPrivileged() )
        {
            folder.getFolderPermissions().addPermission( 4, user, false ); // read, not execute
        }
        try( UserAccountScope scope = UserAccountScope.create( user ) )
        {
            AccessDeniedException denied = assertThrows( AccessDeniedException.class, () -> new URL( "repo:/my%20folder/report.rpt" ).openStream() );
            // The message quotes the refused URL in its escaped form. Under the same rights the
            // .xml file still opens, so the missing execute right does not block it.
            assertEquals( "Execute permission not set. (repo:/my%20folder/report.rpt)", denied.getMessage() );
            try( InputStream in = new URL( "repo:/my%20folder/data.xml" ).openStream() )
            {
                assertEquals( "<data/>", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
            }
        }
    }
}

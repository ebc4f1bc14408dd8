package com.inet.repository;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test base: each test begins behind the licence check with a new disk repository in a temporary
 * folder as the active repository; afterwards the real manager and an empty configuration come back.
 */
public abstract class ActiveRepositoryTestBase
{
    @TempDir
    protected Path dir;

    protected Repository repository;

    @BeforeEach
    protected void activateRepository()
    {
        LicensedTestRepository.activate( RepositoryManager.getInstance().createRepository( dir.resolve( "repo" ).toUri() ) );
        repository = RepositoryManager.getInstance().getActiveRepository();
    }

    @AfterEach
    protected void restoreManager()
    {
        LicensedTestRepository.restore();
        RepositoryManager.getInstance().clearConfig();
    }
}

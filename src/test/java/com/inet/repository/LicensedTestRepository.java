package com.inet.repository;

import org.mockito.Mockito;

/**
 * Test helper: begins behind the licence check. Installs a spy of the real {@link RepositoryManager}
 * whose {@link RepositoryManager#getActiveRepository()} answers a repository the test made, and
 * restores the real manager afterwards. The licence check itself is left as it is.
 */
public final class LicensedTestRepository
{
    private static RepositoryManager real;

    private LicensedTestRepository()
    {
    }

    /**
     * Makes the given repository the active one for the test.
     * @param repository the repository the test made
     * @return the installed spy
     */
    public static RepositoryManager activate( Repository repository )
    {
        if( real == null )
        {
            real = RepositoryManager.getInstance();
        }
        RepositoryManager spy = Mockito.spy( real );
        Mockito.doReturn( repository ).when( spy ).getActiveRepository();
        RepositoryManager.setInstance( spy );
        return spy;
    }

    /**
     * Puts the real manager back.
     */
    public static void restore()
    {
        if( real != null )
        {
            RepositoryManager.setInstance( real );
            real = null;
        }
    }
}

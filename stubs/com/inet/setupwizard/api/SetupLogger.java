/* Stand-in for the host server (setup wizard): the logger of the setup. */
package com.inet.setupwizard.api;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

/**
 * The logger of the setup.
 */
public class SetupLogger
{
    /** The logger of the setup. */
    public static final Logger LOGGER = LogManager.getLogger( "Setup" );

    private SetupLogger()
    {
    }
}

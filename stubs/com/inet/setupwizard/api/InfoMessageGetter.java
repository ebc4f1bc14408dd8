/* Stand-in for the host server (setup wizard): a message translated when it is shown. */
package com.inet.setupwizard.api;

/**
 * Gives a message in the language of the one who reads it.
 */
@FunctionalInterface
public interface InfoMessageGetter
{
    /**
     * @return the translated message
     */
    String getMessage();
}

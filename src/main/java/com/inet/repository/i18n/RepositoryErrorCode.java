package com.inet.repository.i18n;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.error.ErrorCodeHelper;

/**
 * Error codes for Repository issues.<br>
 * 80xx
 */
@InternalApi
public enum RepositoryErrorCode implements ErrorCode
{
    /**
     * There is no active repository href configured.
     */
    noActiveRepository(8001),

    /**
     * The repository href is disabled for this user an still someone want to access a resource.
     */
    repositoryDisabled(8003),

    /**
     * The RPT file is not indexed.
     */
    RptNotIndexed(8011);

    private final int code;

    /**
     * Enum constants are created before this block runs, so they can be referenced here.
     */
    static
    {
        ErrorCodeHelper.register( RepositoryErrorCode.class );

        ErrorCodeHelper.addNoStackCode( RptNotIndexed );

        ErrorCodeHelper.addNoStackCode( repositoryDisabled );
        // repositoryDisabled is registered both as a no-stack and as a not-found code.
        ErrorCodeHelper.addNotFoundCode( repositoryDisabled );
    }

    private RepositoryErrorCode( int code )
    {
        this.code = code;
    }

    public int getErrorCodeNumber()
    {
        return code;
    }

}

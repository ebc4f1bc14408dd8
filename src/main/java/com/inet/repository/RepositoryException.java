/*
 * Defines the repository error, built either from an error code with optional message arguments or
 * from a causing throwable, a repository error code and the affected URI.
 */
package com.inet.repository;

import com.inet.annotations.InternalApi;
import com.inet.error.BaseException;
import com.inet.error.ErrorCode;
import com.inet.repository.i18n.RepositoryErrorCode;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This exception is thrown for errors in the repository.
 */
@InternalApi
public class RepositoryException extends BaseException
{

    protected RepositoryException( @Nonnull ErrorCode errorCode, @Nullable Object... args )
    {
        // Passes null as the cause, so only the error code and its arguments describe the failure.
        super( errorCode, null, args );
    }

    public RepositoryException( Throwable ex, RepositoryErrorCode errorCode, URI uri ) {
        // The URI goes in the argument slot after the cause, where the other constructor passes
        // its message arguments.
        super(errorCode, ex, uri);
    }

}

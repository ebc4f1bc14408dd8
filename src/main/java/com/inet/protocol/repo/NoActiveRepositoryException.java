/*
 * Unchecked exception raised when no repository is active; its message and its numeric error code
 * both come from the same noActiveRepository entry of the repository error codes.
 */
package com.inet.protocol.repo;

import com.inet.error.HasErrorCode;
import com.inet.repository.i18n.RepositoryErrorCode;

/**
 * Exception to mark that no repository is active
 * 
 */
class NoActiveRepositoryException extends RuntimeException implements HasErrorCode
{

    public NoActiveRepositoryException()
    {
        super( RepositoryErrorCode.noActiveRepository.getMsg() );
    }

    public int getErrorCode()
    {
        return RepositoryErrorCode.noActiveRepository.getErrorCodeNumber();
    }
}

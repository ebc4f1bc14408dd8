/* Stand-in for the host server: an exception with an error code whose message fills the code's text. */
package com.inet.error;

/**
 * An exception described by an {@link ErrorCode} and its message arguments.
 */
public class BaseException extends RuntimeException implements HasErrorCode
{
    private final ErrorCode code;

    /**
     * @param code the error code
     * @param cause the cause or null
     * @param args the arguments of the code's message
     */
    public BaseException( ErrorCode code, Throwable cause, Object... args )
    {
        super( code.getMsg( args ), cause );
        this.code = code;
    }

    /**
     * @return the error code
     */
    public ErrorCode getCode()
    {
        return code;
    }

    @Override
    public int getErrorCode()
    {
        return code.getErrorCodeNumber();
    }
}

package com.ixteza.xplatform;

/**
 * The unchecked exception thrown by the utilities when an operation fails.
 */
public class XPlatformException extends RuntimeException
{
    /**
     * Creates an exception with a message.
     *
     * @param message the detail message
     */
    public XPlatformException(String message)
    {
        super(message);
    }

    /**
     * Creates an exception with a message and the exception that caused it.
     *
     * @param message the detail message
     * @param cause   the cause of the failure
     */
    public XPlatformException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

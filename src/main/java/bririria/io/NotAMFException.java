package bririria.io;

/**
 * Thrown when a request does not hold an AMF message.
 */
public class NotAMFException extends Exception
{
    public NotAMFException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

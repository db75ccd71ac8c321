package bririria.util;

/**
 * Thrown when the gateway refuses to serve a request.
 */
public class RequestDeniedException extends Exception
{
    public RequestDeniedException(String message)
    {
        super(message);
    }
}

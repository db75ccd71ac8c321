package bririria.adapter;

/**
 * Thrown when no adapter supports the service that a request calls.
 */
public class NoSuchServiceException extends Exception
{
    public NoSuchServiceException(String message)
    {
        super(message);
    }
}

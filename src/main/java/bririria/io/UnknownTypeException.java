package bririria.io;

/**
 * Thrown when a value of an AMF type that the gateway does not read is met.
 */
public class UnknownTypeException extends Exception
{
    public UnknownTypeException(String message)
    {
        super(message);
    }
}

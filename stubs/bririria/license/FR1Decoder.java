/*
 * Stand-in for the maker's serial-number decoder, which is not here. It verifies no serial
 * number: every one is refused, so the gateway stays the evaluation edition.
 */
package bririria.license;

public class FR1Decoder
{
    public ProductInfo decode(String serialNumber) throws Exception
    {
        throw new Exception("serial numbers cannot be verified here");
    }
}

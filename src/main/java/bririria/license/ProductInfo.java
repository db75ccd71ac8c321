package bririria.license;

/**
 * What a serial number tells of the product: whether it is valid, and whether it only
 * extends the evaluation.
 */
public class ProductInfo
{
    private boolean valid;
    private boolean extension;

    public ProductInfo(boolean valid, boolean extension)
    {
        this.valid = valid;
        this.extension = extension;
    }

    public boolean isValid()
    {
        return valid;
    }

    public boolean isExtension()
    {
        return extension;
    }
}

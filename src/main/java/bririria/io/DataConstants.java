/*
 * DataOutput writes one of these as the leading byte of each value it serializes.
 */
package bririria.io;

/**
 * The AMF0 type markers.
 */
public interface DataConstants
{
    int NUMBER = 0;
    int BOOLEAN = 1;
    int STRING = 2;
    int OBJECT = 3;
    int NULL = 5;
    int ECMA_ARRAY = 8;
    int OBJECT_END = 9;
    int ARRAY = 10;
    int DATE = 11;
    int LONG_STRING = 12;
    int XML = 15;
    int TYPED_OBJECT = 16;
}

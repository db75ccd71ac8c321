/*
 * Checks JavaAdapter.convertArguments, which turns decoded AMF values into an argument array for
 * the given parameter types. It returns null if any value does not fit or if the counts differ.
 * Numbers convert to any numeric type, lists to arrays and collections, and null only to reference
 * types.
 */
package bririria.adapter.java;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class JavaAdapterTest
{
    /**
     * The string "cannot" stands for a null array so that assertEquals can compare it.
     */
    private static Object convert(Class type, Object value)
    {
        Object[] arguments = JavaAdapter.convertArguments(new Class[] { type }, Collections.singletonList(value));
        return arguments == null ? "cannot" : arguments[0];
    }

    @Test
    public void numbersGoToAnyNumericType()
    {
        // 7.9 gives 7: the fraction is dropped, not rounded.
        assertEquals(7, convert(int.class, 7.9));
        assertEquals(7L, convert(Long.class, 7.0));
        assertEquals((short) 7, convert(short.class, 7.0));
        assertEquals(1.5f, convert(float.class, 1.5));
        // The result equals BigDecimal("0.1"), not the exact binary value of the double 0.1.
        assertEquals(new BigDecimal("0.1"), convert(BigDecimal.class, 0.1));
        assertEquals(2.0, convert(Number.class, 2.0));
        assertEquals("cannot", convert(int.class, "7"));
        assertEquals("cannot", convert(String.class, 7.0));
    }

    @Test
    public void listsGoToArraysAndCollections()
    {
        List list = Arrays.asList(1.0, 2.0, 2.0);
        assertArrayEquals(new int[] { 1, 2, 2 }, (int[]) convert(int[].class, list));
        assertArrayEquals(new Double[] { 1.0, 2.0, 2.0 }, (Double[]) convert(Double[].class, list));
        assertEquals(list, convert(List.class, list));
        assertEquals(new HashSet(list), convert(Set.class, list));
        assertEquals("cannot", convert(String[].class, list));
        // A null element cannot become an int, so the whole conversion fails.
        assertEquals("cannot", convert(int[].class, Arrays.asList(1.0, null)));
    }

    @Test
    public void nullGoesToObjectsOnly()
    {
        assertNull(convert(String.class, null));
        assertEquals("cannot", convert(boolean.class, null));
        assertEquals('x', convert(char.class, "x"));
        assertEquals("cannot", convert(char.class, "xy"));
        assertEquals(true, convert(boolean.class, true));
        Date now = new Date();
        assertSame(now, convert(Date.class, now));
        assertEquals("cannot", convert(Map.class, "x"));
        // Two values for one parameter fail, because the counts must match.
        assertNull(JavaAdapter.convertArguments(new Class[] { int.class }, Arrays.asList(1.0, 2.0)));
    }
}

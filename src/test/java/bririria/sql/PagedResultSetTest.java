/*
 * Checks PagedResultSet over five generated rows with two as the second argument: the row count,
 * whether an ID is given, and which rows getRecords returns at the start, at the tail and past the
 * end.
 */
package bririria.sql;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import some.pkg.Calc;

public class PagedResultSetTest
{
    @Test
    public void pagesStopAtTheRowsBounds() throws Exception
    {
        PagedResultSet rows = new PagedResultSet(Calc.rows(5), 2);
        assertEquals(5, rows.getRowCount());
        assertNotNull(rows.getID());
        assertNull(new PagedResultSet(Calc.rows(1), 2, false).getID());

        // Start 0 still reports Cursor 1 and begins at row1.
        Map page = rows.getRecords(0, 2);
        assertEquals(1, page.get("Cursor"));
        assertEquals("row1", ((List) ((List) page.get("Page")).get(0)).get(1));
        assertEquals(2, ((List) page.get("Page")).size());

        // Asking for ten rows from 4 yields only rows 4 and 5, cut at the fifth row.
        page = rows.getRecords(4, 10);
        assertEquals(2, ((List) page.get("Page")).size());
        assertEquals("row5", ((List) ((List) page.get("Page")).get(1)).get(1));

        assertTrue(((List) rows.getRecords(6, 2).get("Page")).isEmpty());
    }
}

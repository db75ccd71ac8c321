/*
 * Provides the service methods the tests call, plus helpers that build in-memory result sets. rows
 * fills a CachedRowSet with count rows of an integer id and a name. paged and lost wrap those rows
 * in a PagedResultSet with two as the second argument, and lost fails on any later page.
 */
package some.pkg;

import bririria.sql.PagedResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/** A service class of the tests. */
public class Calc
{
    public double add(double a, double b)
    {
        return a + b;
    }

    public Object echo(Object value)
    {
        return value;
    }

    public static void fail(String why)
    {
        // The message carries the given reason after a fixed prefix.
        throw new IllegalStateException("failed because " + why);
    }

    /** rows (1, "row1") to (count, "row<count>") */
    public static ResultSet rows(int count) throws Exception
    {
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
        // The metadata is set before any insert so the row set has two columns, id as INTEGER and
        // name as VARCHAR.
        metaData.setColumnCount(2);
        metaData.setColumnName(1, "id");
        metaData.setColumnType(1, Types.INTEGER);
        metaData.setColumnName(2, "name");
        metaData.setColumnType(2, Types.VARCHAR);
        rows.setMetaData(metaData);
        for (int i = 1; i <= count; i++)
        {
            // Each row is filled on the insert row and committed by insertRow; count 3 gives (1,
            // row1), (2, row2), (3, row3).
            rows.moveToInsertRow();
            rows.updateInt(1, i);
            rows.updateString(2, "row" + i);
            rows.insertRow();
        }
        // Leaving the insert row and rewinding before the first row lets the reader start with
        // next().
        rows.moveToCurrentRow();
        rows.beforeFirst();
        return rows;
    }

    public PagedResultSet paged(int count) throws Exception
    {
        return new PagedResultSet(rows(count), 2);
    }

    /** pages of count rows whose database is gone once the first page is sent */
    public PagedResultSet lost(int count) throws Exception
    {
        return new PagedResultSet(rows(count), 2)
        {
            public Map getRecords(int startIndex, int pageSize) throws SQLException
            {
                // Starts 0 and 1 reach the real page, and any larger start throws.
                if (startIndex > 1)
                    throw new SQLException("the database is gone");
                return super.getRecords(startIndex, pageSize);
            }
        };
    }
}

package bririria.sql;

import java.sql.SQLException;
import java.util.Map;

/**
 * A result set that is sent a page at a time: the first page with the answer, the others
 * fetched through the PageableResultSet service under its ID.
 */
public interface PageableResultSet {
    public String getID();

    public String getServiceName();

    public int getRowCount();

    public int getInitialDownloadCount();

    public String[] getColumnNames() throws SQLException;

    /**
     * @return the rows from startIndex (1 is the first) under "Page", and startIndex under "Cursor"
     */
    public Map getRecords(int startIndex, int count) throws SQLException;
}

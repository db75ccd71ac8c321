/*
 * Wraps a JDBC ResultSet so it can be served one page at a time. Construction reads the column
 * count from the metadata and the row count by scrolling to the last row. getRecords returns one
 * page as a map holding a Vector of row Vectors under "Page" and the clamped start index under
 * "Cursor". Column names are read lazily and cached, and an id is generated unless the caller opts
 * out.
 */
package bririria.sql;

import bririria.util.UUIDUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PagedResultSet implements PageableResultSet {
    
    private ResultSet resultSet;

    private String[] colNames;

    private int pageSize = 50;

    private int colCount = 0;
    private int rowCount = 0;
    private String id = null;
    private String serviceName = null;

    /**
     * Passed as the flag to UUIDUtils.createUUID whenever an id is generated.
     */
    public static final boolean CF_BACKWARDS_COMPATIBLE_UUID = false;

    public static final String DEFAULT_PAGING_SERVICE_NAME = "PageableResultSet";

    public PagedResultSet(ResultSet resultSet, int pageSize) throws SQLException {
        this.serviceName = DEFAULT_PAGING_SERVICE_NAME;
        this.resultSet = resultSet;
        this.pageSize = pageSize;
        id = UUIDUtils.createUUID(CF_BACKWARDS_COMPATIBLE_UUID);
        init();
    }

    /**
     * With createId false the id stays null, so getID returns null.
     */
    public PagedResultSet(ResultSet resultSet, int pageSize, boolean createId) throws SQLException {
        this.serviceName = DEFAULT_PAGING_SERVICE_NAME;
        this.resultSet = resultSet;
        this.pageSize = pageSize;
        if(createId){
            this.id = UUIDUtils.createUUID(CF_BACKWARDS_COMPATIBLE_UUID);
        }
        init();
    }

    /**
     * A null result set leaves colCount and rowCount at zero and colNames empty, so getColumnNames
     * returns an empty array without touching the result set.
     */
    private void init(){
        if(resultSet != null){
            this.initColumns();
            this.initRecords();
        }else{
            this.colNames = new String[0];
        }
    }

    private synchronized void initColumns() {
        try {
            ResultSetMetaData rsmd = resultSet.getMetaData();
            if(rsmd != null) {
                colCount = rsmd.getColumnCount();
            }
        }
        catch (SQLException e) {
            // A failed metadata read leaves zero, which makes getRecords and getColumnNames try
            // again later.
            colCount = 0;
        }
    }

    private synchronized void initRecords() {
        if (resultSet != null) {
            try {
                // getRow returns 0 when no row is current. The position is restored after
                // counting: on row 3 of 10, last() gives rowCount 10 and absolute(3) returns to
                // row 3. On an empty set last() is false and rowCount stays 0.
                int currentIndex = resultSet.getRow();
                if (resultSet.last()) {
                    rowCount = resultSet.getRow();
                }
                if (currentIndex > 0) {
                    resultSet.absolute(currentIndex);
                } else {
                    resultSet.beforeFirst();
                }
            } catch (SQLException e) {
                // the ResultSet cannot be scrolled; fall back to the first row
                try {
                    resultSet.first();
                }catch (SQLException ex) {}
            }
        }
    }

    public String[] getColumnNames() throws  SQLException {
        // The array is cached after the first call, including the empty array produced when the
        // metadata cannot be read.
        if(colNames == null){
            try {
                if(colCount == 0){
                    this.initColumns();
                }
                colNames = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    colNames[i] = resultSet.getMetaData().getColumnName(i + 1);
                }
            } catch(SQLException e) {
                colNames = new String[0];
            }
        }
        return colNames;
    }

    public synchronized Map getRecords(int startIndex, int count) throws SQLException {
        Vector aRecords = new Vector();
        if(colCount == 0){
            this.initColumns();
        }

        try {
            // Rows are 1-based: startIndex 0 with count 2 on five rows is clamped to 1, returns
            // rows 1 and 2, and reports Cursor 1. absolute returns false past the last row, which
            // gives an empty page.
            if (startIndex < 1) {
                startIndex = 1;
            }
            if (resultSet.absolute(startIndex)) {
                for (int i = 0; i < count; i++) {
                    boolean hasNext = true;
                    Vector row = new Vector(colCount);

                    if (colCount > 0) {
                        for (int j = 1; j <= colCount; j++) {
                            row.add(resultSet.getObject(j));
                        }
                    }else{
                        try {// column count unknown: read until a null value or an error
                            // At most 50 columns are read, and a null value ends the row, so any
                            // columns after a null cell are dropped.
                            for (int j = 1 ; j <= 50 ; j++) {
                                Object o = resultSet.getObject(j);
                                if (o != null) {
                                    row.add(o);
                                } else {
                                    break;
                                }
                            }
                        } catch (SQLException e) {}
                    }
                    aRecords.add(row);

                    // Moving past the last row ends the loop, so a page may hold fewer than count
                    // rows.
                    hasNext = resultSet.next();
                    if (!hasNext) {
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            throw e;
        }
        Map result = new HashMap(2);
        result.put("Page", aRecords);
        result.put("Cursor", new Integer(startIndex));

        return result;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getInitialDownloadCount() {
        return pageSize;
    }

    public String getID() {
        return id;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServicename(String serviceName) {
        this.serviceName = serviceName;
    }
}

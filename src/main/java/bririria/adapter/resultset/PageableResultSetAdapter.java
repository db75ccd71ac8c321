package bririria.adapter.resultset;

import bririria.action.ActionContext;
import bririria.action.ServiceMetadata;
import bririria.adapter.ServiceAdapter;
import bririria.sql.PageableResultSet;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * PageableResultSet adapter implementation.  This adapter is used to make
 * calls to get paged records from the server side DB cache.
 * 
 */

public class PageableResultSetAdapter extends ServiceAdapter
{

    /**
     * Constructor
     */
    public PageableResultSetAdapter()
    {
        name    =   "ResultSet Adapter";
    }

    /**
     * 
     * @param actionContext ActionContext
     * @param source String
     * @param operation String
     * @param data List
     * @return Object
     * @throws Throwable
     */
    public Object invokeFunction(ActionContext actionContext, String source, String operation, List data) throws Throwable
    {
        HttpServletRequest req = actionContext.getHttpRequest();

        Object result = null;
        try {
            if(req!=null){
                HttpSession session = req.getSession(true);
                result = resolveMethod(session, operation, data);
            }
        } catch (Throwable t) {
            throw t;
        }

        return (result);
    }

    /**
     * 
     * @param actionContext ActionContext
     * @param serviceName String
     * @param functionName String
     * @param parameters List
     * @return boolean
     */
    public boolean supportsService(ActionContext actionContext, String serviceName, String functionName, List parameters)
    {

        if(serviceName.equalsIgnoreCase("PageableResultSet"))
            return true;
        else
            return false;

    }

    /**
     * 
     * @param session HttpSession
     * @param operation String
     * @param data List
     * @throws IllegalStateException
     * @throws SQLException
     * @return Object
     */
    private Object resolveMethod(HttpSession session, String operation, List data) throws IllegalStateException, SQLException
    {

        Object result = null;

        try
        {
            if(operation.equalsIgnoreCase("getRecords") && data.size() == 3 && data.get(0) instanceof String && data.get(1) instanceof Number && data.get(2) instanceof Number){
                String id = (String) data.get(0);
                int nStartIndex = ((Number) data.get(1)).intValue();
                int nCount = ((Number) data.get(2)).intValue();
                result = getRecords(session, id, nStartIndex, nCount);
            }else if(operation.equalsIgnoreCase("release") && data.size() == 1 && data.get(0) instanceof String){
                String id = (String) data.get(0);
                release(session, id);
            }

        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
        catch (IllegalStateException ise)
        {
            throw ise;
        }

        return result;

    }

    public ServiceMetadata describeService(ActionContext actionContext, String service)
    {
        return (null);

    }

    /**
     * getRecords
     *
     * @param session HttpSession
     * @param id String
     * @param nStartIndex int
     * @param nCount int
     * @throws IllegalStateException
     * @throws SQLException
     * @return Map
     */
    public Map getRecords(HttpSession session, String id, int nStartIndex, int nCount) throws IllegalStateException, SQLException{
        Map page = null;
        if(session != null){
            try {
                Object oResultSet = session.getAttribute(id);
                if(oResultSet != null && oResultSet instanceof PageableResultSet){
                    PageableResultSet rs = (PageableResultSet) oResultSet;
                    page = rs.getRecords(nStartIndex, nCount);
                }
            }
            catch (SQLException sqle)
            {
                throw sqle;
            }
            catch (IllegalStateException ise)
            {
                throw ise;
            }
        }

        return page;
    }

    /**
     * release
     *
     * @param session HttpSession
     * @param id String
     * @throws IllegalStateException
     */
    public void release(HttpSession session, String id) throws IllegalStateException{
        if(session != null){
            try {
                if(session.getAttribute(id) instanceof PageableResultSet){
                    session.removeAttribute(id);
                }
            } catch(IllegalStateException ise) {
                throw ise;
            }
        }
    }
}

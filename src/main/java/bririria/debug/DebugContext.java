package bririria.debug;

import bririria.GatewayConstants;
import bririria.action.ActionContext;
import bririria.action.message.ActionMessage;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;
import bririria.io.ErrorObject;
import bririria.sql.PageableResultSet;
import bririria.sql.PagedResultSet;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks option flags and keep track of what is being debugged.
 *
 * Strategy
 *
 * retrieve debug header(s) and any event flags.
 * if debug is not set, exit quickly
 * treat AMS call (return pagedrecordset) as not debugged
 * unless rs options are set
 *
 * add debugevents to the message last so it's hold onto stuff
 */
public class DebugContext implements DebugConstants, GatewayConstants
{

    /** debug on or off */
    private boolean m_Debug                = false;

    /** Debug for this Method Call */
    private boolean m_DebugThisCall        = true;

    /** config */
    private DebugConfig m_Config            = null;

    /** max event count */
    private int m_MaxEvents              = 0;

    /** event counter */
    private int m_EventCount             = 0;

    /** max array size counter */
    private int m_MaxArray               = 0;

    /** service name */
    private String m_ResponseURI           = null;

    /** the current context */
    private ActionContext m_Context         = null;

    /** array of debug events for the current method call */
    private ArrayList m_Events                 = null;

    /** array of method events */
    private ArrayList m_Bodies                 = null;

    /** keep track of the objects cleaned */
    private HashMap m_CleanReferences       = null;

    class NumberedEntry{

        private int m_Number;
        private Object m_Object;

        public NumberedEntry(int number, Object obj){
            m_Number = number;
            m_Object = obj;
        }

        public int getNumber(){return m_Number; }
        public Object getObject(){ return m_Object; }

    }

    /**
     * Constructor
     *
     */
    public DebugContext()
    {}

    /**
     * start the request
     * wrap around the Action Context
     *
     * @param actionContext ActionContext
     */
    public void startRequest( ActionContext actionContext )
    {
        // check for existance of header

        ActionMessage inputMessage = actionContext.getRequestMessage();
        MessageHeader debugHeader = getDebugHeader( inputMessage );

        if( debugHeader != null )
        {

            m_Context = actionContext;
            initDebug( debugHeader );
            checkForRecordSetBodies( inputMessage );

            if( m_Debug )
            {
                // stub event with info about headers

                if(m_Config.showHttpHeaders())
                    addEvent( new HttpRequestHeaderEvent(m_Context.getHttpRequest()) );

                if(m_Config.showAmfHeaders())
                    addEvent( new AmfRequestHeaderEvent(inputMessage) );

            }
        }

    }

    /**
     * start a method call
     *
     */
    public void startMethodCall()
    {

        if( m_Debug )
        {

            MessageBody inputCallBody = m_Context.getRequestMessageBody();

            if( showCallEvents( inputCallBody ) )
            {

                if(m_Config.showAmf())
                    addEvent( new AmfMethodCallEvent(inputCallBody) );

                    m_ResponseURI = inputCallBody.getResponseURI();
            }

        }
    }

    /**
     * end the method call, add the method events to the message
     *
     */
    public void endMethodCall()
    {

        if( m_Debug )
        {

            MessageBody outputCallBody = m_Context.getResponseMessageBody();

            if(outputCallBody.getData() instanceof ErrorObject){

                //if an error occured -- add detailed fault info to logs

                if(m_Config.showError())
                    addEvent( new AmfMethodStatusEvent(outputCallBody) );

                addMethodEvents();

            } else {

                if( showCallEvents( null ) )
                {

                    if(m_Config.showAmf())
                         addEvent( new AmfMethodResponseCallEvent(outputCallBody) );

                    addMethodEvents();
                }
             }
        }
    }

    /**
     * End the entire request, add full events and cleanup
     *
     */
    public void endRequest()
    {

        if( m_Debug )
        {

            if(m_Config.showAmfHeaders())
                addEvent( new AmfResponseHeaderEvent((m_Context.getResponseMessage())) );

           addEventsToMessage();
           m_Context = null;

        }
    }

    /**
     * trace output
     *
     * @param debugInfo Object
     */
    public void trace( Object debugInfo )
    {

        if( m_Debug && m_Config.showTrace() )
            addEvent( new TraceEvent(debugInfo) );

    }

        /**
     * @return if debug is on or not
     */
    public boolean getShowDebug()
    {

        return m_Debug;

    }

    /**
     * @param flag String
     * @return boolean the gateway operates differently depending on what debugging options are set
     */
    public boolean getShowDebugFlag( String flag )
    {

        if( m_Debug )
            return (m_Config.show(flag) );
        else
            return false;

    }

    /**
     * post already created DebugEvents to show
     * events that don't fit other debugging patterns
     *
     * @param event DebugEvent
     */
    public void addEventRaw( DebugEvent event )
    {

        if( m_Debug )
            addEvent( event );

    }

    /**
     * debugging check on CFDebug
     */
    public void informColdFusionDebugDisabled()
    {

        if( m_Debug && m_Config.show("coldfusion") )
            addEvent( new DebugInformation("CF_DEBUG_DISABLED"));

    }

    /**
     * debug error
     *
     * @param errorID String
     */
    public void error( String errorID )
    {

        if( m_Debug && m_Config.showError() )
            addEvent( new DebugError(errorID) );
    }

     /**
     * debug error
     *
     * @param object Object
     */
    public void error( Object object )
    {
        if( m_Debug && m_Config.showError() )
            addEvent( new DebugError(object) );

    }

    /**
     * debug error with generic info object
     *
     * @param object Object
     * @param errorID String
     */
    public void error( Object object, String errorID )
    {

        if( m_Debug && m_Config.showError() )
            addEvent( new DebugError(object, errorID));

    }

    /**
     * Get max array size we should cleanup
     *
     * @return int
     */
    public int getMaxArray()
    {
        return m_MaxArray;
    }

    /**
     * Get max number of events we should record
     *
     * @return int
     */
    public int getMaxEvents()
    {
        return m_MaxEvents;
    }

    /**
     * Read the header and initialize everything
     *
     * @param header MessageHeader
     */
    private void initDebug( MessageHeader header )
    {
        m_Events                = new ArrayList();
        m_Bodies                = new ArrayList();
        m_CleanReferences       = new HashMap();
        m_Config                = new DebugConfig();

        //options are being specified
        if( header.getData() instanceof HashMap )
        {

            m_Config.read( (HashMap)header.getData() );
            m_Debug = m_Config.show( "" );
            m_MaxEvents = m_Config.getMaxEvents();

            m_MaxArray  = m_Config.getMaxArray();
            m_EventCount = 0;

        } else {

            error( "INVALID_HEADER" );
        }

    }

    /**
     * Test to see if we should show this call
     *
     * @param inputCallBody MessageBody
     * @return boolean
     */
    private boolean showCallEvents( MessageBody inputCallBody )
    {

        if( inputCallBody != null )
        {
            boolean isRS = isRecordSetCall( inputCallBody );
            return (m_DebugThisCall = ( !isRS || ( isRS && m_Config.showRecordset() )));
        } else {
            return m_DebugThisCall;
        }

    }

    /**
     * check bodies for presence of all recordset calls.
     *
     * @param inputMessage ActionMessage
     */
    private void checkForRecordSetBodies( ActionMessage inputMessage )
    {

        boolean onlyRecordSetBodies = true;

        for( int i = 0; i < inputMessage.getBodyCount(); i++ )
            onlyRecordSetBodies &= isRecordSetCall( inputMessage.getBody(i) );

        if( onlyRecordSetBodies && !m_Config.showRecordset() )
            m_Debug = false;

    }

    /**
     *
     * @param body MessageBody
     * @return boolean
     */
    private boolean isRecordSetCall( MessageBody body )
    {

        return body.getTargetURI().lastIndexOf("PageableResultSet") != -1;

    }

    /**
     * get debug header
     *
     * @param inputMessage ActionMessage
     * @return MessageHeader
     */
    private MessageHeader getDebugHeader( ActionMessage inputMessage )
    {

        ArrayList headers = inputMessage.getHeaders();

        if( headers != null && !headers.isEmpty() )
        {

            for( int i = 0; i < headers.size(); i++ )
            {

                MessageHeader header = (MessageHeader)headers.get(i);

                if( header != null && (header.getName().compareTo( "amf_server_debug" ) == 0) )
                    return header;

            }

            return null;

        } else {

            return null;
        }

    }

    /**
     * when a body completes, add a call to the mesage returned
     */
    private void addMethodEvents()
    {

        //if there are events to trace for this call

        if( !m_Events.isEmpty())
        {

            ArrayList callparams = new ArrayList();
            callparams.add(m_Events);

            m_Bodies.add(new NumberedEntry(m_Context.getMessageNumber(),new MessageBody( m_ResponseURI + "/onDebugEvents", "", callparams )));
            m_Events = new ArrayList();

        }

    }

    /**
     * add the events, inserting as methodcalls
     */
    private void addEventsToMessage()
    {

        addMethodEvents();

        if( !m_Bodies.isEmpty() )
        {
            try {

                ActionMessage message = m_Context.getResponseMessage();

                for( int i = 0; i < m_Bodies.size(); i++ )
                {
                    NumberedEntry entry = ((NumberedEntry)m_Bodies.get(i));
                    message.insertBody(entry.getNumber() + i, (MessageBody)entry.getObject());

                }
            }
            catch ( Throwable t )
            {
                m_Bodies = null;
                return ;
            }

            m_Bodies = null;

        }

    }

    /**
     * add the event info to the context
     *
     * @param event DebugEvent
     */
    private void addEvent( DebugEvent event )
    {

        m_EventCount++;

        if( m_EventCount < getMaxEvents() + 1 )
        {
            m_Events.add( cleanObject( event ) );

        } else if( m_EventCount == getMaxEvents() + 1 ) //ensure that this is at end of list
        {

            m_Events.add( new DebugInformation("OVER_EVENT_LIMIT") );
        }

    }

    /**
     * Clean up objects stored as debug events and convert to debug template
     * representations of results
     *
     * @param obj Object
     * @return Object
     */
    private Object cleanObject( Object obj )
    {
        Object newobj = obj;

        if(obj != null)
        {
            if(m_CleanReferences.containsKey(obj))
            {
                newobj = m_CleanReferences.get(obj);
            } else {

                try {
                    if(obj.getClass().isArray())
                    {
                        if(obj.getClass().getComponentType().isPrimitive())
                        {
                            newobj = cleanPrimitiveArray( obj );
                        } else {
                            newobj = cleanObjectArray((Object[])obj);
                        }

                    } else if( obj instanceof PageableResultSet || obj instanceof java.sql.ResultSet )
                    {
                        newobj = cleanResultSet( obj );
                    } else if( obj instanceof bririria.io.ASObject || obj instanceof Map )
                    {
                        newobj = cleanMap( (Map) obj );
                    } else if( obj instanceof java.util.Collection )
                    {
                        newobj = cleanCollection((Collection)obj);
                    } else if( obj instanceof java.util.Dictionary )
                    {
                        newobj = cleanDictionary( (Dictionary) obj );
                    }
                }
                catch(Throwable t )
                {
                    Map m = new HashMap();
                    m.put("ERROR_CLEANING_OBJECT", t);
                    newobj = m;

                }

                if( newobj != obj )
                    m_CleanReferences.put( obj, newobj );
            }
        }

        return newobj;
    }


    /**
     * cleanup primitive arrays
     *
     * @param values Object
     * @return Object
     */
    private Object cleanPrimitiveArray( Object values )
    {

        //check on the size of the array, to see if we need to cutoff
        if( Array.getLength( values ) > getMaxArray() )
        {

            ArrayList arnew = new ArrayList();

            for( int i = 0; i < getMaxArray(); i++ )
                arnew.add(Array.get(values,i));

            arnew.add( "OVER_ARRAY_LIMIT" );
            return arnew;
        }

        return values;
    }

    /**
     * cleanup object arrays
     *
     * @param values Object[]
     * @return Object
     */
    private Object cleanObjectArray( Object[] values )
    {
        ArrayList arnew = new ArrayList();

        int i = 0;
        for( i = 0; i < values.length; i++ )
        {
            if(i < getMaxArray())
            {
                arnew.add(cleanObject(values[i]));
            } else {
                break;
            }
        }

        if(i < values.length)
        {
            arnew.add( "OVER_ARRAY_LIMIT" );
        }

        return arnew;
    }

    private Object cleanResultSet( Object obj ) throws Throwable
    {
        Map serverInfo = new HashMap();
        PageableResultSet prs = null;
        if(obj instanceof PageableResultSet){

            prs = (PageableResultSet) obj;
            serverInfo.put("id",prs.getID());

        }else{
            ResultSet resultSet = (ResultSet) obj;
            prs = new PagedResultSet(resultSet, Integer.MAX_VALUE);
            serverInfo.put("id",null);
        }

        int nMax = prs.getInitialDownloadCount();

        //check to see if initial download count falls over max array
        if( nMax > getMaxArray() ) nMax = getMaxArray() + 1;

        Map pageInfo = (Map)cleanMap( prs.getRecords(1, nMax) );

        serverInfo.put("totalCount",new Double(prs.getRowCount()));
        serverInfo.put("initialData",pageInfo.get("Page"));
        serverInfo.put("cursor",pageInfo.get("Cursor"));
        serverInfo.put("serviceName",prs.getServiceName());
        serverInfo.put("columnNames",prs.getColumnNames());
        serverInfo.put("version",new Double(1));

        Map result = new HashMap();
        result.put("serverInfo", serverInfo);

        return result;
    }


    /**
     * cleanup and convert to internal debugging formats for generic collections
     *
     * @param c Collection
     * @return Object
     */
    private Object cleanCollection( Collection c )
    {

        ArrayList arnew = new ArrayList();
        Iterator it = c.iterator();

        int i = 0;
        for( i = 0; it.hasNext(); i++ )
        {
            if(i < getMaxArray())
            {
                arnew.add(cleanObject(it.next()));
            } else {
                break;
            }
        }

        if(it.hasNext())
        {
            arnew.add( "OVER_ARRAY_LIMIT" );
        }


        return arnew;
    }

    /**
     * cleanup and convert to internal debugging formats for generic maps type collections
     *
     * @param m Map
     * @return Object
     */
    private Object cleanMap( Map m )
    {

        Map newmap = new HashMap();
        Iterator it = m.keySet().iterator();

        while( it.hasNext() )
        {

            Object key = it.next();
            newmap.put( key, cleanObject( m.get(key) ) );

        }

        return newmap;

    }

    /**
     * cleanup and convert to internal debugging formats for generic dictionaries
     *
     * @param d Dictionary
     * @return Object
     */
    private Object cleanDictionary( Dictionary d )
    {
        Map newdic = new HashMap();
        Enumeration keys = d.keys();

        while( keys.hasMoreElements() )
        {
            Object key = keys.nextElement();
            newdic.put( key, cleanObject( d.get(key) ) );

        }

        return newdic;
    }

}

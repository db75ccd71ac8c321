package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.message.MessageBody;
import bririria.action.message.MessageHeader;
import bririria.adapter.NoSuchServiceException;
import bririria.adapter.ServiceAdapter;
import bririria.adapter.coldfusion.CFCAdapter;
import bririria.adapter.coldfusion.CFSSASAdapter;
import bririria.adapter.coldfusion.CFWSAdapter;
import bririria.adapter.coldfusion.ColdFusionAdapter;
import bririria.adapter.java.EJBAdapter;
import bririria.adapter.java.JMXAdapter;
import bririria.adapter.java.JavaAdapter;
import bririria.adapter.java.JavaBeanAdapter;
import bririria.adapter.java.SSASAdapter;
import bririria.adapter.java.ServletAdapter;
import bririria.adapter.resultset.PageableResultSetAdapter;
import bririria.io.ErrorObject;
import bririria.sql.PageableResultSet;
import bririria.util.RB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

/**
 * AdapterFilter ends the filter chain. It traverses the collection of
 * ServiceAdapters (configured according to the value of the
 * gateway.ServerPlatform setting) and invokes the specified method on the
 * first adapter that claims to support the requested service.
 */

public class AdapterFilter extends GatewayFilter {
	/**
	 * the services that Flash remoting can invoke, chosen according to the
	 * server platform (since not all services exist on the same platform.)
	 */
	private List serviceAdapters; // a list of ServiceAdapters

	private Map serviceCache = new HashMap();

	public AdapterFilter(Gateway g, ServletConfig servletConfig) {
		super(g);
		createAdapters(servletConfig);
	}

	private boolean checkDisableJavaFlag(ServletConfig servletConfig) {
		boolean javaAllowed = true;
		String disableParam = servletConfig.getInitParameter("DISABLE_JAVA_ADAPTERS");
		// Try to get from the context if not found in the servlet
		if (disableParam == null)
			disableParam = servletConfig.getServletContext().getInitParameter(
					"DISABLE_JAVA_ADAPTERS");
		if (disableParam != null && disableParam.trim().toLowerCase().equals("true"))
			javaAllowed = false;
		return javaAllowed;
	}

	private boolean checkDisableCFWSFlag(ServletConfig servletConfig) {
		boolean cfwsAllowed = true;
		String disableParam = servletConfig.getInitParameter("DISABLE_CFWS_ADAPTERS");
		// Try to get from the context if not found in the servlet
		if (disableParam == null)
			disableParam = servletConfig.getServletContext().getInitParameter(
					"DISABLE_CFWS_ADAPTERS");
		if (disableParam != null && disableParam.trim().toLowerCase().equals("true"))
			cfwsAllowed = false;
		return cfwsAllowed;
	}

	/**
	 * create an appropriate list of ServiceAdapters for this server platform.
	 */
	private void createAdapters(ServletConfig servletConfig) {
		serviceAdapters = new ArrayList();

		String serverPlatform = gateway.getServerPlatform();

		// Do we allow services that allow java service adapters
		boolean javaAllowed = checkDisableJavaFlag(servletConfig);
		// Do we allow services that allow CFWS service adapters
		boolean cfwsAllowed = checkDisableCFWSFlag(servletConfig);

		// add the PageableResultSetAdapter.
		serviceAdapters.add(new PageableResultSetAdapter());

		// add the rest
		if (serverPlatform.equals("ColdFusion")) {
			addCFAdapters(cfwsAllowed);
		} else if (serverPlatform.equals("ColdFusion on J2EE")) {
			addCFJ2EEAdapters(javaAllowed, cfwsAllowed);
		} else if (serverPlatform.equals("JRun")) {
			addJRunAdapters();
		} else if (serverPlatform.equals("iPlanet")) {
			addJavaAdapters(false, true);
		} else if (serverPlatform.equals("Iliad")) {
			addIliadAdapters();
		} else {
			addJavaAdapters(true, true);
		}

		// set the gateway for each adapter
		Iterator iter = serviceAdapters.iterator();
		while (iter.hasNext()) {
			ServiceAdapter adapter = (ServiceAdapter) iter.next();
			adapter.setGateway(gateway);
		}
	}

	private void addCFAdapters(boolean allowCFWS) {
		serviceAdapters.add(new ColdFusionAdapter()); // ColdFusion pages
		serviceAdapters.add(new CFCAdapter()); // CFC methods
		serviceAdapters.add(new CFSSASAdapter());
		if (allowCFWS)
			serviceAdapters.add(new CFWSAdapter()); // CFWS
	}

	private void addCFJ2EEAdapters(boolean allowJava, boolean allowCFWS) {
		serviceAdapters.add(new ColdFusionAdapter()); // ColdFusion pages
		serviceAdapters.add(new CFCAdapter()); // CFC methods
		serviceAdapters.add(new CFSSASAdapter());
		if (allowJava)
			addJavaAdapters(true, true);
		if (allowCFWS)
			serviceAdapters.add(new CFWSAdapter()); // CFWS		
	}

	private void addIliadAdapters() {
		addJavaAdapters(true, true);
		serviceAdapters.add(new CFCAdapter()); // CFC methods
		serviceAdapters.add(new JMXAdapter()); // JMX/MBeans
		serviceAdapters.add(new SSASAdapter());
	}

	private void addJRunAdapters() {
		addJavaAdapters(true, true);
		serviceAdapters.add(new JMXAdapter()); // JMX/MBeans
		serviceAdapters.add(new SSASAdapter());
	}

	/**
	 * addJavaAdapters is reused by all of the platform-specific adapter
	 * adaptation methods.
	 */
	private void addJavaAdapters(boolean allowEJB, boolean allowServlet) {
		serviceAdapters.add(new JavaBeanAdapter());
		serviceAdapters.add(new JavaAdapter());
		try {
			if (allowEJB) {
				Class.forName("javax.ejb.EJBHome");
				serviceAdapters.add(new EJBAdapter()); // EJB components
			}
		} catch (Throwable t) {
			// just ignore, we are fine
		}

		if (allowServlet)
			serviceAdapters.add(new ServletAdapter());
	}

	/**
	 * invoke always writes the reply method and result into the response
	 * MessageBody: "/onResult" on success, "/onStatus" on any failure, where
	 * the result is an ErrorObject.
	 */
	public ActionContext invoke(ActionContext context) throws Throwable {
		MessageBody requestMessageBody = context.getRequestMessageBody();
		Object result = null;

		// make the responseURI default to onStatus in case of error
		String replyMethodName = "/onStatus";

		String targetURI = requestMessageBody.getTargetURI();
		// got a service name; break it out of the targetURI for lookup
		int dotIndex = targetURI.lastIndexOf(".");
		String serviceName = dotIndex < 0 ? targetURI : targetURI.substring(0, dotIndex);

		String functionName = null;
		if (targetURI.length() > (dotIndex)) {
			functionName = targetURI.substring(dotIndex + 1);
		}

		Object messageData = requestMessageBody.getData();

		// We aren't always passed a List of parameters, so we turn the arguments into one just in case.
		List parameters = null;
		if (messageData == null) {
			parameters = new ArrayList();
		} else if (!(messageData instanceof List)) {
			parameters = new ArrayList();
			parameters.add(messageData);
		} else {
			parameters = (List) requestMessageBody.getData();
		}

		// Execute the service
		try {
			try {
				ServiceAdapter adapter = null;
				if (isDescribeRequest(context)) {
					adapter = locateAdapter(context, serviceName, null, null);
				} else {
					adapter = locateAdapter(context, serviceName, functionName, parameters);
				}

				if (adapter == null) {
					throw new NoSuchServiceException(RB.getString(AdapterFilter.class, "AdapterFilter.noSuchService",
							serviceName));
				}

				context.setAdapterName(adapter.getName());

				if (isDescribeRequest(context)) {
					result = adapter.describeService(context, serviceName);
				} else {
					result = adapter.invokeFunction(context, serviceName, functionName, parameters);
					if (result instanceof PageableResultSet && ((PageableResultSet) result).getID() != null)
						context.getHttpRequest().getSession(true).setAttribute(((PageableResultSet) result).getID(), result);
				}

				// reachable only in the case of success.
				replyMethodName = "/onResult";
			} catch (Throwable serviceException) {
				result = new ErrorObject(RB.getString(AdapterFilter.class, "AdapterFilter.serviceException",
						serviceException.getMessage()), serviceException);
				context.setStatus(1); // error status
			}
		} finally {
			MessageBody responseBody = context.getResponseMessageBody();
			responseBody.setReplyMethod(replyMethodName);
			responseBody.setData(result);
		}

		return context;
	}

	private ServiceAdapter locateAdapter(ActionContext context, String serviceName, String functionName, List parameters)
			throws Exception {

		// Try to locate an adapter that can handle the specified invocation
		// Each adapter can cache invocations to support complex rules around
		// method overloading (including property setter and getter conditions)

		// If an adapter is found to support this invocation it will be cached
		// for this specific invocation and requests for this invocation
		// will be shortcut to using this adapter.

		ServiceAdapter adapter = null;
		String cacheKey = ServiceAdapter.createInvocationKey(serviceName, functionName, parameters);

		// Check to see if we have an adapter to handle this cache for this
		// invocation
		if (serviceCache.containsKey(cacheKey))
			adapter = (ServiceAdapter) serviceCache.get(cacheKey);

		// No adapter could be found for this specific invocation. Try to find
		// one.
		if (adapter == null) {
			Iterator iter = serviceAdapters.iterator();
			while (iter.hasNext()) {
				ServiceAdapter nextAdapter = (ServiceAdapter) iter.next();
				if (nextAdapter.supportsService(context, serviceName, functionName, parameters)) {
					adapter = nextAdapter;
					serviceCache.put(cacheKey, adapter);
					break;
			    }
			}
		}
		return adapter;
	}

	private boolean isDescribeRequest(ActionContext context) {
		boolean isDescribe = false;
		Iterator iter = context.getRequestMessage().getHeaders().iterator();
		while (iter.hasNext()) {
			MessageHeader header = (MessageHeader) iter.next();
			if (header.getName().equals("DescribeService")) {
				isDescribe = true;
				break;
			}
		}
		return isDescribe;
	}
}

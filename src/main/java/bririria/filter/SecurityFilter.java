/*
 * Authenticates a request from a "Credentials" header before passing the context down the chain,
 * then, on non-ColdFusion platforms, tells the client how to carry its session in the URL. The
 * constructor picks a LoginCommand by reflection from the gateway's server platform, and invoke
 * hands the header's userid and password to it. Authentication failures are ignored on the two
 * ColdFusion platforms and otherwise rethrown as an Exception with an RB message, which stops the
 * chain. After next.invoke returns, the request URL is passed through response.encodeURL and any
 * new ";jsessionid" suffix is sent back in an AppendToGatewayUrl header.
 */
package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.action.message.MessageHeader;
import bririria.security.LoginCommand;
import bririria.util.RB;

import java.util.Iterator;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class SecurityFilter extends GatewayFilter {

	/**
	 * Stays null on platforms without a login command and when class loading in initLoginCommand
	 * throws, since that exception is discarded.
	 */
	private LoginCommand loginCommand;

	public SecurityFilter(Gateway g, ServletConfig servletConfig) {
		super(g);
		initLoginCommand(servletConfig);
	}

	public ActionContext invoke(ActionContext context) throws Throwable {

		String serverPlatform = gateway.getServerPlatform();

		// If a Credentials header exists, pass in the credentials
		// assume success if no error received.
		Iterator iter = context.getRequestMessage().getHeaders().iterator();
		while (iter.hasNext()) {
			MessageHeader header = (MessageHeader) iter.next();
			if (header.getName().equals("Credentials")) {
				Map loginInfo = (Map) header.getData();
				// The header data must be a Map holding "userid" and "password"; a missing key
				// throws here, outside the try, so it gets none of the messages below.
				String username = loginInfo.get("userid").toString();
				String password = loginInfo.get("password").toString();

				try {
					localAuthentication(username, password, context.getServlet(), context.getHttpRequest(), context
							.getHttpResponse());
				} catch (Exception se) {
					if (serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE")) {
						// we default to whatever CF will do.
					} else if (se instanceof InstanceNotFoundException) {
						throw new Exception(RB.getString(this, "SecurityFilter.noSecurityManagerFound"));
					} else if (se instanceof NullPointerException) {
						// A null loginCommand surfaces here as a NullPointerException from
						// localAuthentication, for example on a platform other than JRun, Iliad or
						// ColdFusion.
						throw new Exception(RB.getString(this, "SecurityFilter.noSecurityOnPlatform"));
					} else {
						throw new Exception(RB.getString(this, "SecurityFilter.authFailed", username));
					}
				}
				// Only the first Credentials header is used.
				break;
			}
		}
		// Reached only after authentication succeeded, no Credentials header was sent, or the
		// failure was ignored on ColdFusion.
		context = next.invoke(context);

		if (!(serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE"))) {
			try {
				// This session-passing code is skipped on the ColdFusion
				// platforms.
				HttpServletRequest request = context.getHttpRequest();
				HttpServletResponse response = context.getHttpResponse();

				// Fix SessionIds in URLs for cookie disabled clients
				StringBuffer reqURL = HttpUtils.getRequestURL(request);
				if (reqURL != null) {
					if (request.getQueryString() != null) {
						reqURL.append("?").append(request.getQueryString());
					}
					String oldFullURL = reqURL.toString().trim();
					String encFullURL = response.encodeURL(oldFullURL).trim();
					String sessionSuffix = null;
					// Example: ".../gateway" encoded as ".../gateway;jsessionid=ABC" gives pos at
					// the semicolon and suffix ";jsessionid=ABC"; pos > 0 skips a match at index
					// 0.
					int pos = encFullURL.toLowerCase().indexOf(";jsessionid");
					if (pos > 0)
						sessionSuffix = encFullURL.substring(pos);
					if (sessionSuffix != null) {
						// The suffix is sent only if the client's URL lacks it and no earlier
						// filter already added the header.
						if (oldFullURL.indexOf(sessionSuffix) < 0
								&& context.getResponseMessage().getHeader("AppendToGatewayUrl") == null) {
							context.getResponseMessage().addHeader(
									new MessageHeader("AppendToGatewayUrl", false, sessionSuffix));
						}
					}

				}
			} catch (Throwable t) {
				// no sessions today!
			}
		}

		return context;
	}

	/**
	 * validate a set of username/password credentials through the configured
	 * login command.
	 */
	private void localAuthentication(String username, String password, HttpServlet servlet, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		loginCommand.localAuthentication(username, password, servlet, req, resp);
	}

	// determines if the flag telling whether to use server-based authentication
	// for CF has been set in the config file or not.
	private boolean useServerAuthentication(ServletConfig servletConfig) {
		boolean enable = true;
		// Unlike the adapter flags, this is read from the servlet init parameters only; a trimmed,
		// case-insensitive "true" disables it.
		String disableParam = servletConfig.getInitParameter("DISABLE_SERVER_AUTHENTICATION");
		if (disableParam != null && disableParam.trim().toLowerCase().equals("true"))
			enable = false;
		return enable;
	}

	private void initLoginCommand(ServletConfig servletConfig) {
		String serverPlatform = gateway.getServerPlatform();
		Class loginCommandClass = null;
		try {
			if (serverPlatform.equals("JRun")) {
				loginCommandClass = Class.forName("bririria.security.JRunLoginCommand");
				loginCommand = (LoginCommand) loginCommandClass.newInstance();
			} else if (serverPlatform.equals("Iliad")) {
				loginCommandClass = Class.forName("bririria.security.IliadLoginCommand");
				loginCommand = (LoginCommand) loginCommandClass.newInstance();
			} else if ((serverPlatform.equals("ColdFusion") || serverPlatform.equals("ColdFusion on J2EE"))
					&& useServerAuthentication(servletConfig)) {
				// ColdFusion platforms reuse the JRun login command when server authentication is
				// enabled.
				loginCommandClass = Class.forName("bririria.security.JRunLoginCommand");
				loginCommand = (LoginCommand) loginCommandClass.newInstance();
			} else {
				// other platforms have no login command.
				loginCommand = null;
			}
		} catch (Exception ex) {
		}
	}
}

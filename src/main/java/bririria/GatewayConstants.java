package bririria;

/**
 * Names shared by the gateway and the services it calls.
 */
public interface GatewayConstants
{
    /** the request attribute that holds a call's arguments (a List) for a servlet or page it includes */
    String ARGUMENTS_ATTRIBUTE = "bririria.gateway.arguments";

    /** the request attribute in which the included servlet or page leaves the call's result */
    String RESULT_ATTRIBUTE = "bririria.gateway.result";

    /** the request attribute that holds the name of the method of a ColdFusion component it includes */
    String METHOD_ATTRIBUTE = "bririria.gateway.method";

    /** the request attribute that holds the request's DebugContext, on which the servlet or page it includes can trace */
    String DEBUG_CONTEXT_ATTRIBUTE = "bririria.gateway.debugContext";
}

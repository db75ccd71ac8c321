package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;

/**
 * A link of the gateway's filter chain: it does its work and hands the context on to the next.
 */
public abstract class GatewayFilter {
    protected Gateway gateway;
    protected GatewayFilter next;

    public GatewayFilter(Gateway gateway) {
        this.gateway = gateway;
    }

    public void setNext(GatewayFilter next) {
        this.next = next;
    }

    public abstract ActionContext invoke(ActionContext context) throws Throwable;
}

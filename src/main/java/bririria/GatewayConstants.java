package bririria;

/**
 * Names shared by the gateway and the services it calls.
 */
public interface GatewayConstants
{
}

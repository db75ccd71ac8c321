/*
 * Decides once, at construction, whether this installation counts as an evaluation edition, and if
 * so limits which client addresses may send requests once a time window has passed. The
 * constructor calls isEvaluationEdition, which checks the server platform, then loads the "sn" and
 * "ip" properties and an install code and either clears the flag or moves the timeout calendar
 * forward. On each request, invoke passes everything through while the current time is not after
 * timeout; afterwards assertValidIP must accept the remote address or a RequestDeniedException
 * stops the chain. The evalEdition, allowedIP and timeout fields are written during construction
 * and only read afterwards.
 */
package bririria.filter;

import bririria.Gateway;
import bririria.action.ActionContext;
import bririria.installer.InstallHelper;
import bririria.license.FR1Decoder;
import bririria.license.ProductInfo;
import bririria.util.RB;
import bririria.util.RequestDeniedException;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletRequest;

/**
 * Checks if the users request is valid only when this installation is an evaluation edition.
 */
public class LicenseFilter extends GatewayFilter {
    /**
     * When false, invoke hands every request straight to the next filter with no time or address
     * check.
     */
    private boolean evalEdition;
    /**
     * Stays null if the properties resource is missing or has no "ip" entry.
     */
    private String allowedIP = null;
    /**
     * Starts at construction time, so if checkTimeOut never moves it, the address check applies
     * almost immediately.
     */
    private Calendar timeout = Calendar.getInstance();
    /**
     * XOR mask that decodeDate applies to the parsed install code.
     */
    private static final long MAGIC = -889271554;

    public LicenseFilter(Gateway gateway) {
        super(gateway);
        // Must run after super, because isEvaluationEdition reads the gateway set there.
        evalEdition = isEvaluationEdition();
    }

    public ActionContext invoke(ActionContext context) throws Throwable {
        if (evalEdition) {
            // Check whether the timeout calendar is still valid. If it is, then the request
            // succeeds and there is no need to check the requesting address.
            Calendar rightNow = Calendar.getInstance();
            if (rightNow.after(timeout)) {
                String ip = ((ServletRequest) context.getHttpRequest()).getRemoteAddr();
                // A denial propagates out of invoke, so next.invoke is never reached for that
                // request.
                assertValidIP(ip);
            }
        }
        return next.invoke(context);
    }

    private boolean isEvaluationEdition() {
        boolean isEval = true;
        String server = gateway.getServerPlatform();

        if (server.equalsIgnoreCase("JRun") || server.equalsIgnoreCase("ColdFusion") || server.equalsIgnoreCase("ColdFusion on J2EE")) {
            isEval = false;
        }
        if (isEval) {
            // Any throwable here, including the RequestDeniedException from checkTimeOut, is
            // swallowed, so isEval stays true and timeout keeps whatever value it had.
            try {
                Properties props = load();
                String code = InstallHelper.loadCode();
                String key = props.getProperty("sn");
                allowedIP = props.getProperty("ip");
                // Null when there is no key, decoding throws, or the decoded license is not valid.
                ProductInfo pinfo = checkLicense(key);

                if (pinfo != null) {
                    if (!pinfo.isExtension()) {
                        isEval = false;
                    } else {
                        // isExtension() is always true in this branch, so the window is two
                        // months.
                        checkTimeOut(pinfo.isExtension(), code);
                    }

                } else {
                    checkTimeOut(false, code);
                }

            } catch (Throwable t) {
            }
        }
        return isEval;
    }

    /**
     * Accepts, in order, the local machine's address, any address "localhost" resolves to, then
     * any address allowedIP resolves to; a null ip or a failed lookup falls through to the denial.
     */
    private void assertValidIP(String ip) throws Exception {
        if (ip != null) {
            try {
                InetAddress requestHost = InetAddress.getByName(ip);
                // If same machine then proceed.
                if (requestHost.equals(InetAddress.getLocalHost())) {
                    return;
                }

                // If localhost then proceed.
                InetAddress localHosts[] = InetAddress.getAllByName("localhost");

                for (int i = 0; i < localHosts.length; i++) {

                    if (requestHost.equals(localHosts[i])) {
                        return;
                    }
                }

                // If matches with owner's IP then proceed
                InetAddress allowedHosts[] = InetAddress.getAllByName(allowedIP);

                for (int i = 0; i < allowedHosts.length; i++) {

                    if (requestHost.equals(allowedHosts[i])) {
                        return;
                    }
                }
            } catch (Throwable t) {
            }
        }
        throw new RequestDeniedException(RB.getString(getClass(), "LicenseFilter.requestDenied"));
    }

    private ProductInfo checkLicense(String key) {

        if (key != null) {
            FR1Decoder decode = new FR1Decoder();
            ProductInfo pinfo;

            try {
                pinfo = decode.decode(key.trim());

                if (pinfo.isValid()) {
                    return pinfo;
                }

            } catch (Exception ex) {
            }
        }
        return null;
    }

    private void checkTimeOut(boolean isExt, String code) throws Exception {
        // Example: a code decoding to date D gives a timeout of D plus one month, or D plus two
        // months when isExt is true.
        int months = 1;

        // A null or empty code throws instead of leaving timeout at construction time.
        if (code != null && code.length() > 0) {
            try {
                // A code that is not a valid long is swallowed, leaving timeout unchanged.
                timeout.setTime(decodeDate(Long.parseLong(code)));
                if (isExt) {
                    months = 2;
                }
                timeout.add(Calendar.MONTH, months);

            } catch (Throwable t) {
            }

        } else {
            throw new RequestDeniedException(RB.getString(getClass(), "ErrorFilter.versionExpired"));
        }
    }

    private Properties load() {
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        Properties props = new Properties();

        try {
            // A missing resource yields a null stream; the failure is swallowed and the returned
            // Properties is empty.
            props.load(currentLoader.getResourceAsStream("frconfig.txt"));
        } catch (Throwable t) {
        }
        return props;
    }

    private final Date decodeDate(long code) {
        Date date = null;
        long time = 0;

        // A zero code returns null rather than a Date.
        if (code != 0) {
            code = MAGIC ^ code;
            time = code << 32;
            // Swaps the two 32-bit halves after the XOR: 0x0000000100000002 becomes
            // 0x0000000200000001, read as milliseconds.
            time |= (code >>> 32);
            date = new Date(time);
        }
        return date;
    }
}

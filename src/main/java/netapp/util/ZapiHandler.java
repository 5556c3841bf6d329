package netapp.util;

import java.io.IOException;

/**
 * The interface for a Zapi intercept function.
 * @see Zapi#registerHandler
 */
public interface ZapiHandler {
    /**
     * A generic Zapi interface.
     * @param ctx zapi handler input/output context
     */
    public void api(ZapiContext ctx) throws IOException;
}

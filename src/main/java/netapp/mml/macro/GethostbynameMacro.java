/*
 * Macro named gethostbyname. Its output is empty when host is absent or the lookup returns null,
 * so a failed lookup writes no text.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.EtcHosts;
import netapp.util.NestedPairs;

// This macro writes the address that EtcHosts gives for a host name.
public class GethostbynameMacro extends Macro {

    public GethostbynameMacro() {
        super("gethostbyname", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String testhost = pairs.getNoRecursion("host");
        String ipaddr;

        if (testhost != null) {
            // The lookup result is written exactly as returned, with no separator or markup.
            ipaddr = EtcHosts.getHostByName(testhost);
            if (ipaddr != null) {
                o.write(ipaddr);
            }
        }
    }
}

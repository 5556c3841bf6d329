package netapp.fv.vfiler.util;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.ONTAP;
import netapp.util.Registry;

/**
 * A simple class for holding a vfiler's DNS configuration information.
 */
public class DNSConfig {
    /**
     * The domain name.
     */
    private String _domainName;

    /**
     * The list of specified DNS servers (as strings).
     */
    private List _servers;

    /**
     * Create a vfiler DNS configuration object with the specified information.
     *
     * @param domainName DNS domain name
     * @param servers A List of strings for the DNS servers
     */
    private DNSConfig(String domainName, List servers) {
        _domainName = domainName;
        _servers = servers;
    }

    /**
     * Get the DNS configuration information for the specified vfiler from the
     * registry.
     *
     * @param vfilerName The name of the vfiler to get DNS configuration
     * information for
     * @return A DNSConfig object; the domain name is empty and the server list
     * is empty when nothing is specified
     */
    static DNSConfig getDNSConfigForVfiler(String vfilerName) {
        // Keys follow "vfiler.<name>.options.<option>"; e.g. vfiler "vf1" reads
        // "vfiler.vf1.options.dns.domainname".
        String domainNameKey = "vfiler." + vfilerName + ".options." +
                "dns.domainname";
        String serversKey = "vfiler." + vfilerName + ".options." +
                "resolvconf.nameservers";
        String domainName = null;
        // Stays empty unless the servers key exists, so callers always get a list, never null.
        List servers = new Vector();
        try {
            domainName = Registry.get(domainNameKey);
            if (domainName == null) {
                domainName = "";
            }
            String serverString = Registry.get(serversKey);
            if (serverString != null) {
                // parse the string
                StringTokenizer tokenizer = new StringTokenizer(serverString,
                        ",");
                // Servers are comma-separated. Consecutive commas yield no entry and trim drops
                // spaces, so "a, b,,c" gives [a, b, c].
                while (tokenizer.hasMoreTokens()) {
                    servers.add(tokenizer.nextToken().trim());
                }
            }
        } catch (IOException e) {
            // The first Registry.get may throw before domainName is assigned; this keeps the
            // domain name non-null on every path.
            if (domainName == null) {
                domainName = "";
            }
            ONTAP.syslog(7,
                    "Error while getting vfiler DNS information from the " +
                    "registry: " + e.getMessage());
        }
        return new DNSConfig(domainName, servers);
    }

    /**
     * Get the DNS domain name.
     */
    public String getDomainName() {
        return _domainName;
    }

    /**
     * Get the list of servers.  Each element will be a string.
     */
    public List getServers() {
        return _servers;
    }

}

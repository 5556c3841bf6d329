package netapp.fv.vfiler.util;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.ONTAP;
import netapp.util.Registry;

/**
 * A simple class for holding a vfiler's NIS configuration information.
 */
public class NISConfig {
    /**
     * The NIS domain name.
     */
    private String _domainName;

    /**
     * The list of specified NIS servers (as strings).
     */
    private List _servers;

    /**
     * Create a vfiler NIS configuration object with the specified information.
     *
     * @param domainName NIS domain name
     * @param servers A List of strings for the NIS servers
     */
    private NISConfig(String domainName, List servers) {
        _domainName = domainName;
        _servers = servers;
    }

    /**
     * Get the NIS configuration information for the specified vfiler from the
     * registry.
     *
     * @param vfilerName The name of the vfiler to get NIS configuration
     * information for
     * @return A NISConfig object; the domain name is empty and the server list
     * is empty when nothing is specified
     */
    static NISConfig getNISConfigForVfiler(String vfilerName) {
        // Keys follow "vfiler.<name>.options.<option>"; e.g. vfiler "vf1" reads
        // "vfiler.vf1.options.nis.domainname".
        String domainNameKey = "vfiler." + vfilerName + ".options." +
                "nis.domainname";
        String serversKey = "vfiler." + vfilerName + ".options." +
                "nis.servers";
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
                    "Error while getting vfiler NIS information from the " +
                    "registry: " + e.getMessage());
        }
        return new NISConfig(domainName, servers);
    }

    /**
     * Get the NIS domain name.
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

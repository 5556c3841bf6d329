package netapp.fv.vfiler.util;

import java.io.IOException;
import java.util.StringTokenizer;

import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Utilities;

/**
 * Holder of NIC configuration information.
 */
public class NICConfigInfo {

    /**
     * The IP address.
     */
    private String _ipAddress;

    /**
     * The network mask that goes with the IP address.
     */
    private String _netmask;

    /**
     * The name of the NIC this IP/netmask combo is on.
     */
    private String _nicName;

    /**
     * Delimiter used to separate IP address, netmask, and NIC names.
     */
    private static final char DELIMITER = ':';

    /**
     * Registry prefix for interface keys.
     */
    private static final String STATUS_IF_PREFIX = "status.if.";

    /**
     * Length of the registry prefix; used to calculate the NIC name from the
     * registry key.
     */
    private static final int STATUS_IF_PREFIX_LEN = STATUS_IF_PREFIX.length();

    /**
     * Registry ending for address keys (used to find matching netmask).
     */
    private static final String ADDR_KEY = ".addr";

    /**
     * Length of the ending registry so we can skip it to get the NIC name.
     */
    private static final int ADDR_KEY_LEN = ADDR_KEY.length();

    /**
     * Given a full key name from the registry, get the NIC name, that is,
     * the part after "status.if.".
     *
     * @param regKey Full name of registry keys to derive NIC name from
     *
     * @return The NIC name
     */
    private String getNICNameFromKey(String regKey) {
        // Strips both the "status.if." prefix and the ".addr" suffix: "status.if.e0a.addr" has
        // length 18, so substring(10, 13) gives "e0a". The key must start with the prefix and end
        // with the suffix for these indices to hold.
        int nicNameLength = regKey.length() - ADDR_KEY_LEN;
        return regKey.substring(STATUS_IF_PREFIX_LEN, nicNameLength);
    }

    /**
     * Check if this is the interface we're looking for and fill in the fields
     * of this object if it is.
     *
     * @param regKey Key name in the registry
     * @param ipNetmask Registry value, which is a list of IP and netmask pairs,
     * separated by ';', that look like:
     * 192.168.254.39,255.255.255.0;192.168.254.40,255.255.255.0
     * @return true if the IP address of this object was found
     */
    private boolean findAndUpdate(String regKey, String ipNetmask) {
        String ipAddress = getIPAddress();
        // Each ';'-separated entry is one "ip,netmask" pair. Only the first pair whose IP equals
        // this object's address is used.
        StringTokenizer tokenizer = new StringTokenizer(ipNetmask, ";");
        while (tokenizer.hasMoreTokens()) {
            StringTokenizer pairTokenizer = new StringTokenizer(
                    tokenizer.nextToken(), ",");
            // see if this is the IP address that this object already has...
            if (pairTokenizer.hasMoreTokens()) {
                String foundIP = pairTokenizer.nextToken();
                // This is an exact string match, so the address must be written the same way as in
                // the registry.
                if (foundIP.equals(ipAddress)) {
                    // ...a-ha! got it
                    setNICName(getNICNameFromKey(regKey));
                    setNetmask(pairTokenizer.nextToken());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills in the NIC name and netmask of this object from the filer's
     * registries, using the IP address already held by this object.
     */
    public void updateFromFiler() {
        try {
            // Walks every key under "status.if."; only keys ending in ".addr" hold IP/netmask
            // lists.
            String id = Registry.walkinit(STATUS_IF_PREFIX);
            String keyName = null;
            while ((keyName = Registry.walknext(id)) != null) {
                if (keyName.endsWith(ADDR_KEY)) {
                    String ipAddrPair = Registry.get(keyName);
                    String nicName = getNICNameFromKey(keyName);
                    // The first interface holding the address wins and later keys are not
                    // examined. If none matches, the NIC name and netmask keep their previous
                    // values.
                    if (findAndUpdate(keyName, ipAddrPair)) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // A registry error is logged and not rethrown, leaving the fields as they were.
            ONTAP.syslog(7,
                    "Error while getting network interface information from " +
                    "the registry: " + e.getMessage());
        }
    }

    /**
     * Get the name of the network interface (like "e0a" or "vif1") that hosts
     * the IP address in this object.
     */
    public String getNICName() {
        return _nicName;
    }

    /**
     * Set the name of the network interface, like "e0a" or "vif1", that hosts
     * the IP address for this object.
     *
     * @param s Name of the NIC
     */
    public void setNICName(String s) {
        _nicName = s;
    }

    /**
     * Get the IP address from this object.
     */
    public String getIPAddress() {
        return _ipAddress;
    }

    /**
     * Set the IP address in this object.
     *
     * @param s The IP address as a String
     */
    public void setIPAddress(String s) {
        _ipAddress = s;
    }

    /**
     * Get the netmask associated with this IP address.
     */
    public String getNetmask() {
        return _netmask;
    }

    /**
     * Set the netmask associated with this IP address.
     *
     * @param s The netmask as a String
     */
    public void setNetmask(String s) {
        _netmask = s;
    }

    /**
     * Create a NIC configuration info object with information from an encoded
     * string.
     *
     * @param s Encoded IP address, netmask, and interface name, in the form
     * X:Y:Z
     */
    public NICConfigInfo(String s) {
        // Null or blank input sets all three fields to empty strings, never null.
        if (Utilities.isNullOrBlank(s)) {
            _ipAddress = "";
            _netmask = "";
            _nicName = "";
            return;
        }
        int startIndex = 0;
        int endIndex = s.indexOf(DELIMITER);
        if (endIndex == -1) {
            // just does not have netmask
            _ipAddress = s;
            _netmask = "";
            _nicName = "";
            return;
        } else {
            // there is at least netmask and ip address, exists
            _ipAddress = s.substring(startIndex, endIndex);
            // s now holds the text after the first delimiter, so startIndex 0 again marks its
            // start.
            s = s.substring(endIndex + 1);
            endIndex = s.indexOf(DELIMITER);
            if (endIndex == -1) {
                // just does not have NIC name
                _netmask = s;
                _nicName = "";
                return;
            } else {
                // can get both netmask and NIC name
                _netmask = s.substring(startIndex, endIndex);
                _nicName = s.substring(endIndex + 1);
            }
        }
    }

    /**
     * Constructor that takes in the three values for this class.
     *
     * @param ipAddress IP address
     * @param netmask Network mask
     * @param nicName The network interface name
     */
    public NICConfigInfo(String ipAddress, String netmask, String nicName) {
        _ipAddress = ipAddress;
        _netmask = netmask;
        _nicName = nicName;
    }

    /**
     * Get this record as an encoded string that can be parsed by the
     * constructor <code>NICConfigInfo(String)</code>.
     */
    public String toString() {
        return _ipAddress + DELIMITER + _netmask + DELIMITER + _nicName;
    }

    /**
     * Print the usage for the main program.
     */
    public static void usage() {
        System.err.println("usage: java netapp.fv.vfiler.wizard.NICConfigInfo" +
                " <encoded-value>");
    }

    /**
     * Main program.  Takes an encoded string of IP address, netmask, and
     * interface name, creates one of these objects from it and dumps the
     * contents of the object.
     */
    public static void main(String [] args) {
        // Exits with status 1 unless exactly one argument is given.
        if (args.length != 1) {
            usage();
            System.exit(1);
        }

        NICConfigInfo nicConfigInfo = new NICConfigInfo(args[0]);
        System.out.println("IP Address is: '" + nicConfigInfo.getIPAddress() +
                "'");
        System.out.println("Netmask is:    '" + nicConfigInfo.getNetmask() +
                "'");
        System.out.println("NIC name is:   '" + nicConfigInfo.getNICName() +
                "'");
        System.out.println("Encoded:       '" + nicConfigInfo + "'");
    }

}

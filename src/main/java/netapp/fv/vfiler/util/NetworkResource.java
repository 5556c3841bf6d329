package netapp.fv.vfiler.util;

/**
 * A simple value object for a network resource, which represents an
 * IP address and all the basic information about it.
 */
public class NetworkResource implements Comparable {

    /**
     * IP address.
     */
    private String _ipAddress;

    /**
     * Network interface name.
     */
    private String _interfaceName;

    /**
     * Creates a NetworkResource using the provided IP address and network
     * interface.
     *
     * @param ipAddress
     *            the IP address
     * @param interfaceName
     *            the network interface
     */
    public NetworkResource(String ipAddress, String interfaceName) {
        _ipAddress = ipAddress;
        _interfaceName = interfaceName;
    }

    /**
     * Gets the IP address for the network resource.
     *
     * @return the IP address
     */
    public String getIPAddress() {
        return _ipAddress;
    }

    /**
     * Sets the IP address for the network resource.
     *
     * @param ipAddress
     *            the IP address
     */
    public void setIPAddress(String ipAddress) {
        _ipAddress = ipAddress;
    }

    /**
     * Gets the interface name for the network resource.
     *
     * @return the interface name
     */
    public String getInterfaceName() {
        return _interfaceName;
    }

    /**
     * Sets the interface name for the network resource.
     *
     * @param interfaceName
     *            the interface name
     */
    public void setInterfaceName(String interfaceName) {
        _interfaceName = interfaceName;
    }

    /**
     * Compares two <code>NetworkResource</code> objects by comparing the
     * IP addresses of each.
     *
     * @param object
     *            a <code>NetworkResource</code> to be compared with this
     *            object
     * @return a negative value, zero or a positive value if the IP address of
     *         this object is less than, equal to or greater than the IP
     *         address of the specified object; -1 if the object is null or
     *         not a <code>NetworkResource</code>
     */
    public int compareTo(Object object) {
        // -1 is returned when the argument is null or not a NetworkResource.
        int value = 0 - 1;
        if (object != null) {
            try {
                String ipAddress = ((NetworkResource) object).getIPAddress();
                value = getIPAddress().compareTo(ipAddress);
            } catch (ClassCastException e) {
                // leave value unchanged from 0 - 1
            }
        }
        return value;
    }

    /**
     * Compares two <code>NetworkResource</code> objects by comparing the
     * IP addresses of each.
     *
     * @param object
     *            a <code>NetworkResource</code> to be compared with this
     *            object
     * @return true if the IP address of the specified object is equal to this
     *         object, false otherwise
     */
    public boolean equals(Object object) {
        // The same object is equal even when its IP address is null.
        if (object == this) {
            return true;
        }
        boolean value = false;
        // Only the IP address is compared; the interface name is ignored. A null argument passes
        // the cast but throws on getIPAddress. That, a null own address, or a different type is
        // caught and gives false.
        try {
            NetworkResource nr = (NetworkResource) object;
            String ipAddress = nr.getIPAddress();
            if (_ipAddress.equals(ipAddress)) {
                value = true;
            }
        } catch (ClassCastException e) { // value unchanged
        } catch (NullPointerException e) {
        }

        return value;
    }
}

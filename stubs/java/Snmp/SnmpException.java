/*
 * Stand-in for the AdventNet SNMP API's exception.
 */
package Snmp;

import org.snmp4j.PDU;

public class SnmpException extends Exception {
    public SnmpException(String msg) {
        super(msg);
    }

    /** The name of an SNMP error status. */
    public static String exceptionString(byte errstat) {
        return PDU.toErrorStatusText(errstat);
    }
}

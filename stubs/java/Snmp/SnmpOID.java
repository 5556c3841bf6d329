/*
 * Stand-in for the AdventNet SNMP API's object identifier: a leading '.' is absolute, any
 * other OID is under .1.3.6.1.2.1 (mib-2).
 */
package Snmp;

import org.snmp4j.smi.OID;

public class SnmpOID {
    OID oid;

    public SnmpOID(String s, SnmpAPI api) {
        String abs = s.startsWith(".") ? s.substring(1) : "1.3.6.1.2.1." + s;
        if (abs.matches("[0-9]+(\\.[0-9]+)*"))
            oid = new OID(abs);
    }

    /** The OID, or null when the string is none. */
    public Object toValue() {
        return oid;
    }

    public String toString() {
        return oid == null ? "" : "." + oid;
    }
}

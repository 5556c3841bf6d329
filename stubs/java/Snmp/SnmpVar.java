/*
 * Stand-in for the AdventNet SNMP API's value; Type is its BER tag (2 INTEGER, 4 OCTET STRING,
 * 65 Counter, 66 Gauge, 67 TimeTicks, ...).
 */
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpVar {
    public int Type;
    private final Variable v;

    SnmpVar(Variable v) {
        this.v = v;
        Type = v.getSyntax();
    }

    /** Long for counters, gauges and time ticks, Integer for INTEGER, else the text. */
    public Object toValue() {
        if (Type == 65 || Type == 66 || Type == 67 || Type == 70)
            return v.toLong();
        if (Type == 2)
            return v.toInt();
        return v.toString();
    }

    public String toString() {
        return v.toString();
    }
}

/*
 * Stand-in for the AdventNet SNMP API's protocol data unit, handed to snmp4j.
 * command is the BER tag of the request (0xA0 GET, 0xA1 GETNEXT).
 */
package Snmp;

import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU {
    public byte command;
    public int errstat;
    public int errindex;
    public Vector variables = new Vector();

    public SnmpPDU(SnmpAPI api) {
    }

    SnmpPDU(PDU r) {
        command = (byte) r.getType();
        errstat = r.getErrorStatus();
        errindex = r.getErrorIndex();
        for (VariableBinding vb : r.getVariableBindings())
            variables.addElement(new SnmpVarBind(vb));
    }

    public void addNull(SnmpOID oid) {
        variables.addElement(new SnmpVarBind(new VariableBinding(oid.oid)));
    }

    PDU toPDU() {
        PDU p = new PDUv1();
        p.setType(command);
        for (Object vb : variables)
            p.add(((SnmpVarBind) vb).binding);
        return p;
    }
}

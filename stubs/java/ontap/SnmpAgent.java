/*
 * ONTAP stand-in: the filer's SNMP agent (SNMPv1/v2c GET and GETNEXT on UDP, 127.0.0.1, port:
 * system property ontap.snmp.port, default 161). It answers from the registry's snmp.<oid> keys,
 * the same keys the project reads; a number is an INTEGER, anything else an OCTET STRING.
 */
package ontap;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {
    private final Snmp snmp;

    public SnmpAgent(int port) throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    /** The registry's MIB, in OID order. */
    static TreeMap<OID, String> mib() throws IOException {
        TreeMap<OID, String> mib = new TreeMap<>();
        for (String k : ontap.natives.Registry.keys("snmp."))
            if (k.substring(5).matches("[0-9]+(\\.[0-9]+)*"))
                mib.put(new OID(k.substring(5)), ontap.natives.Registry.get(k));
        return mib;
    }

    static Variable value(String s) {
        try {
            return new Integer32(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return new OctetString(s);
        }
    }

    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU pdu = event.getPDU();
        if (pdu == null || (pdu.getType() != PDU.GET && pdu.getType() != PDU.GETNEXT))
            return;
        PDU r = (PDU) pdu.clone();
        r.setType(PDU.RESPONSE);
        try {
            TreeMap<OID, String> mib = mib();
            List<? extends VariableBinding> vbs = r.getVariableBindings();
            for (int i = 0; i < vbs.size(); i++) {
                VariableBinding vb = vbs.get(i);
                OID oid = pdu.getType() == PDU.GET ? (mib.containsKey(vb.getOid()) ? vb.getOid() : null)
                    : mib.higherKey(vb.getOid());
                if (oid == null) {
                    r.setErrorStatus(PDU.noSuchName);
                    r.setErrorIndex(i + 1);
                    break;
                }
                vb.setOid(oid);
                vb.setVariable(value(mib.get(oid)));
            }
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                event.getSecurityName(), event.getSecurityLevel(), r, event.getMaxSizeResponsePDU(),
                event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_ERR, "snmp agent: " + e);
        }
    }
}

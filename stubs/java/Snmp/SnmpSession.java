/*
 * Stand-in for the AdventNet SNMP API's session with one agent (SNMPv1), handed to snmp4j.
 */
package Snmp;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;

public class SnmpSession {
    public String peername;
    public String community = "public";
    public int remote_port = 161;
    public int timeout = 5000;
    private final SnmpAPI api;

    public SnmpSession(SnmpAPI api) {
        this.api = api;
    }

    public void open() throws SnmpException {
        if (api.client == null)
            throw new SnmpException("SNMP API not started");
    }

    /** The agent's response, or null when it doesn't answer. */
    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
        CommunityTarget<?> target = new CommunityTarget<>(GenericAddress.parse("udp:" + peername + "/" + remote_port),
                                                         new OctetString(community));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(timeout);
        target.setRetries(0);
        try {
            ResponseEvent<?> e = api.client.send(pdu.toPDU(), target);
            PDU r = e.getResponse();
            return r == null ? null : new SnmpPDU(r);
        } catch (IOException | IllegalArgumentException e) {
            throw new SnmpException(e.getMessage());
        }
    }

    public void close() {
    }
}

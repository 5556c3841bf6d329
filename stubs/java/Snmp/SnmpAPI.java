/*
 * Stand-in for the AdventNet SNMP API (package Snmp, not to be had): the engine, handed
 * to snmp4j. client is the snmp4j session once started.
 */
package Snmp;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI {
    public Snmp client;

    public void start() {
        try {
            Snmp s = new Snmp(new DefaultUdpTransportMapping());
            s.listen();
            client = s;
        } catch (IOException e) {
            client = null;
        }
    }

    public void stop() {
        try {
            if (client != null)
                client.close();
        } catch (IOException e) {
        }
        client = null;
    }
}

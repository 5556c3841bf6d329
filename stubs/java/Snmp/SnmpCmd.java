/*
 * Stand-in for the AdventNet SNMP command-line client (its syntax is not known):
 *   SnmpClient [-c community] [-p port] [-t secs] get|getnext|walk host oid...
 * prints "oid = value" lines. It returns instead of exiting: it runs inside the filer's JVM.
 */
package Snmp;

import java.util.Enumeration;

public class SnmpCmd {
    static final byte GET = (byte) 0xA0, GETNEXT = (byte) 0xA1;

    public static void main(String[] args) {
        String community = "public";
        int port = 161, secs = 5, i = 0;
        for (; i + 1 < args.length && args[i].startsWith("-"); i += 2) {
            if (args[i].equals("-c"))
                community = args[i + 1];
            else if (args[i].equals("-p"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("-t"))
                secs = Integer.parseInt(args[i + 1]);
        }
        if (args.length - i < 3 || !(args[i].equals("get") || args[i].equals("getnext") || args[i].equals("walk"))) {
            System.out.println("usage: SnmpClient [-c community] [-p port] [-t secs] get|getnext|walk host oid...");
            return;
        }
        String op = args[i];
        SnmpAPI api = new SnmpAPI();
        api.start();
        SnmpSession s = new SnmpSession(api);
        s.peername = args[i + 1];
        s.community = community;
        s.remote_port = port;
        s.timeout = secs * 1000;
        try {
            s.open();
            for (int j = i + 2; j < args.length; j++) {
                SnmpOID oid = new SnmpOID(args[j], api);
                if (oid.toValue() == null) {
                    System.out.println("Invalid OID argument: " + args[j]);
                    continue;
                }
                String root = oid.toString() + ".";
                while (true) {
                    SnmpPDU pdu = new SnmpPDU(api);
                    pdu.command = op.equals("get") ? GET : GETNEXT;
                    pdu.addNull(oid);
                    SnmpPDU r = s.syncSend(pdu);
                    if (r == null) {
                        System.out.println("Request timed out to: " + s.peername);
                        return;
                    }
                    if (r.errstat != 0) {
                        if (!op.equals("walk"))
                            System.out.println("Error Indication in response: " + SnmpException.exceptionString((byte) r.errstat));
                        break;
                    }
                    SnmpVarBind vb = (SnmpVarBind) r.variables.firstElement();
                    if (op.equals("walk") && !("." + vb.binding.getOid() + ".").startsWith(root))
                        break;
                    System.out.println(vb);
                    if (!op.equals("walk"))
                        break;
                    oid = new SnmpOID("." + vb.binding.getOid(), api);
                }
            }
        } catch (SnmpException e) {
            System.out.println("Exception sending PDU: " + e.getMessage());
        } finally {
            s.close();
            api.stop();
        }
    }
}

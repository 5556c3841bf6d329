package netapp.cmds.ndmpc.messages;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.util.NdmpCons;

/**
 * Makes the messages of one NDMP version: a message's body class is
 * netapp.cmds.ndmpc.messages.<interface>.[v<N>.]<class name of the message and its type>[V<N>],
 * the newest version's found first, down to version 4, then the base one.
 */
public class NdmpMessageFactory {
    static final int BASE_VERSION = 3;
    final int version;
    final NdmpDebugLog log;

    public static NdmpMessageFactory createMsgFactory(NdmpDebugLog log) {
        return new NdmpMessageFactory(null, NdmpCons.NDMP_DEFAULT_VERSION, log);
    }

    public NdmpMessageFactory(NdmpMessageFactory old, int version, NdmpDebugLog log) {
        this.version = version;
        this.log = log;
    }

    Class bodyClass(int method, int type) {
        String iface = NdmpCons.msgInterfaceName(method).toLowerCase(), name = NdmpCons.msgClassName(method, type);
        for (int v = version; v >= BASE_VERSION; v--)
            try {
                return Class.forName("netapp.cmds.ndmpc.messages." + iface + "." + (v > BASE_VERSION ? "v" + v + "." + name + "V" + v : name));
            } catch (ClassNotFoundException e) {
            }
        return null;
    }

    /** The body of a message read: its class's; a reply's error alone, or an empty body. */
    public NdmpMessageData createMsgData(int method, int type) {
        Class c = bodyClass(method, type);
        try {
            if (c != null)
                return (NdmpMessageData) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log.println(20, "Cannot make the body of " + NdmpCons.msgClassName(method, type) + ": " + e);
        }
        return type == NdmpMessage.REPLY ? new NdmpMessageDataReply() : null;
    }

    /** A request of msgNumber, its body made by the constructor of argTypes; null when there is none. */
    public NdmpMessage createRequestMessage(int msgNumber, Class[] argTypes, Object[] argValues) {
        Class c = bodyClass(msgNumber, NdmpMessage.REQUEST);
        if (c == null) {
            log.println(20, "No request class for " + NdmpCons.msgClassName(msgNumber, NdmpMessage.REQUEST));
            return null;
        }
        try {
            return new NdmpMessage(msgNumber, (NdmpMessageData) (argTypes == null ? c.getDeclaredConstructor().newInstance()
                : c.getDeclaredConstructor(argTypes).newInstance(argValues)));
        } catch (Exception e) {
            log.println(20, "Cannot make " + NdmpCons.msgClassName(msgNumber, NdmpMessage.REQUEST) + ": " + e);
            return null;
        }
    }

    public NdmpMessage createConnectOpenMsg(short version) {
        return createRequestMessage(0x900, new Class[] { short.class }, new Object[] { new Short(version) });
    }
}

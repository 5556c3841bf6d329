package netapp.cmds.ndmpc.messages;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;
import netapp.cmds.ndmpc.util.NdmpCons;

/**
 * An NDMP message: the header (sequence, time, type, method, reply sequence, error) and its body.
 */
public class NdmpMessage {
    public static final int REQUEST = 0, REPLY = 1;

    int sequence, timestamp, type, method, replySequence, error;
    NdmpMessageData data;

    public NdmpMessage() {
    }

    /** A request of method with body data. */
    public NdmpMessage(int method, NdmpMessageData data) {
        this.type = REQUEST;
        this.method = method;
        this.data = data;
    }

    /** Reads a message; its body, which factory chooses, only when the header has no error. */
    public void read(NdmpInput in, NdmpMessageFactory factory) throws IOException {
        sequence = in.getLong();
        timestamp = in.getLong();
        type = in.getLong();
        method = in.getLong();
        replySequence = in.getLong();
        error = in.getLong();
        data = factory.createMsgData(method, type);
        if (error == NdmpCons.NDMP_NO_ERR && data != null)
            data.read(in);
    }

    public void write(NdmpOutput out) throws IOException {
        out.markStartRec();
        sequence = out.getSequenceNumber();
        out.putLong(sequence);
        out.putLong((int) (System.currentTimeMillis() / 1000));
        out.putLong(type);
        out.putLong(method);
        out.putLong(replySequence);
        out.putLong(error);
        if (data != null)
            data.write(out);
        out.markEndRec();
    }

    public void writeLog(NdmpDebugLog log) {
        log.println(50, msgClassName() + " sequence " + sequence + " reply to " + replySequence + " error " + msgError());
        if (data != null)
            data.writeLog(log);
    }

    public NdmpMessageData getMsgData() {
        return data;
    }

    public String msgClassName() {
        return NdmpCons.msgClassName(method, type);
    }

    public String msgInterfaceName() {
        return NdmpCons.msgInterfaceName(method);
    }

    public boolean isMethod(int m) {
        return method == m;
    }

    /** As its callers read it: true when the header holds no error (NDMP_NO_ERR). */
    public boolean isHeaderError() {
        return error == NdmpCons.NDMP_NO_ERR;
    }

    public String msgError() {
        return NdmpCons.msgError(error);
    }
}

package netapp.cmds.ndmpc.messages;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;
import netapp.cmds.ndmpc.util.NdmpCons;

/**
 * The body of a reply: its error, then what a subclass reads after it. A reply that holds only
 * an error is read as this class.
 */
public class NdmpMessageDataReply extends NdmpMessageData {
    public int errorcode;

    public NdmpMessageDataReply() {
    }

    public void read(NdmpInput in) throws IOException {
        errorcode = in.getLong();
    }

    public void write(NdmpOutput out) throws IOException {
    }

    public void writeLog(NdmpDebugLog log) {
        log.println(50, "Error: " + msgBodyError());
    }

    public boolean isError(int code) {
        return errorcode == code;
    }

    public String msgBodyError() {
        return NdmpCons.msgError(errorcode);
    }
}

package netapp.cmds.ndmpc.messages;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * The body of an NDMP message: each request and reply class reads and writes its own fields.
 */
public abstract class NdmpMessageData {
    public NdmpMessageData() {
    }

    public abstract void read(NdmpInput in) throws IOException;

    public abstract void write(NdmpOutput out) throws IOException;

    /** Writes the body's fields to the log. */
    public abstract void writeLog(NdmpDebugLog log);
}

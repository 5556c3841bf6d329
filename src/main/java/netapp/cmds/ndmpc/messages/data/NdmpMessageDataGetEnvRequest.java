package netapp.cmds.ndmpc.messages.data;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/** A request with no body. */
public class NdmpMessageDataGetEnvRequest extends NdmpMessageData {

	public NdmpMessageDataGetEnvRequest() {
	}

	public void read(NdmpInput ndmpInputStream) {
	}

	public void write(NdmpOutput ndmpOutputStream) {
	}

	public void writeLog(NdmpDebugLog debugLog) {
	}
}

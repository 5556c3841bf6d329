package netapp.cmds.ndmpc.messages.config;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/** A request with no body. */
public class NdmpMessageConfigGetBuTypeInfoRequest extends NdmpMessageData {

	public NdmpMessageConfigGetBuTypeInfoRequest() {
	}

	public void read(NdmpInput ndmpInputStream) {
	}

	public void write(NdmpOutput ndmpOutputStream) {
	}

	public void writeLog(NdmpDebugLog debugLog) {
	}
}

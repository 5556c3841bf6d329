package netapp.cmds.ndmpc.messages.config;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;

/** CONFIG_GET_AUTH_ATTR's reply: the type, and for MD5 (2) the 64-byte challenge. */
public class NdmpMessageConfigGetAuthAttrRReply extends NdmpMessageDataReply {
	public int authtype;
	public byte[] challenge;

	public void read(NdmpInput ndmpInputStream) throws IOException {
		super.read(ndmpInputStream);
		authtype = ndmpInputStream.getLong();
		if (2 == authtype)
			challenge = ndmpInputStream.getBytes(64);
	}

	public void writeLog(NdmpDebugLog log) {
		log.println(50, "Auth type: " + authtype);
		super.writeLog(log);
	}
}

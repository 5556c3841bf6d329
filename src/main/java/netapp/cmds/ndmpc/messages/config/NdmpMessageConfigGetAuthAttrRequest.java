package netapp.cmds.ndmpc.messages.config;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/** CONFIG_GET_AUTH_ATTR: the attributes (the MD5 challenge) of an authentication type. */
public class NdmpMessageConfigGetAuthAttrRequest extends NdmpMessageData {
	protected int authtype;

	public NdmpMessageConfigGetAuthAttrRequest() {
	}

	public NdmpMessageConfigGetAuthAttrRequest(int authtype) {
		this.authtype = authtype;
	}

	public void read(NdmpInput ndmpInputStream) throws IOException {
		authtype = ndmpInputStream.getLong();
	}

	public void write(NdmpOutput ndmpOutputStream) throws IOException {
		ndmpOutputStream.putLong(authtype);
	}

	public void writeLog(NdmpDebugLog log) {
		log.println(50, "Auth type: " + authtype);
	}
}

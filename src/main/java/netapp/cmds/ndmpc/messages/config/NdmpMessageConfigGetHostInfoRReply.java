package netapp.cmds.ndmpc.messages.config;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;

/** CONFIG_GET_HOST_INFO's reply (v3 and later): host name, OS type and version, host id. */
public class NdmpMessageConfigGetHostInfoRReply extends NdmpMessageDataReply {
	public String hostname, ostype, osvers, hostid;

	public void read(NdmpInput ndmpInputStream) throws IOException {
		super.read(ndmpInputStream);
		hostname = ndmpInputStream.getString();
		ostype = ndmpInputStream.getString();
		osvers = ndmpInputStream.getString();
		hostid = ndmpInputStream.getString();
	}

	public void writeLog(NdmpDebugLog log) {
		log.println(50, "Host: " + hostname + " OS: " + ostype + " " + osvers + " id: " + hostid);
		super.writeLog(log);
	}
}

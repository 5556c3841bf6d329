package netapp.cmds.ndmpc.messages.config;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;

/** CONFIG_GET_BUTYPE_INFO's reply: each backup type with its default env and attributes. */
public class NdmpMessageConfigGetBuTypeInfoRReply extends NdmpMessageDataReply {
	protected Vector names = new Vector(), envs = new Vector();

	public void read(NdmpInput ndmpInputStream) throws IOException {
		super.read(ndmpInputStream);
		for (int n = ndmpInputStream.getLong(); n > 0; n--) {
			names.add(ndmpInputStream.getString());
			Properties env = new Properties();
			for (int m = ndmpInputStream.getLong(); m > 0; m--)
				env.put(ndmpInputStream.getString(), ndmpInputStream.getString());
			envs.add(env);
			ndmpInputStream.getLong();
		}
	}

	/** Whether a backup type, dump among them, has var in its default env. */
	public boolean checkEnv(String var) {
		for (int i = 0; i < envs.size(); i++)
			if (((Properties) envs.get(i)).containsKey(var))
				return true;
		return false;
	}

	public void writeLog(NdmpDebugLog log) {
		log.println(50, "Backup types: " + names + " " + envs);
		super.writeLog(log);
	}
}

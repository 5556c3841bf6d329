/*
 * Decodes a reply that carries environment variables. After the superclass reads the common reply
 * fields, a count and that many key/value string pairs are stored in a Properties table, which
 * getValue looks up.
 */
package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;
import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;

public class NdmpMessageDataGetEnvRReply extends NdmpMessageDataReply {

	protected Properties env;

	public NdmpMessageDataGetEnvRReply() {
		super();
	}

	public void read(NdmpInput ndmpInputStream ) throws IOException {
		super.read(ndmpInputStream);
		env = new Properties();

		// A count of zero or less gives an empty table, and a duplicate key keeps the last value
		// read.
		int size = ndmpInputStream.getLong();
	    for (int i = 0; i < size; i++)
	    {
			String key = ndmpInputStream.getString();
			String val = ndmpInputStream.getString();
			env.put(key, val);
	    }
	}

	public void writeLog(NdmpDebugLog log) {
 	  log.println(50, "Env Vars: " + ((null == env) ? "" : env.toString()));
	  super.writeLog(log);
	}

	/**
	 * Returns null both before read has run and when the key is absent.
	 */
	public Object getValue(Object variable) {
		if (null==env) {
			return null;
		}
		return env.get(variable);
	}

}

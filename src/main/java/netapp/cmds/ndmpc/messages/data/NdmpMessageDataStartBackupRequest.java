/*
 * Encodes a start-backup request as the backup type string, then the number of environment
 * properties, then each property name and value as a string pair. read does nothing, so only the
 * two-argument constructor yields a request that can be written.
 */
package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageDataStartBackupRequest extends NdmpMessageData {

	private String       butype;
	private Properties   pval;

	public NdmpMessageDataStartBackupRequest() {
		super();
	}

	public NdmpMessageDataStartBackupRequest(String bu_type, Properties envProps) {
		super();
		this.butype = bu_type;
		this.pval = envProps;
	}

	public void read(NdmpInput ndmpInputStream) {
	}

	/**
	 * pval must be non-null, because propertyNames is called on it before anything is written.
	 */
	public void write(NdmpOutput ndmpOutputStream) throws IOException {

		Enumeration e = pval.propertyNames();

	    ndmpOutputStream.putString(butype);
	    ndmpOutputStream.putLong(pval.size());

	    // The loop is bounded by size(), so the count written just before is followed by that many
	    // name/value pairs.
	    for (int i=0; i<pval.size();i++)
	    {
	    	String prop = (String)e.nextElement();
	    	ndmpOutputStream.putString(prop);
	    	ndmpOutputStream.putString(pval.getProperty(prop));
	    }
	}

	public void writeLog(NdmpDebugLog log) {
    	log.println(50, "Start Backup Req for Butype: "+butype);
    	log.println(50, "Start Backup Env Vars: "+pval.toString());
	}


}

/*
 * Encodes a start-recover request in three sections: the environment as a count plus key/value
 * strings, the file list as a count plus per-entry fields, and last the backup type. A null env or
 * a null list is sent as a count of zero, so either may be omitted. read does nothing, and
 * writeLog prints the type, the environment and every file entry at level 50.
 */
package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;
import netapp.cmds.ndmpc.util.NdmpCons;

public class NdmpMessageDataStartRecoverRequest extends NdmpMessageData {

  private Properties env;
  private NdmpFileInfo[] nlist;
  private String bu_type;

  public NdmpMessageDataStartRecoverRequest() {
	super();
  }

  public NdmpMessageDataStartRecoverRequest(Properties env, NdmpFileInfo[] fileInfo, String butype) {
    super();
    this.bu_type = butype;
    this.env = env;
    nlist = fileInfo;
  }


  public void write(NdmpOutput ndmpOutputStream) throws IOException
  {
    //write env var
    if (null!=env)
    {
    	// keys() and size() both cover the table's own entries, so the count matches the pairs
    	// written. Every key must be a String, or the cast fails.
    	Enumeration e = env.keys();
        ndmpOutputStream.putLong(env.size());

        for (int i=0;i<env.size();i++)
        {
          String key = (String)e.nextElement();
          ndmpOutputStream.putString(key);

          String value = env.getProperty(key);
          ndmpOutputStream.putString(value);
        }
    }
	else 
	{
	    ndmpOutputStream.putLong(0); // env var
	}

    //write file entries
    if (null != nlist)
    {
      // Each entry is written as four strings followed by node and fhInfo. Each of those two
      // numbers is split into two longs through NdmpCons.getHighByte and getLowByte, high part
      // first.
      ndmpOutputStream.putLong(nlist.length);

      for (int i=0; i < nlist.length; i++)
      {
        ndmpOutputStream.putString(nlist[i].originalFilename);
        ndmpOutputStream.putString(nlist[i].destinationPath);
        ndmpOutputStream.putString(nlist[i].newFilename);
        ndmpOutputStream.putString(nlist[i].otherFilename);
        ndmpOutputStream.putLong(NdmpCons.getHighByte(nlist[i].node));
        ndmpOutputStream.putLong(NdmpCons.getLowByte(nlist[i].node));
        ndmpOutputStream.putLong(NdmpCons.getHighByte(nlist[i].fhInfo));
        ndmpOutputStream.putLong(NdmpCons.getLowByte(nlist[i].fhInfo));
      }
    }
    else
    {
      ndmpOutputStream.putLong(0); // file entry
    }

    // The backup type goes last here, after the file list, while the start-backup request writes
    // it first.
    ndmpOutputStream.putString(bu_type); // butype
  }

  // nothing to read for this request
  public void read(NdmpInput ndmpInputStream) throws IOException{
  }

  public void writeLog(NdmpDebugLog log)
  {
    log.println(50, "Recover start Req with Butype "+bu_type);

	String val = "Recover start Req with Env: " + ((null == env) ? "" : env.toString()) + "\r\n";
    // The null check in the loop condition means a missing list logs only the environment line.
    for (int i=0; null!=nlist && i< nlist.length;i++)
    {
      val += "\t Ndmp_name ["+i+"] : "+
             "Original Path : "+nlist[i].originalFilename+"\r\n"+
             "\t Destination path : "+nlist[i].destinationPath+"\r\n"+
             "\t New Name : "+nlist[i].newFilename+"\t Other Name : "+
             nlist[i].otherFilename+"\r\n"+
             "\t Node : "+nlist[i].node+"\t fh_info : "+nlist[i].fhInfo+"\r\n";
    }
    log.println(50, val);


  }
}

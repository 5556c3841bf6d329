/*
 * Encodes a data-listen request whose only field is the connection type, written and read as a
 * single long. writeLog prints that type at level 50.
 */
package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageDataListenRequest extends NdmpMessageData {

  private int dataConnectionType;
  
  /**
   * Leaves the type at 0, so a write before any read sends 0.
   */
  public NdmpMessageDataListenRequest()
  {
	  super();  
  }

  public NdmpMessageDataListenRequest(int dataConnectionType)
  {
    super();
    this.dataConnectionType = dataConnectionType;
  }

  public void write( NdmpOutput ndmpOutputStream ) throws IOException
  {

    ndmpOutputStream.putLong(dataConnectionType);
   
  }
	  
  // reads only the connection type
  public void read(NdmpInput ndmpInputStream) throws IOException{
	  // Reading mirrors write, so reading back a written request restores the same type.
	  this.dataConnectionType = ndmpInputStream.getLong(); //data conn type
}

  public void writeLog(NdmpDebugLog log)
  {
    log.println(50, "Data Listen with Connection type: "+dataConnectionType);
  }
}

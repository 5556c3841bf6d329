package netapp.cmds.ndmpc.messages.connect;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageConnectClientAuthRequest extends NdmpMessageData {

	protected NdmpAuthData authData;

	public NdmpMessageConnectClientAuthRequest() {
		this.authData = null;
	}

	public NdmpMessageConnectClientAuthRequest(NdmpAuthData authData) {
		this.authData = authData;
	}

	/**
	 * this method reads an NdmpMessageConnectClientAuthRequest from ndmpInputStream
	 *
	 * @param ndmpInputStream the data stream from which this message will be routed
	 */
    public void read(NdmpInput ndmpInputStream) throws IOException {
    	this.authData = new NdmpAuthData();
        this.authData.authtype = ndmpInputStream.getLong();
        switch (this.authData.authtype)
        {
            case 1:
                this.authData.auth_id = ndmpInputStream.getString();
                this.authData.auth_passwd = ndmpInputStream.getString();
                break;

            case 2:
                this.authData.auth_id = ndmpInputStream.getString();
                this.authData.auth_digest = ndmpInputStream.getBytes(16);	// an MD5 digest
                break;
        }
    }

	/**
	   * this method writes an NdmpMessageConnectClientAuthRequest to the specified output stream
	   *
	   * @param ndmpOutputStream the stream to which this NdmpMessage will be routed
	   */
    public void write(NdmpOutput ndmpOutputStream) throws IOException {
    	if (null == this.authData) {
    		return;
    	}
        ndmpOutputStream.putLong(this.authData.authtype);
        
        switch (authData.authtype)
        {
        case 1:
            ndmpOutputStream.putString(this.authData.auth_id);
            ndmpOutputStream.putString(this.authData.auth_passwd);
            break;

        case 2:
            ndmpOutputStream.putString(this.authData.auth_id);
            ndmpOutputStream.putFixedLenBytes(this.authData.auth_digest, this.authData.auth_digest.length);
            break;
        }
    }

	  /**
	   * Writes testing information about this message to the specified log
	   *
	   * @param log The log the message information will be written to
	   */
	  public void writeLog(NdmpDebugLog log)
	  {
		if (null == this.authData) {
			return;
		}
	    String val = "Auth Type: " + this.authData.authtype + "\r\n";
	    switch (authData.authtype)
	    {
	    case 1:
	      val += "\t Auth ID : " + this.authData.auth_id + "\t Passwd : " + "********";
	      break;
	    case 2:
	      val += "\t Auth ID : " + this.authData.auth_id + "\r\n" + "\t auth_digest : ";
	      for (int i = 0; i<this.authData.auth_digest.length; i++) {
	        val += " " + this.authData.auth_digest[i];
	      }
	      break;
	    }
	    log.println(50, val);
	  }

}

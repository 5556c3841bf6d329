/*
 * Decodes a connected notification that holds a reason code word, a protocol version short and a
 * text reason, read in that order. writeLog emits two debug entries: the first with the code and
 * version, the second with the text.
 */
package netapp.cmds.ndmpc.messages.notify;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageNotifyConnectedRReply extends NdmpMessageData {

    public int reasoncode;
    public short version;
    public String reasonString;

    public  NdmpMessageNotifyConnectedRReply () { }

    public void	read (NdmpInput input) throws IOException {
	reasoncode = input.getLong();
	// The version is a 16-bit field, unlike the 32-bit reason code read before it.
	version = input.getShort();	
	reasonString = input.getString();
    }

    public void	write (NdmpOutput output) throws IOException { }

    public void writeLog (NdmpDebugLog log) {
	log.println ( 50, "Notify connected reason: " + reasoncode + "\r\n" +
		      "\t Protocol version : " + version );
	log.println ( 50, "Notify connected, Text reason: " + reasonString);
    }

}

/*
 * Reads a log type word, a message id word and a text entry, in that order, from the input stream.
 * writeLog puts all three into a single debug entry, with a line break after the type.
 */
package netapp.cmds.ndmpc.messages.log;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageLogMessageRequest extends NdmpMessageData {

    public int logType;
    public int messageId;
    public String entry;

    public  NdmpMessageLogMessageRequest () {}

    public void	read (NdmpInput input) throws IOException {
	logType = input.getLong();
	messageId = input.getLong();	
	entry = input.getString();
    }

    public void	write (NdmpOutput output) throws IOException { }

    public void	writeLog (NdmpDebugLog log) {
	log.println (50, "Log Message of type: " +logType+"\r\n"+
		     "\t Message ID: "+ messageId + "\t Text Message: "+entry);
    }
}

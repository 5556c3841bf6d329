/*
 * Replies with the extension classes and their versions held in the shared ExtVersion object, and
 * marks on that object that the list has been requested. For each class it writes the class
 * number, then every version from the maximum down to the minimum.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_EXT_LIST
class NdmpdMessageConfigGetExtListReply extends NdmpdMessage {
    private int errcode; // reply
    private ExtVersion extVersion;

    protected NdmpdMessageConfigGetExtListReply(int msgid, 
        NdmpdInput i,
        NdmpdOutput o,
        ExtVersion extS) {

        super(msgid);
	    method = 266;
        name = "NDMP_CONFIG_GET_EXT_LIST";

        input = i;
        output = o;
        extVersion = extS;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        int i;
        errcode = 0;

        synchronized (output) {
            output.markStartRec();

            writeHeader();

            // getCalled is set while the output lock is held, before the list is read.
            extVersion.getCalled = true;

            int[] classes = extVersion.getClasses();
            byte[] minVers = extVersion.getMinVers();
            byte[] maxVers = extVersion.getMaxVers();
    
            output.putLong(errcode);
            output.putLong(classes.length);
    
    
            for (i = 0; i < classes.length; i++) {
                output.putLong(classes[i]);
                // The three arrays are read index for index against classes, and the count
                // includes both ends; for example, min 1 and max 3 give numVers 3, and the
                // versions are written as 3, 2, 1.
                int numVers = 1 + maxVers[i] - minVers[i];
                output.putLong(numVers);
                for (int j = 0; j < numVers; j++) {
                    output.putLong(maxVers[i] - j);
                }
            }

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
    }
}

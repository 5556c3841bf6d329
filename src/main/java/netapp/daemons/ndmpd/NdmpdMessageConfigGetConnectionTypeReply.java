/*
 * Replies with the address types supported for the session's protocol version. Versions 1 and 2
 * each have their own table, and every other version uses the V3 table. The record holds error
 * code 0, the table length, then each entry as one word.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_CONNECTION_TYPE
class NdmpdMessageConfigGetConnectionTypeReply extends NdmpdMessage {

    private int errcode; 

    protected NdmpdMessageConfigGetConnectionTypeReply(int msgid, 
                        NdmpdInput i, NdmpdOutput o) {
        super(msgid);
        method = 258;
        name = "NDMP_CONFIG_GET_CONNECTION_TYPE";

        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    /*
     * Returns the connection types supported for the protocol version.
     */
    protected void execute() throws IOException {
        errcode = 0;
        int[] connectionTypes;

        // The choice falls through to the V3 table for any version other than 1 or 2; for example,
        // version 4 gets NDMP_ADDR_TYPES_V3.
        if (version == 1) {
            connectionTypes = NdmpCons.NDMP_ADDR_TYPES_V1;
        } else if (version == 2) {
            connectionTypes = NdmpCons.NDMP_ADDR_TYPES_V2;
        } else {
            connectionTypes = NdmpCons.NDMP_ADDR_TYPES_V3;
        }
        
        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            // The length prefix must come before the entries so the reader knows how many words
            // follow.
            output.putLong(connectionTypes.length);

            for (int i = 0; i < connectionTypes.length; i++) {
                output.putLong(connectionTypes[i]);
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

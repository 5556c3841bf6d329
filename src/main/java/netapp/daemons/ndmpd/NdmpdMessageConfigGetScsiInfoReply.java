package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

import netapp.device.Scsi;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_SCSI_INFO
class NdmpdMessageConfigGetScsiInfoReply extends NdmpdMessage {

    private int errcode; // reply
    private int numdevfound;

    protected NdmpdMessageConfigGetScsiInfoReply(int msgid, 
                        NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 263;
        name = "NDMP_CONFIG_GET_SCSI_INFO";

        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        Properties detail;
        String device = "mc";
        int dcnt;
        String devalias = "";
        String portnum = null;
        int alid = 0;

		errcode = 0;

		// count the devices
        for (dcnt = 0; (Scsi.getInfo("" + dcnt) != null); dcnt++)
            continue;
        int devcount = dcnt;

        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            output.putLong(devcount);

            // output device information.

            dcnt = 0;
            // The second pass queries again from id 0, and the entries written must match the
            // count sent above.
            detail = Scsi.getInfo ("" + dcnt);

            while (detail != null) {
                int alcnt = 0;
                dcnt++;

                output.putString(detail.getProperty("MODEL"));
                output.putLong(1); // HBA number is always one
                portnum = detail.getProperty("ELECTRICAL_NAME");

                // NUM_ALIASES must be present and numeric; otherwise the Integer constructor
                // throws out of execute.
                int num_aliases = (new Integer (detail.getProperty("NUM_ALIASES"))).intValue();
                if (num_aliases == 0)
                {
                    // This is not supposed to happen but is allowed for
                    devalias = portnum; 
                }
                else
                {
                    devalias = detail.getProperty("ALIAS_PREFIX0");
                }
                output.putString(devalias); 
                output.putLong(0); // port number is always sent as 0

                // Specify the number of attribute pairs we're going to hand the client.
                output.putLong(3 + num_aliases);
                output.putString("ELECTRICAL_NAME");
                output.putString(detail.getProperty("ELECTRICAL_NAME"));
                output.putString("SERIAL_NUMBER");
                output.putString(detail.getProperty("SERIAL_NUMBER"));
                output.putString("WORLD_WIDE_NAME");
                output.putString(detail.getProperty("WORLD_WIDE_NAME"));

                // Now return all the aliases
                for (alcnt = 0; alcnt < num_aliases; alcnt++)
                {
                    // Alias n is sent under the name "ALIAS n" with the value of ALIAS_PREFIXn.
                    output.putString("ALIAS " + alcnt);                 
                    devalias = detail.getProperty("ALIAS_PREFIX" + alcnt);
                    output.putString(devalias); 
                }	      
                detail = Scsi.getInfo ("" + dcnt); // get the next detail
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

package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.StringTokenizer;

import netapp.util.ONTAP;
import netapp.util.Registry;

/**
 * A class created solely for the execution of requests of type:
 * NDMP_CONFIG_GET_HOST_INFO_V1
 */
class NdmpdMessageConfigGetHostInfoV1Reply extends NdmpdMessage {

    private int errcode; // reply

    protected NdmpdMessageConfigGetHostInfoV1Reply(int msgid, 
							NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 256;
        name = "NDMP_CONFIG_GET_HOST_INFO_V1";

        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    /**
     * Sends host identity plus the accepted authentication types taken from the ndmpd.authtype
     * option.
     */
    protected void execute() throws IOException {
        int wantChallenge = 0;
        int wantClearText = 0;
        int temp = 0;

        errcode = 0;

        String hostname =  ONTAP.getLocalHostName();
        String ostype =  System.getProperty("os.name");
        String osversion = System.getProperty("os.version");
        String hostid =  ONTAP.getHostid();
        int[] authentication = NdmpCons.NDMP_AUTH_TYPES;

        //  The ndmpd.authtype option lists the accepted authentication
        //  types, separated by commas: "challenge" and/or "plaintext".
        try {
            // temp counts every comma-separated token, unrecognized ones included.
            String authtypes = Registry.get("options.ndmpd.authtype");
            StringTokenizer t = new StringTokenizer(authtypes, ",");
            while (t.hasMoreTokens()) {
                temp++;
                String atype = t.nextToken();
                if (atype.equals("challenge")) {
                    wantChallenge = 1;
                }
                if (atype.equals("plaintext")) {
                    wantClearText = 1;
                }
            }
        } catch (IOException e) {
            // Fall back to challenge only.
            wantChallenge = 1;
            temp = 1;
        }

        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);

            output.putString(hostname);
            output.putString(ostype);
            output.putString(osversion);
            output.putString(hostid);
            if(temp == 2) {
                //
                // If the registry setting of the ndmpd.authtype option is "challenge, plaintext",
                // we send back the full authentication list since temp, which represents
                // the number of values in the option,  is 2.
                //
                output.putLong(authentication.length);
                for (int i = 0; i < authentication.length; i++) {
                    output.putLong(authentication[i]);
                }
            }
            else {
                // Either one is set in the registry option.
                output.putLong(1); // just one.
                // Relies on NDMP_AUTH_TYPES holding the plaintext type at index 0 and the
                // challenge type at index 1. When the token count is not 2, plaintext wins over
                // challenge.
                if (wantClearText == 1) {
                    output.putLong(authentication[0]);
                }
                else if (wantChallenge == 1) {
                    output.putLong(authentication[1]);
                }
                else {
                    // If neither plaintext or challenge is set, we send
                    // challenge as the default.
                    output.putLong(authentication[1]);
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

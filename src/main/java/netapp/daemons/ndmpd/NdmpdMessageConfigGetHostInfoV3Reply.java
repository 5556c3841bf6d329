/*
 * Answers a host-info request with error code 0, the local host name, the JVM's os.name and
 * os.version properties, and the host id. All four values are collected first, then written as one
 * record under a lock on output.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.ONTAP;

//	A class created solely for the execution of requests of type:
//	NDMP_CONFIG_GET_HOST_INFO_V3
class NdmpdMessageConfigGetHostInfoV3Reply extends NdmpdMessage {

    private int errcode; // reply

    protected NdmpdMessageConfigGetHostInfoV3Reply(int msgid, 
							NdmpdInput i, NdmpdOutput o) {
        super(msgid);
	    method = 256;
        name = "NDMP_CONFIG_GET_HOST_INFO_V3";

        input = i;
        output = o;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        errcode = 0;

        // The lookups happen before the synchronized block, so they run without holding the output
        // lock.
        String hostname =  ONTAP.getLocalHostName();
        String ostype =  System.getProperty("os.name");
        String osversion = System.getProperty("os.version");
        String hostid =  ONTAP.getHostid();

        synchronized (output) {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);

            // The four strings follow the error code in a fixed order: host name, OS type, OS
            // version, host id.
            output.putString(hostname);
            output.putString(ostype);
            output.putString(osversion);
            output.putString(hostid);
            output.markEndRec();

        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30,
                    "Error code: " + 
                    NdmpCons.ErrStrings[errcode]);
    }
}

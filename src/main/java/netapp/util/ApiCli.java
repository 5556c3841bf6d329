package netapp.util;

import java.io.IOException;

/**
 * Legacy cli api handler; it only logs that it is no longer supported.
 *
 **/

public class ApiCli implements ZapiHandler {
    
    /**
     * It only logs at level 3 and leaves the context untouched, so no result is produced.
     */
    public void api (ZapiContext zc) throws IOException { 
	ONTAP.syslog (3, "netapp.util.ApiCLI class no longer works, it's been rewritten in C.");
    }
}

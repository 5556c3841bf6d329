package netapp.util;

import java.io.IOException;

/**
 * Receiver of telnet session output
 */
public interface TelnetClient{

    /** close telnet client's stdout and stderr streams */
    public void closeTelnetClient() throws IOException;

    /** Add text to stdout buffer of client */
    public void writeTelnetStdout(String s)  throws IOException;
}

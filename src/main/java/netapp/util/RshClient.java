/*
 * Callback sink for remote shell stdout, stderr text, and session close.
 */
package netapp.util;

import java.io.IOException;

public interface RshClient {
	void writeRshStderr (String data) throws IOException;
	void writeRshStdout (String data) throws IOException;
	void closeRshClient () throws IOException;
}

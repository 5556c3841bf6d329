package netapp.daemons.sntp;

import java.io.PrintStream;

/**
 * Statistics kept by an SNTP transport.
 */

public interface SntpStats {
	public void printStatistics(PrintStream str);
}

package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * TapeNotLoadedException is an IOException thrown when the tape device does
 * not have a tape loaded in it
 */
public class TapeNotLoadedException extends IOException {

	/**
	 * Constructs a TapeNotLoadedException
	 * @param	reason	reason for the exception
	 */
	public TapeNotLoadedException(
		String reason)
	{
		// As an IOException, this is also caught by any handler for IOException.
		super(reason);
	}
}

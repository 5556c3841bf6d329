package netapp.daemons.sntp;

/**
 * An error encoding or decoding an SNTP message.
 */

public class SntpEncoderException extends Exception {
	public SntpEncoderException(String msg) {
		super(msg);
	}
}

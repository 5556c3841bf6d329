package netapp.daemons.sntp;

/**
 * Base encoder class ... must be sub-classed.
 */

public abstract class SntpEncoder {
	/**
	 * If any of the derived classes need to do something, set the encoder's
	 * debug state.
	 */
	protected int debugLevel_;

	/**
	 * The debug level stays 0 until setDebugLevel is called.
	 */
	public SntpEncoder() {
		debugLevel_ = 0;
	}

	/**
	 * Stored only; each subclass decides how to use the level during encode and decode.
	 */
	public void setDebugLevel(int debugLevel) {
		debugLevel_ = debugLevel;
	}

	/**
	 * Take an encoded sequence of bytes that represent an SNTP packet and
	 * return an SNTP packet that holds the data.
	 * 
	 * @param xport
	 *            the xport processing this packet
	 * @param data
	 *            the data representing the packet
	 * @return the decoded packet
	 * @throws SntpEncoderException
	 *             when there is an encoding problem
	 */
	public abstract SntpMessage decode(SntpXport xport, byte data[])
			throws SntpEncoderException;

	/**
	 * Take an SNTP message and produce an array of bytes that represents that
	 * message.
	 * 
	 * @param xport
	 *            the xport handling the message
	 * @param msg
	 *            the decoded message
	 * @return an array of bytes representing the message
	 * @throws SntpEncoderException
	 *             when there is an encoding problem
	 */
	public abstract byte[] encode(SntpXport xport, SntpMessage msg)
			throws SntpEncoderException;

}

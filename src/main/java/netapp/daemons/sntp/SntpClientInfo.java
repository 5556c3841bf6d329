package netapp.daemons.sntp;

/**
 * This class encapsulates information that is kept about a single received SNTP
 * message.
 */

public class SntpClientInfo {
	/* Received message */
	public SntpMessage message;

	/* Timestamps are in our timebase */
	public long originateTimestamp;
	public long receiveTimestamp;

	/* Timestamps are in the peer's timebase */
	public long transmitTimestamp;

	/* Various skew values */
	public long skew, absSkew, displacement;

	/**
	 * All stored timestamps are in microseconds. A zero originate timestamp in the reply falls
	 * back to the locally recorded send time.
	 */
	public SntpClientInfo(SntpMessage message, long localOriginateTimestamp,
			long currentTimestamp) {
		this.message = message;

		/*
		 * (a) transmitTimestamp is provided by the SNTP packet,
		 * receiveTimestamp is created locally
		 */
		this.originateTimestamp = (this.message.originateTimestamp == 0L)
				? localOriginateTimestamp
				: SntpDate.convertToUsecs(this.message.originateTimestamp);
		this.receiveTimestamp = currentTimestamp;
		// Example: originate 1,000,000 and receive 1,004,000 give displacement 2000. With transmit
		// 1,010,000, the prediction is 1,012,000 and the skew is -8000.
		this.transmitTimestamp = SntpDate
				.convertToUsecs(this.message.transmitTimestamp);

		/*
		 * (b) skew = Trecv - (Ttrans + displacement). Torig and Trecv are our
		 * times of sending the request and receiving the reply; Ttrans is the
		 * peer's time of transmitting the reply.
		 */

		/* Measure of call length (in usecs) */
		this.displacement = (this.receiveTimestamp - this.originateTimestamp)
				/ 2;

		/*
		 * This is what we've predicted the sender's timestamp will be when the
		 * packet is received
		 */
		long now = transmitTimestamp + displacement;

		/* Our skew */
		this.skew = currentTimestamp - now;

		/* Keep an absolute skew for comparison */
		this.absSkew = (this.skew < 0) ? -this.skew : this.skew;

	}
}

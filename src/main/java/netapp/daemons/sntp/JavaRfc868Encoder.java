package netapp.daemons.sntp;

/**
 * Encodes SNTP messages as the RFC 868 time protocol over UDP: a request is
 * an empty datagram, a reply the time in seconds since 1900 in 4 bytes.
 * A datagram on the time port (37) is a request, any other one a reply.
 */

public class JavaRfc868Encoder extends SntpEncoder {
	private SntpTypeEncoder types_ = new JavaSntpLittleEndianEncoder();

	public SntpMessage decode(SntpXport xport, byte data[])
			throws SntpEncoderException {
		SntpMessage msg = new SntpMessage();
		if (xport.getLocalPort() == InetSntpXport.RFC868_PORT) {
			msg.mode = SntpMessage.MODE_CLIENT;
		} else {
			msg.mode = SntpMessage.MODE_SERVER;
			msg.leapIndicator = SntpMessage.LI_NO_WARNING;
			msg.transmitTimestamp = ((long) types_.decodeInt(data, 0) & 0xFFFFFFFFL) << 32;
			msg.receiveTimestamp = msg.transmitTimestamp;
		}
		return msg;
	}

	public byte[] encode(SntpXport xport, SntpMessage msg)
			throws SntpEncoderException {
		if (msg.mode == SntpMessage.MODE_CLIENT) {
			return new byte[0];
		}
		byte[] data = new byte[4];
		types_.encodeInt(data, 0, (int) (msg.transmitTimestamp >>> 32));
		return data;
	}
}

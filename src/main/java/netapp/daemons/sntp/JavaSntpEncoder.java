package netapp.daemons.sntp;

/**
 * Encodes SNTP messages as the 48-byte NTP header of RFC 2030, followed by
 * the key identifier and message digest when there is a digest.
 */

public class JavaSntpEncoder extends SntpEncoder {
	private SntpTypeEncoder types_ = new JavaSntpLittleEndianEncoder();

	public SntpMessage decode(SntpXport xport, byte data[])
			throws SntpEncoderException {
		if (data.length < SntpMessage.MIN_LENGTH) {
			throw new SntpEncoderException("Short packet");
		}
		SntpMessage msg = new SntpMessage();
		msg.leapIndicator = (byte) ((data[0] >> 6) & 0x3);
		msg.version = (byte) ((data[0] >> 3) & 0x7);
		msg.mode = (byte) (data[0] & 0x7);
		msg.stratum = data[1];
		msg.poll = data[2];
		msg.precision = data[3];
		msg.rootDelay = types_.decodeInt(data, 4);
		msg.rootDispersion = types_.decodeInt(data, 8);
		msg.referenceId = types_.decodeInt(data, 12);
		msg.referenceTimestamp = types_.decodeTime(data, 16);
		msg.originateTimestamp = types_.decodeTime(data, 24);
		msg.receiveTimestamp = types_.decodeTime(data, 32);
		msg.transmitTimestamp = types_.decodeTime(data, 40);
		return msg;
	}

	public byte[] encode(SntpXport xport, SntpMessage msg)
			throws SntpEncoderException {
		int len = SntpMessage.MIN_LENGTH;
		if (msg.messageDigest != null) {
			len += 4 + msg.messageDigest.length;
		}
		byte[] data = new byte[len];
		data[0] = (byte) (((msg.leapIndicator & 0x3) << 6)
				| ((msg.version & 0x7) << 3) | (msg.mode & 0x7));
		data[1] = msg.stratum;
		data[2] = msg.poll;
		data[3] = msg.precision;
		types_.encodeInt(data, 4, msg.rootDelay);
		types_.encodeInt(data, 8, msg.rootDispersion);
		types_.encodeInt(data, 12, msg.referenceId);
		types_.encodeTime(data, 16, msg.referenceTimestamp);
		types_.encodeTime(data, 24, msg.originateTimestamp);
		types_.encodeTime(data, 32, msg.receiveTimestamp);
		types_.encodeTime(data, 40, msg.transmitTimestamp);
		if (msg.messageDigest != null) {
			types_.encodeInt(data, 48, msg.keyIdentifier);
			System.arraycopy(msg.messageDigest, 0, data, 52,
					msg.messageDigest.length);
		}
		return data;
	}
}

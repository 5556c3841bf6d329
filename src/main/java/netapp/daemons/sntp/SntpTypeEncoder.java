package netapp.daemons.sntp;

/**
 * Encodes and decodes the numeric fields of an SNTP message.
 */

public abstract class SntpTypeEncoder {
	public abstract int decodeInt(byte[] array, int offset)
		throws SntpEncoderException;

	public abstract long decodeTime(byte[] array, int offset)
		throws SntpEncoderException;

	public abstract void encodeInt(byte[] array, int offset, int val)
		throws SntpEncoderException;

	public abstract void encodeTime(byte[] array, int offset, long time)
		throws SntpEncoderException;
}

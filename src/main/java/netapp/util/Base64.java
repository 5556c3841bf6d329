package netapp.util;

/**
 * Base64 as used by HTTP Basic authorization.
 */
public class Base64 {
    public static String encode(byte[] data) {
	return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String s) {
	try {
	    return java.util.Base64.getMimeDecoder().decode(s);
	} catch (IllegalArgumentException e) {
	    return new byte[0];
	}
    }
}

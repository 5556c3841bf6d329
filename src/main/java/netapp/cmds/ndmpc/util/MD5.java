package netapp.cmds.ndmpc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 digest of bytes. */
public class MD5 {
    public byte[] digest(byte[] in, int off, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(in, off, len);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

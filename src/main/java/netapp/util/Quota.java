/*
 * Writes the quota file and switches quotas on, off, resizes or restarts them per volume.
 * updateQuotaFile picks an encoding from the registry key for the file's type, or by detecting
 * multibyte characters, and hands the text to one of two encoders. Both encoders end in
 * writeQuotaFile. The volume methods build a "quota <verb> <volume>" command for each volume and
 * run it through ONTAP.systemGrab. Output from the command is treated as the failure signal. Every
 * method reports through an ApiStatus code, "0" or "4", with a message.
 */
package netapp.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class Quota {
    /**
     * The one shared instance. The writing methods are synchronized on it, so file writes made
     * through getInstance run one at a time.
     */
    private static final Quota self = new Quota();

    public static final String QUOTA_FILE = "/etc/quotas";
    /**
     * Gives the key "status.fileinfo.type./etc/quotas". Its value is compared without regard to
     * case against the FILETYPE_ constants below.
     */
    public static final String QUOTA_FILETYPE_REG = "status.fileinfo.type." + QUOTA_FILE;
    private static final String FILETYPE_ASCII = "ascii";
    private static final String FILETYPE_UNICODE = "unicode";
    private static final String FILETYPE_UNKNOWN = "unknown";
    private static final String FILETYPE_NOFILE = "NOFILE";

    private Quota() {
    }

    public static Quota getInstance() {
        return self;
    }

    /**
     * Writes quota file to the filesystem, overwritting the file if it exists.
     * @param b a byte array of quota data
     * @param ascii true if ascii, false if unicode
     * @return ApiStatus() object giving status of outcome.
     */
    private synchronized ApiStatus writeQuotaFile(byte[] b, boolean ascii) {
        OutputStream fos;

        try {
            // The raw file stream is opened before it is wrapped, so if opening fails there is
            // nothing to close and the method returns status "4".
            FileOutputStream ofos = new FileOutputStream(QUOTA_FILE);
            if (ascii) {
                fos = new NoEmsOutputStream(ofos);
            } else {
                fos = new BufferedOutputStream(ofos);
            }
        } catch (IOException e) {
            return new ApiStatus("4", "Unable to open " + QUOTA_FILE + " message: " + e.getMessage());
        }

        try {
            fos.write(b, 0, b.length);
        } catch (IOException e) {
            return new ApiStatus("4", "IOException while writing " + QUOTA_FILE + " message: " + e.getMessage());
        }

        try {
            // Flushing first pushes any buffered bytes to the file before close releases it. A
            // failure in either step gives status "4".
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return new ApiStatus("4", "IOException while closing " + QUOTA_FILE + " message: " + e.getMessage());
        }

        return new ApiStatus("0", "Updated " + QUOTA_FILE + " successfully.");
    }

    private synchronized ApiStatus writeAsciiQuotaFile(String inStr) {
        // A null string reports status "0" and leaves any existing file untouched.
        if (inStr == null) {
            return new ApiStatus("0", "No contents were provided");
        }
        // getBytes uses the platform default charset, so each character becomes whatever bytes
        // that charset produces.
        return writeQuotaFile(inStr.getBytes(), true);
    }

    private synchronized ApiStatus writeUnicodeQuotaFile(String inStr) {
        int length;
        byte[] b;
        if (inStr == null) {
            return new ApiStatus("0", "No contents were provided");
        }

        length = inStr.length();
        // Two bytes per char plus a two-byte marker. For example, "ab" gives 2*2+2 = 6 bytes.
        b = new byte[(length * 2) + 2];
        // FF FE is the UTF-16 little-endian byte order mark, so the file is written as UTF-16LE.
        b[0] = (byte)0xFF;  // unicode
        b[1] = (byte)0xFE;

        for (int i = 0; i < length; i++) {
            int pos = (i * 2) + 2;
            char c = inStr.charAt(i);
            // Low byte first, then high byte. For example, 'A' (0x0041) is stored at pos and pos+1
            // as 0x41, 0x00.
            b[pos] = (byte)(c & 0x00ff);
            b[pos+1] = (byte)(c >>> 8);
        }

        return writeQuotaFile(b, false);
    }

    /**
     * Writes a quota file to the filesystem, overwritting the file if it exists.
     * @param inStr The new contents of the quota file.
     * @param ignoreFileType if true, the method should just use native multibyte detection
     * instead of relying on the content of the reg key status.fileinfo.type.
     * @return ApiStatus() object giving status of outcome.
     */
    public synchronized ApiStatus updateQuotaFile(String inStr, boolean ignoreFileType) {
        String fileType;
        boolean ascii;

        if (inStr == null) {
            return new ApiStatus("0", "No contents were provided");
        }

        // Any exception from the lookup, checked or not, makes the type "unknown", so the content
        // check below decides the encoding.
        try {
            fileType = Registry.get(QUOTA_FILETYPE_REG);
        } catch (Exception e) {
            fileType = FILETYPE_UNKNOWN;
        }

        // With ignoreFileType set, or a type of NOFILE or unknown (any case), the choice follows
        // what Utilities.containsMultiByte reports for the text: multibyte means Unicode,
        // otherwise ASCII.
        if (ignoreFileType || fileType.equalsIgnoreCase(FILETYPE_NOFILE)
                || fileType.equalsIgnoreCase(FILETYPE_UNKNOWN)) {
            if (Utilities.containsMultiByte(inStr)) {
                ascii = false;
            } else {
                ascii = true;
            }
        } else if (fileType.equalsIgnoreCase(FILETYPE_UNICODE)) {
            // For example, a registry value of "UNICODE" matches here, because equalsIgnoreCase
            // ignores case.
            ascii = false;
        } else {
            // FILETYPE_ASCII
            ascii = true;
        }

        if (ascii) {
            return writeAsciiQuotaFile(inStr);
        } else {
            return writeUnicodeQuotaFile(inStr);
        }
    }

    /**
     * Runs one command per volume in Vector order and does not stop at a failure. Elements must be
     * Strings, or the cast throws ClassCastException.
     */
    public ApiStatus turnQuotasOn(Vector volumes, Credentials creds) {
        Result result;
        Vector cmd;
        boolean failure = false;
        StringBuffer message = new StringBuffer();
        if (volumes != null && volumes.size() > 0) {
            Enumeration e = volumes.elements();
            while (e.hasMoreElements()) {
                String volname = (String) e.nextElement();
                cmd = new Vector();
                cmd.addElement("quota");
                cmd.addElement("on");
                cmd.addElement(volname);
                result = ONTAP.systemGrab(cmd, creds);
                /*
                 * If stderr looks like this it is not an error:
                 * quota on: Starting quota initialization for vol0 in the
                 * background. Use "quota logmsg" to see when quotas are initialized.
                 */
                if (result.hasOutput() && result.getOutput().indexOf("Starting quota initialization") == -1) {
                    // Output without the initialization notice marks a failure. Only these failure
                    // outputs are appended, with no separator, so a fully successful run returns
                    // "0" with an empty message.
                    failure = true;
                    message.append(result.getOutput());
                }
            }
            return failure ? new ApiStatus("4", message.toString()) : new ApiStatus("0", message.toString());
        } else {
            // A null or empty Vector runs no command and reports success.
            return new ApiStatus("0");
        }
    }

    /**
     * Unlike turnQuotasOn, any output at all from "quota off" counts as a failure and is appended
     * to the message.
     */
    public ApiStatus turnQuotasOff(Vector volumes, Credentials creds) {
        Result result;
        Vector cmd;
        StringBuffer message = new StringBuffer();
        boolean failure = false;
        if (volumes != null && volumes.size() > 0) {
            Enumeration e = volumes.elements();
            while (e.hasMoreElements()) {
                String volname = (String) e.nextElement();
                cmd = new Vector();
                cmd.addElement("quota");
                cmd.addElement("off");
                cmd.addElement(volname);
                result = ONTAP.systemGrab(cmd, creds);
                if (result.hasOutput()) {
                    failure = true;
                    message.append(result.getOutput());
                }
            }
            return failure ? new ApiStatus("4", message.toString()) : new ApiStatus("0", message.toString());
        } else {
            return new ApiStatus("0");
        }
    }

    /**
     * Same pattern as turnQuotasOff: any output from "quota resize" for a volume sets status "4"
     * and is collected.
     */
    public ApiStatus resizeQuotas(Vector volumes, Credentials creds) {
        Result result;
        Vector cmd;
        StringBuffer message = new StringBuffer();
        boolean failure = false;
        if (volumes != null && volumes.size() > 0) {
            Enumeration e = volumes.elements();
            while (e.hasMoreElements()) {
                String volname = (String) e.nextElement();
                cmd = new Vector();
                cmd.addElement("quota");
                cmd.addElement("resize");
                cmd.addElement(volname);
                result = ONTAP.systemGrab(cmd, creds);
                if (result.hasOutput()) {
                    failure = true;
                    message.append(result.getOutput());
                }
            }
            return failure ? new ApiStatus("4", message.toString()) : new ApiStatus("0", message.toString());
        } else {
            return new ApiStatus("0");
        }
    }

    public ApiStatus restartQuotas(Vector volumes, Credentials creds) {
        ApiStatus offStatus;
        ApiStatus onStatus;
        StringBuffer message = new StringBuffer();
        boolean failure = false;
        if (volumes != null && volumes.size() > 0) {
            // "on" is run even when "off" failed. The messages are joined in the order off, then
            // on, and either failure gives status "4".
            offStatus = turnQuotasOff(volumes, creds);
            onStatus = turnQuotasOn(volumes, creds);
            if (!offStatus.isSuccessful()) {
                message.append(offStatus.getMessage());
                failure = true;
            }
            if (!onStatus.isSuccessful()) {
                message.append(onStatus.getMessage());
                failure = true;
            }
            return failure ? new ApiStatus("4", message.toString()) : new ApiStatus("0", message.toString());
        } else {
            return new ApiStatus("0");
        }
    }
}

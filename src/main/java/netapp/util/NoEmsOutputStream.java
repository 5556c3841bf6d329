package netapp.util;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Writes a configuration file without raising the filer's
 * "configuration file changed" EMS event.
 */
class NoEmsOutputStream extends BufferedOutputStream {
    NoEmsOutputStream(OutputStream out) {
	super(out);
    }
}

/*
 * A checked IOException subtype that carries only a detail message.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

public class MediaException extends IOException {

	public MediaException(String errorDetails) {
		super(errorDetails);
	}
}

package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * Beginning Of Tape exception
 * This exeption is thrown when
 * Beginning Of Tape condition is reached 
 */

public class BOTException extends IOException
{
    /**
     * Extends IOException, so callers that catch IOException also catch this.
     */
    public BOTException(String s) {
	super(s);
    }
}

package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * Blank tape exception
 * This exeption is thrown when
 * blank tape is reached. i.e. when program
 * encounters blank headers 
 */

public class BlankTapeException extends IOException
{
    /**
     * Extends IOException, so callers that catch IOException also catch this.
     */
    public BlankTapeException(String s) {
	super(s);
    }
}

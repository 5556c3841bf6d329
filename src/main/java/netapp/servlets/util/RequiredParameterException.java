package netapp.servlets.util;

import java.io.IOException;

/**
Exception for a parameter that is missing but required.
*/
public class RequiredParameterException extends IOException
{
	/**
	 * Extends IOException, so handlers for IOException also catch this.
	 */
	public RequiredParameterException(String s) { super(s); }
}

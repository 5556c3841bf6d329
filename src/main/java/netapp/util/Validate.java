/*
 * Static checks on input strings: whether every char is at most 127, and whether a given char, the
 * NUL char or a slash occurs anywhere.
 */
package netapp.util;

/**
 *
 * Routines for domain validation of input field data
 *
 */

public class Validate
{
	public static boolean isASCII(String value)
	{
	    for(int i=0; i< value.length(); i++) {
	        // Any char code above 127 fails; an empty string passes because the loop never runs.
	        if (value.charAt(i) > 127) {
	            return false;
			}
		}
	    return true;
	}

	public static boolean hasChar(String value, int c)
	{
	    return (value.indexOf(c) == -1) ? false : true;
	}

	public static boolean hasNull(String value)
	{
	    return hasChar(value, (int)0);
	}

	public static boolean hasSlash(String value)
	{
	    return hasChar(value, (int)'/');
	}
}

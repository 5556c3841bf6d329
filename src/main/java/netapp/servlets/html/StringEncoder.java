package netapp.servlets.html;

/**
 * Encodes a string for the place it is written to (an attribute value, a URL).
 */
public interface StringEncoder
{
	public String encode( String str );
}

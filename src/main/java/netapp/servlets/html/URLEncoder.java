/*
 * Encodes strings with the JDK form encoder, e.g. spaces become '+', and returns null for null.
 */
package netapp.servlets.html;

public class URLEncoder implements StringEncoder
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see netapp.servlets.html.StringEncoder#encode(java.lang.String)
	 */
	public String encode( String value )
	{
		if ( value == null )
			return null;

		return java.net.URLEncoder.encode( value );
	}
}

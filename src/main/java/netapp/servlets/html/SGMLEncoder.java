package netapp.servlets.html;

/**
 * Escapes the characters SGML gives a meaning to in an attribute value.
 */
public class SGMLEncoder implements StringEncoder
{
	public String encode( String str )
	{
		StringBuffer b = new StringBuffer();
		for ( int i = 0; i < str.length(); i++ )
		{
			char c = str.charAt( i );
			switch ( c )
			{
			case '&': b.append( "&amp;" ); break;
			case '<': b.append( "&lt;" ); break;
			case '>': b.append( "&gt;" ); break;
			case '"': b.append( "&quot;" ); break;
			default: b.append( c );
			}
		}
		return b.toString();
	}
}

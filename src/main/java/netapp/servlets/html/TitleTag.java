/*
 * A title element whose rendered end tag is followed by a newline.
 */
package netapp.servlets.html;

public class TitleTag extends Tag
{
	public TitleTag()
	{
		super( "title" );
	}

	public String getEnd()
	{
		return new StringBuffer().append( super.getEnd() ).append( "\n" ).
		  toString();
	}
}

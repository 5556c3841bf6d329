/*
 * Renders an HTML style element, with the type attribute set through setType and a newline
 * appended after both the opening and the closing tag output.
 */
package netapp.servlets.html;

public class StyleTag extends Tag
{
	public static final String ATTR_TYPE = "type";

	public static final String TYPE_TEXT_CSS = "text/css";

	public StyleTag()
	{
		super( "style" );
	}

	public StyleTag( String type )
	{
		this();

		setType( type );
	}

	public void setType( String type )
	{
		setAttribute( ATTR_TYPE, type );
	}

	/**
	 * With no content the begin tag self-closes, e.g. <style />, followed by a newline.
	 */
	public String getBegin()
	{
		return new StringBuffer().append( super.getBegin() ).append( "\n" ).
		  toString();
	}

	public String getEnd()
	{
		return new StringBuffer().append( super.getEnd() ).append( "\n" ).
		  toString();
	}
}

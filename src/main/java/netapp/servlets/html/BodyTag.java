package netapp.servlets.html;

public class BodyTag extends Tag
{
	public BodyTag()
	{
		super( "body" );
		_needsEndTag = true;
	}

	public void setBGColor( String value )
	{
		setAttribute( "bgcolor", value );
	}
}

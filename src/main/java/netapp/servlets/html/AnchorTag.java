package netapp.servlets.html;

public class AnchorTag extends Tag
{
	public AnchorTag()
	{
		super( "a" );
		_needsEndTag = true;
	}

	public AnchorTag( String href )
	{
		this();
		setHref( href );
	}

	public void setHref( String href )
	{
		setHref( href, true );
	}

	public void setHref( String href, boolean encode )
	{
		setAttribute( "href", href, encode );
	}

	public void setOnClick( String script )
	{
		setAttribute( "onclick", script );
	}
}

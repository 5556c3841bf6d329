package netapp.servlets.html;

public class AppletTag extends Tag
{
	public AppletTag( String name )
	{
		super( "applet" );
		_needsEndTag = true;
		setAttribute( "name", name );
	}

	public void setMayscript()
	{
		setAttribute( "mayscript" );
	}

	public void setAlt( String value )
	{
		setAttribute( "alt", value );
	}

	public void setCodebase( String value )
	{
		setAttribute( "codebase", value );
	}

	public void setArchive( String value )
	{
		setAttribute( "archive", value );
	}

	public void setCode( String value )
	{
		setAttribute( "code", value );
	}

	public void setWidth( String value )
	{
		setAttribute( "width", value );
	}

	public void setHeight( String value )
	{
		setAttribute( "height", value );
	}
}

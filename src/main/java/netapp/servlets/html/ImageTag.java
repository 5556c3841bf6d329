package netapp.servlets.html;

public class ImageTag extends Tag
{
	public ImageTag()
	{
		super( "img" );
		_hasEndTag = false;
		setBorder( "0" );
	}

	public ImageTag( String src )
	{
		this();
		setSource( src );
	}

	public void setSource( String value )
	{
		setAttribute( "src", value );
	}

	public void setAlt( String value )
	{
		setAttribute( "alt", value );
	}

	public void setBorder( String value )
	{
		setAttribute( "border", value );
	}

	public void setAlign( String value )
	{
		setAttribute( "align", value );
	}

	public void setSize( String width, String height )
	{
		setAttribute( "width", width );
		setAttribute( "height", height );
	}
}

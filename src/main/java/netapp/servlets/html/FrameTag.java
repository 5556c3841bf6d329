package netapp.servlets.html;

public class FrameTag extends Tag
{
	public FrameTag( String name )
	{
		super( "frame" );
		_hasEndTag = false;
		setAttribute( "name", name );
	}

	public void setSource( String value )
	{
		setAttribute( "src", value );
	}

	public void setScrolling( String value )
	{
		setAttribute( "scrolling", value );
	}

	public void setTitle( String value )
	{
		setAttribute( "title", value );
	}

	public void setNoResize()
	{
		setAttribute( "noresize" );
	}
}

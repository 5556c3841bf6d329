package netapp.servlets.html;

public class FrameSetTag extends Tag
{
	public FrameSetTag()
	{
		super( "frameset" );
		_needsEndTag = true;
	}

	public void setBorder( String value )
	{
		setAttribute( "border", value );
	}

	public void setRows( String value )
	{
		setAttribute( "rows", value );
	}

	public void setColumns( String value )
	{
		setAttribute( "cols", value );
	}
}

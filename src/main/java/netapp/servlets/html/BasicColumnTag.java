package netapp.servlets.html;

public class BasicColumnTag extends Tag
{
	protected BasicColumnTag( String elem )
	{
		super( elem );
	}

	public void setAlign( String value )
	{
		setAttribute( "align", value );
	}

	public void setVAlign( String value )
	{
		setAttribute( "valign", value );
	}

	public void setWidth( String value )
	{
		setAttribute( "width", value );
	}

	public void setBGColor( String value )
	{
		setAttribute( "bgcolor", value );
	}

	public void setColSpan( int value )
	{
		setAttribute( "colspan", Integer.toString( value ) );
	}

	public void setRowSpan( int value )
	{
		setAttribute( "rowspan", Integer.toString( value ) );
	}

	public void setNoWrap()
	{
		setAttribute( "nowrap" );
	}
}

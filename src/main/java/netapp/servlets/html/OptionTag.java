package netapp.servlets.html;

public class OptionTag extends Tag
{
	public OptionTag( String value )
	{
		super( "option" );
		_needsEndTag = true;
		setAttribute( "value", value );
	}

	public OptionTag( String value, boolean selected )
	{
		this( value );
		if ( selected )
			setSelected();
	}

	public void setSelected()
	{
		setAttribute( "selected" );
	}
}

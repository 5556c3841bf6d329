package netapp.servlets.html;

public class InputTag extends SimpleInputTag
{
	public InputTag( String type, String name )
	{
		super( type, name );
	}

	public InputTag( String type, String name, String value )
	{
		this( type, name );
		setValue( value );
	}

	public void setValue( String value )
	{
		setValue( value, true );
	}

	public void setValue( String value, boolean encode )
	{
		setAttribute( "value", value, encode );
	}

	public String getValue()
	{
		return getAttribute( "value" );
	}

	public void setDisabled( boolean disabled )
	{
		if ( disabled )
			setAttribute( "disabled" );
		else
			removeAttribute( "disabled" );
	}

	public boolean isDisabled()
	{
		return isSet( "disabled" );
	}

	public void setConfirm( String msg )
	{
		setAttribute( "onclick", "return confirm('" + msg + "')" );
	}
}

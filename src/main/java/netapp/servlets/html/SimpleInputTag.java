package netapp.servlets.html;

public class SimpleInputTag extends Tag
{
	protected SimpleInputTag( String type, String name )
	{
		super( "input" );
		_hasEndTag = false;
		setAttribute( "type", type );
		if ( name != null )
			setAttribute( "name", name );
	}

	public void setChecked( boolean checked )
	{
		if ( checked )
			setAttribute( "checked" );
		else
			removeAttribute( "checked" );
	}

	public void setSize( int size )
	{
		setAttribute( "size", Integer.toString( size ) );
	}

	public void setConfirmCheckboxes( String form, String msg, String errMsg, String prefix )
	{
		setAttribute( "onclick", "return confirmCheckboxes(" + form + ",'" + jsEscape( msg ) + "','" + jsEscape( errMsg ) + "','" + prefix + "')" );
	}

	private static String jsEscape( String s )
	{
		if ( s == null )
			return null;
		return s.replace( "\\", "\\\\" ).replace( "'", "\\'" );
	}
}

package netapp.servlets.html;

public class ParamTag extends Tag
{
	public ParamTag( String name, String value )
	{
		super( "param" );
		_hasEndTag = false;
		setAttribute( "name", name );
		setAttribute( "value", value );
	}
}

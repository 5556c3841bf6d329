package netapp.servlets.html;

public class ScriptTag extends Tag
{
	public ScriptTag()
	{
		super( "script" );
		_needsEndTag = true;
	}

	public ScriptTag( String language )
	{
		this();
		setAttribute( "language", language );
	}
}

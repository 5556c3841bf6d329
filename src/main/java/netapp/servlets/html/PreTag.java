package netapp.servlets.html;

public class PreTag extends Tag
{
	public PreTag()
	{
		super( "pre" );
		_needsEndTag = true;
	}

	public PreTag( String text )
	{
		this();
		add( text );
	}
}

package netapp.servlets.html;

public class HeadTag extends Tag
{
	public HeadTag()
	{
		super( "head" );
		_needsEndTag = true;
	}
}

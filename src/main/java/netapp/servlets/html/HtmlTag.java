package netapp.servlets.html;

public class HtmlTag extends Tag
{
	public HtmlTag()
	{
		super( "html" );
		_needsEndTag = true;
	}
}

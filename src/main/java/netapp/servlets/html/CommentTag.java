package netapp.servlets.html;

public class CommentTag extends Tag
{
	public CommentTag( String text )
	{
		super( "!--" );
		_isComment = true;
		add( text );
	}

	public String getBegin()
	{
		return "<!-- ";
	}

	public String getEnd()
	{
		return " -->";
	}
}

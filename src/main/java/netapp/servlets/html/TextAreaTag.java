/*
 * A textarea form element named at construction, with setters for rows, columns and wrap style.
 * Because hasContent always reports true, it never self-closes and always renders a closing tag,
 * even with no text.
 */
package netapp.servlets.html;

public class TextAreaTag extends Tag
{
	public static final String WRAP_OFF = "off";

	public static final String WRAP_VIRTUAL = "virtual";

	public static final String WRAP_PHYSICAL = "physical";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_WRAP = "wrap";

	private static final String ATTR_ROWS = "rows";

	private static final String ATTR_COLS = "cols";

	/**
	 * Private, so every instance gets a name attribute.
	 */
	private TextAreaTag()
	{
		super( "textarea" );
	}

	public TextAreaTag( String name )
	{
		this();

		setName( name );
	}

	public void setName( String name )
	{
		setAttribute( ATTR_NAME, name );
	}

	public void setRows( String rows )
	{
		setAttribute( ATTR_ROWS, rows );
	}

	public void setColumns( String cols )
	{
		setAttribute( ATTR_COLS, cols );
	}

	public void setWrapStyle( String style )
	{
		setAttribute( ATTR_WRAP, style );
	}

	public boolean hasContent()
	{
		return true;
	}
}

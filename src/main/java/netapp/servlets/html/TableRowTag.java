/*
 * A tr element that accepts only cell, header and comment tags as child tags. newColumn and
 * newHeader create a cell, pass it through that check, append it and hand it back for filling. The
 * begin tag and the full rendering each end with a newline.
 */
package netapp.servlets.html;

public class TableRowTag extends Tag
{
	public static final String ATTR_BGCOLOR = "bgcolor";
	public static final String ATTR_ALIGN = "align";
	public static final String ATTR_VALIGN = "valign";

	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_CENTER = "center";

	public static final String VALIGN_TOP = "top";
	public static final String VALIGN_BOTTOM = "bottom";
	public static final String VALIGN_CENTER = "center";
	public static final String VALIGN_BASELINE = "baseline";

	public TableRowTag()
	{
		super( "tr" );
	}

	public void setBGColor( String color )
	{
		setAttribute( ATTR_BGCOLOR, color );
	}

	public void setAlign( String align )
	{
		setAttribute( ATTR_ALIGN, align );
	}

	public void setVAlign( String align )
	{
		setAttribute( ATTR_VALIGN, align );
	}

	public TableColumnTag newColumn()
	{
		TableColumnTag t = new TableColumnTag();
		add( t );
		return t;
	}

	public TableHeaderTag newHeader()
	{
		TableHeaderTag t = new TableHeaderTag();
		add( t );
		return t;
	}

	public String getBegin()
	{
		return new StringBuffer().append( super.getBegin() ).append( "\n" ).
		  toString();
	}

	public String toString()
	{
		return new StringBuffer().append( super.toString() ).append( "\n" ).
		  toString();
	}

	/**
	 * Any other Tag is rejected with IllegalArgumentException, while strings still go through the
	 * inherited add(String). A null tag fails every instanceof test and then throws
	 * NullPointerException at getClass.
	 */
	public void add( Tag tag )
	  throws IllegalArgumentException
	{
		if ( !(tag instanceof TableColumnTag)
		  && !(tag instanceof TableHeaderTag)
		  && !(tag instanceof CommentTag))
		{
			throw new IllegalArgumentException(
			  new StringBuffer()
			    .append( "Attempted to add an object of type '" )
			    .append( tag.getClass().getName() )
			    .append( "' to a TableRowTag." ).toString() );
		}

		super.add( tag );
	}
}

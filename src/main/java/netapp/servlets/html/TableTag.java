/*
 * A table element that accepts only row and comment tags. newRow appends a checked row and returns
 * it, while makeHeader builds a standalone header row that the caller must add itself. The setters
 * turn sizes and styling into attributes, and the rendered begin tag and the whole table each end
 * with a newline.
 */
package netapp.servlets.html;

public class TableTag extends Tag
{
	public static final String ATTR_BGCOLOR = "bgcolor";
	public static final String ATTR_BORDER = "border";
	public static final String ATTR_COLS = "cols";
	public static final String ATTR_HEIGHT = "height";
	public static final String ATTR_WIDTH = "width";
	public static final String ATTR_CELLPADDING = "cellpadding";
	public static final String ATTR_CELLSPACING = "cellspacing";

	public TableTag()
	{
		super( "table" );
	}

	public void setWidth( String w )
	{
		setAttribute( ATTR_WIDTH, w );
	}

	/**
	 * Stores the number as decimal text, e.g. 100 becomes "100", which is then encoded like any
	 * other value.
	 */
	public void setWidth( int w )
	{
		setWidth( Integer.toString( w ) );
	}

	public void setHeight( String h )
	{
		setAttribute( ATTR_HEIGHT, h );
	}

	public void setHeight( int h )
	{
		setHeight( Integer.toString( h ) );
	}

	public void setCols( int c )
	{
		setAttribute( ATTR_COLS, Integer.toString( c ) );
	}

	public void setBGColor( String color )
	{
		setAttribute( ATTR_BGCOLOR, color );
	}

	public void setBorder( String border )
	{
		setAttribute( ATTR_BORDER, border );
	}

	public void setPadding( String padding )
	{
		setAttribute( ATTR_CELLPADDING, padding );
	}

	public void setSpacing( String spacing )
	{
		setAttribute( ATTR_CELLSPACING, spacing );
	}

	/**
	 * Writes the same cellpadding attribute as setPadding, so whichever runs last wins.
	 */
	public void setCellpadding( String padding )
	{
		setAttribute( ATTR_CELLPADDING, padding );
	}

	public TableRowTag newRow()
	{
		TableRowTag t = new TableRowTag();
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
	 * Each header becomes a centered td, not a th, holding a b tag with the raw text. An empty
	 * array yields a row with no cells, and a null array throws NullPointerException.
	 */
	public static TableRowTag makeHeader( String[] headers )
	{
		TableRowTag header = new TableRowTag();
		for ( int i = 0; i < headers.length; i++ )
		{
			String str = headers[i];
			TableColumnTag column = new TableColumnTag();
			column.setAlign( TableRowTag.ALIGN_CENTER );
			Tag b = new Tag( "b" );
			b.add( str );
			column.add( b );
			header.add( column );
		}

		return header;
	}

	public void add( Tag tag )
	{
		if ( !(tag instanceof TableRowTag)
		  && !(tag instanceof CommentTag) )
		{
			throw new IllegalArgumentException(
			  new StringBuffer()
			    .append( "Attempted to add an object of type '" )
			    .append( tag.getClass().getName() )
			    .append( "' to a TableTag." ).toString() );
		}

		super.add( tag );

	}
}

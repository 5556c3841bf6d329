/*
 * A td cell whose addNonBlank puts a non-breaking space in place of null or empty text.
 */
package netapp.servlets.html;

public class TableColumnTag extends BasicColumnTag
{
	public TableColumnTag()
	{
		super( "td" );
	}

	public void addNonBlank( String str )
	{
		if (str==null || str.length()==0)
			super.add( "&nbsp;" );
		else
			super.add( str );
	}
}

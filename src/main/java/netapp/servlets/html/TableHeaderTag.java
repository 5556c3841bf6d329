/*
 * A th header cell that takes all its behaviour from its parent class.
 */
package netapp.servlets.html;

public class TableHeaderTag extends BasicColumnTag
{
	public TableHeaderTag()
	{
		super( "th" );
	}
}

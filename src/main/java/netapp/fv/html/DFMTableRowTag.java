/*
 * Table row that styles itself and the cells it creates with fixed CSS classes.
 */
package netapp.fv.html;

import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableHeaderTag;
import netapp.servlets.html.TableRowTag;

/**
 * A table row tag which is specific to Data Fabric Manager
 */

public class DFMTableRowTag extends TableRowTag
{
	public DFMTableRowTag()
	{
		setAttribute("class", "fc1");
    	}

	public TableColumnTag td()
	{
		TableColumnTag tag = super.newColumn();
		// Copies the row's class at the time the cell is created, so rows that DFMTableTag.tr
		// switches to "fc2" give their later cells "fc2" too.
		tag.setAttribute("class", getAttribute("class"));
		tag.setAlign("center");
		return tag;
	}

	public TableHeaderTag th()
	{
		TableHeaderTag tag = super.newHeader();
		tag.setAttribute("class", "fc4");
		return tag;
	}

}

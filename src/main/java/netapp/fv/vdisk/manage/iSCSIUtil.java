package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.Tag;

public class iSCSIUtil {
	
	// Get a new checkbox tag
	static Tag GetCheckBox(String checkBoxName){
		InputTag checkBox = new InputTag("checkbox", checkBoxName);
		return checkBox;
	}
	
	// for building links
	static AnchorTag GetLink(String linkName, String href) {
		return GetLink(linkName, href, null, null);
	}

	/**
	 * The query is appended only when both parts are non-null, inserted as given. ("x", "a.html",
	 * "tsih", "5") links to "a.html?tsih=5".
	 */
	static AnchorTag GetLink(String linkName, String href,
			String queryName, String queryValue) {
		String url = href;
		if (queryName != null && queryValue != null) {
			url += "?" + queryName + "=" + queryValue;
		}
		AnchorTag link = new AnchorTag(url);
		link.add(linkName);
		return link;
	}
	
	// remove PREPREFIX_CHARS chars from each key of the table and
	// then return an enumeration of them
	static Enumeration removePrefix(Hashtable table, final int PREPREFIX_CHARS)
	{
		Vector v = new Vector();
		Enumeration e = table.keys();
		while (e.hasMoreElements())
		{
			String s = (String)e.nextElement();
			v.addElement(s.substring(PREPREFIX_CHARS));
	    }
	    return v.elements();
	}

	// Method to add name and value cells to a specified row or to create
	// a new row to hold the name and value. If bold==true the
	// name is highlighted in bold, otherwise not.
	static DFMTableRowTag addColumns(DFMTableTag table, DFMTableRowTag row, String name, String value, boolean bold) throws IOException{
		// create new row if no reference passed in
		if (row == null){
			row = table.tr();
		}
		// A null name or value skips that cell. Neither is escaped, so callers pass escaped text
		// or intended HTML.
		if (name != null){
			TableColumnTag nameTag = row.td();
			// highlight name if bold = true
			if (bold){
				nameTag.setAlign("left");
				nameTag.add("<b>" + name + "</b>");
			} else {
				nameTag.add(name);
			}
		}
		if (value != null){
			row.td().add(value);
		}
		return row;
	}
	
	static void addBlankRow(DFMTableTag table) throws IOException{
		DFMTableRowTag row = table.tr();
		row.setAttribute("height", "20");  
		// The &nbsp; gives the cell content so the 20-high spacer row renders.
		row.td().add("&nbsp;");
	}

}

/*
 * Shows one wizard step that asks whether the LUN should be mapped to an existing initiator group
 * or to a newly created one. getPageContent builds a single-column table holding a spacer, a
 * prompt and the radio-button row from getQueryRow. handleNext reads the submitted radio value to
 * pick the next page. handleBack returns to AddGroupsPage. The "new" radio is pre-checked, so a
 * normal submit always carries a choice.
 */
package netapp.fv.vdisk.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class ExistingOrNewPage extends BasePage
{
	//  constants /////////////////////////////////////////////////////////////

	private final static String EXISTING_OR_NEW = "existing_or_new";
	private final static String EXISTING        = "existing";
	private final static String NEW             = "new";


	//  public methods ////////////////////////////////////////////////////////

	public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request)
	{
		clearErrorList();
		// Going back does no validation and returns a fresh AddGroupsPage, after dropping any
		// errors gathered on this page.
		return new AddGroupsPage();
	} //  end of handleBack() method

	//------------------------------------------------------------------------

	public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request)
	{
		clearErrorList();
		// val is null when the request lacks the field, for example when no radio button was
		// checked.
		String val = request.getParameter(EXISTING_OR_NEW);
		if (val != null) {
			// Only the exact value "existing" leads to UseExistingGroupPage. "new", or any other
			// non-null value, leads to CreateNewGroupPage.
			if (val.equals(EXISTING))
				return new UseExistingGroupPage();
			else
				return new CreateNewGroupPage();
		}

		// Returning this page redisplays the same question when no choice was submitted.
		return this;
	} //  end of handleNext() method

	//------------------------------------------------------------------------

	private TableRowTag getQueryRow(WizardServlet servlet)
	{
		// Builds one outer row whose cell holds a centred inner table, 70% wide, with a single
		// cell containing the prompt and both radio buttons.
		TableRowTag      row      = new TableRowTag();
		TableColumnTag   td       = null;
		Tag              tag      = null;
		TableTag         table    = null;
		InputTag         input    = null;
		TableRowTag      innerRow = null;
		TableColumnTag   innerTd  = null;
		Tag              br       = null;

		td  = new TableColumnTag();
		tag = new Tag("center");
			table = new TableTag();
			table.setBorder("0");
			table.setAttribute("width", "70%");
				innerRow = new TableRowTag();
					innerTd = new TableColumnTag();
					innerTd.setAttribute("width", "70%");
						// A single br tag object is added at every line break in the cell.
						br = new Tag("br");
						
						innerTd.add(br);
						innerTd.add("Map the LUN to an existing initiator group, or create a new initiator "
								+ "group and map to the new group?");

						innerTd.add(br);

						input = new InputTag("radio", EXISTING_OR_NEW, NEW);
						// NEW is checked by default, so a plain Next submits "new" and handleNext
						// never sees null in normal use.
						input.setAttribute("checked");
						input.setClass("radio");
						innerTd.add("&nbsp;&nbsp;&nbsp;&nbsp;");
						innerTd.add(input);
						innerTd.add("Create new initiator group");

						innerTd.add(br);

						// Sharing the name EXISTING_OR_NEW makes the two buttons one radio group,
						// so the browser submits exactly one value.
						input = new InputTag("radio", EXISTING_OR_NEW, EXISTING);
						input.setClass("radio");
						innerTd.add("&nbsp;&nbsp;&nbsp;&nbsp;");
						innerTd.add(input);
						innerTd.add("Use existing initiator group");

					innerRow.add(innerTd);

				table.add(innerRow);

			tag.add(table);

		td.add(tag);
		
		row.add(td);
		return row;
	} //  end of getQueryRow() method

	//------------------------------------------------------------------------

	public String getHeader(WizardServlet servlet, HttpServletRequest request)
	{
		return "LUN Wizard: Use Existing Group or Create New Group?";
	} //  end of getHeader() method

	//------------------------------------------------------------------------

	public List getPageContent(WizardServlet servlet, HttpServletRequest request)
	{
		Vector    content = new Vector();
		TableTag  table   = null;
		Tag       tag     = new Tag("br");

		table = new TableTag();
		table.setWidth("100%");
			// "1" is the column count handed to the row helpers, matching this one-column table.
			table.add(getSpacerRow("1"));

			table.add(getTextRow("Indicate whether you want to map the LUN to "
								 + "an existing initiator group, or to a "
								 + "newly created initiator group.", "1"));

			table.add(getQueryRow(servlet));

		content.add(table);
		return content;
	} //  end of getPageContent() method

} //  end of ExistingOrNewPage class

/*
 * First page of the LUN wizard. It shows a welcome heading and explanatory text in a one-column
 * table and disables Back. Its Next always leads to LUNParamsPage.
 */
package netapp.fv.vdisk.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.TableTag;

public class IntroPage extends BasePage
{
	//  constants ////////////////////////////////////////////////////////////
  
	private static final String NUM_COLS = "1";

	private static final String INTRO_HDG =
		"Welcome to the LUN Wizard!";

	private static final String INTRO_MSG =
		"<p>The LUN Wizard steps you through the process of creating and "        +
		"mapping new LUNs.  You will be asked for information about the LUN, as " +
		"well as any initiator groups you would like to map the LUN to.  As "     +
		"part of that process, you will be able to create new initiator groups "  +
		"from within the LUN Wizard.</p>"										   +

		"<p>Until you reach the <b>Commit Changes</b> page, no permanent changes " +
		"are made to the Filer. At any point in time, you may exit the LUN "       +
		"Wizard by pressing the <b>Cancel</b> button, and no changes will be "     +
		"made to the Filer.";
		
	
	//  public methods ////////////////////////////////////////////////////////

	public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request) {
		// Nothing is read from the request, so Next always advances to the LUN parameters page.
		return new LUNParamsPage();
	} //  end of handleNext() method

	//------------------------------------------------------------------------

	public String getHeader(WizardServlet servlet, HttpServletRequest request)
	{
		return "LUN Wizard: Welcome!";
	} //  end of getHeader() method

	//------------------------------------------------------------------------

	public List getPageContent(WizardServlet servlet, HttpServletRequest request)
	{
		Vector content = new Vector();
		TableTag table = null;

		// be sure prior Back destination isn't reachable

		servlet.disableBack();

		//  note: this table is being created *without* a header row
		table = new TableTag();
		table.setAttribute("width", "100%");
			table.add(getSpacerRow(NUM_COLS));
			// The heading is wrapped in bold markup before being added as a text row.
			table.add(getTextRow("<b>" + INTRO_HDG + "</b>", NUM_COLS));
			table.add(getSpacerRow(NUM_COLS));
			// INTRO_MSG carries its own paragraph markup, so it is added as-is rather than wrapped
			// like the heading.
			table.add(getTextRow(INTRO_MSG, NUM_COLS));
		
		content.add(table);

		return content;
	} //  end of getPageContent() method

} //	end of IntroPage class

/*
 * Abstract wizard page that adds one initiator to the new initiator group. Subclasses supply the
 * type string, the display label and the name check. getPageContent shows any errors, then one
 * form row. With no known initiators, that row is a text field plus a hidden field forcing
 * "enter". Otherwise it offers two radio buttons, one with the text field and one with a list of
 * known initiators of this page's type. handleNext and handleBack copy the submitted values into
 * the session so a redisplay keeps them. On a valid name, handleNext passes it to
 * AddInitiatorsPage and clears those session keys.
 */
package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.Initiator;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Utilities;

public abstract class InitiatorPage extends BasePage
{
	//-  constants /////////////////////////////////////////////////////////////

	protected static String NEW_WWN   = "new_wwn";     //  session param(String) - new wwn to add
	protected static String KNOWN_WWN = "known_wwn";   //  session param(String) - selected from known wwns

	/**
	 * Radio group name; its submitted value is SELECT or ENTER.
	 */
	private static final String SELECT_OR_ENTER = "select_or_enter";
	private static final String SELECT          = "select";
	private static final String ENTER           = "enter";


	//-  InitiatorPage interface ///////////////////////////////////////////////

	//  protected methods /////////////////////////////////////////////////////

	protected abstract boolean isValidName(String name);

	//------------------------------------------------------------------------

	protected abstract String getNameString();

	//------------------------------------------------------------------------
	
	protected abstract String getInitiatorType();

	//------------------------------------------------------------------------
	
	protected boolean isFCP() {
		// Exact, case-sensitive comparison, so a subclass must return precisely "FCP" or "iSCSI"
		// for these checks to hold.
		return getInitiatorType().equals("FCP");
	} //  end of isFCP() method

	//------------------------------------------------------------------------

	protected boolean isISCSI() {
		return getInitiatorType().equals("iSCSI");
	} //  end of isISCSI() method

	
	//-  WizardPage interface /////////////////////////////////////////////////

	//  public methods ////////////////////////////////////////////////////////

	//  Preserve the entered, selected and radio button values in the session
	//  before returning to the initiators page.

	public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request)
	{
		// The typed name is saved unconditionally. The other two values only overwrite the session
		// when present in the request.
		String newName = trim(request.getParameter(NEW_WWN));
		servlet.setSessionParam(NEW_WWN, newName);
		
		String knownName = request.getParameter(KNOWN_WWN);
		if (knownName!=null) servlet.setSessionParam(KNOWN_WWN, knownName);
		
		String selectOrEnter = request.getParameter(SELECT_OR_ENTER);
		if (selectOrEnter!=null) servlet.setSessionParam(SELECT_OR_ENTER, selectOrEnter);

		// Back performs no validation and does not clear errors.
		return new AddInitiatorsPage();
	} //  end of handleBack() method

	//------------------------------------------------------------------------

	public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request)
	{
		clearErrorList();

		String nameString = getNameString();

		String newName = trim(request.getParameter(NEW_WWN));
		servlet.setSessionParam(NEW_WWN, newName);

		String knownName =  request.getParameter(KNOWN_WWN);
		if (knownName!=null) servlet.setSessionParam(KNOWN_WWN, knownName);

		String selectOrEnter = request.getParameter(SELECT_OR_ENTER);
		if (selectOrEnter!=null) servlet.setSessionParam(SELECT_OR_ENTER, selectOrEnter);
		
		// A missing or empty radio value is an error. When only the text field is shown, the
		// hidden ENTER field keeps this from firing.
		if ((selectOrEnter == null) || (selectOrEnter.length() == 0)) {
			addError("Please indicate whether you are selecting a known " +
					 nameString + " or entering a new " + nameString + " by " +
					 "clicking on the appropriate button below.");
			return this;
		}
		
		// chosenName stays null if the radio value is neither SELECT nor ENTER. Both subclasses'
		// isValidName reject null with an error, so the page is redisplayed.
		String chosenName = null;

		if (selectOrEnter.equals(SELECT) ) {
			// Selecting from the list without picking an entry leaves knownName null or blank,
			// which is rejected here.
			if (Utilities.isNullOrBlank(knownName)) {
				addError("You have chosen <b>Select known " + nameString + 
						 "</b> but have not selected at least one value "   +
						 "from the list.  Please select one or more values " +
						 "from the list.");
				return this;
			}

			chosenName = knownName;
		}
		else if (selectOrEnter.equals(ENTER) ) {
			if (Utilities.isNullOrBlank(newName)) {
				addError("You have chosen <b>Enter new " + nameString + 
						 "</b> but have not entered a new " + nameString +
						 ". Please enter a new " + nameString + ".");
				return this;
			}

			// Both branches have already ensured chosenName is non-blank before validation runs.
			chosenName = newName;
		}
		
		//  check error conditions

		if (isValidName(chosenName)) {
			// Only a name that passed the subclass check reaches AddInitiatorsPage.addWWN.
			AddInitiatorsPage.addWWN(chosenName, servlet);
			//  avoid "accumulator" effect on KNOWN_WWN and NEW_WWN
			servlet.removeSessionParam(KNOWN_WWN);
			servlet.removeSessionParam(NEW_WWN);
			// Clearing the radio choice too means the next rendering falls back to ENTER as the
			// default.
			servlet.removeSessionParam(SELECT_OR_ENTER);
			return new AddInitiatorsPage();
		}
		else
			return this;
	} //  end of handleNext() method

	//------------------------------------------------------------------------

	private SelectTag getKnownInitiators(Set knownInitiators)
	{
		// The list is named KNOWN_WWN, so the picked option is submitted under the same key
		// handleNext reads. It shows five rows at a time.
		SelectTag  select = new SelectTag(KNOWN_WWN);
		OptionTag  option = null;
		String     name   = null;

		select.setSize("5");
		select.addNL();
		Iterator it = knownInitiators.iterator();
		while (it.hasNext()) {
			name = (String) it.next();
			
			try {
				// Keeps only initiators whose type equals this page's type. For example, an iSCSI
				// initiator is omitted from the FCP page.
				if (Initiator.getFilerInitiatorByName(name).getType().equals(getInitiatorType())) {
					// The option's value and its visible text are both the initiator name.
					option = new OptionTag(name);
					option.add(name);

					select.add(option);
					select.addNL();
				}
			}
			catch (IOException e) {
				//  skip initiators whose details cannot be read
			}
		}

		return select;
	} //  end of getKnownInitiators() method
	
	//------------------------------------------------------------------------

	private InputTag getNewWWNInput(WizardServlet servlet, HttpServletRequest request)
	{
		//  new wwn edit value
		String newName = servlet.getSessionParam(NEW_WWN);
		// No saved value, as on the first visit, gives an empty field.
		if (newName == null)
			newName = "";

		InputTag input = new InputTag("text", NEW_WWN);
		input.setAttribute("size", "22");
		input.setValue(newName);
			
		return input;
	} //  end of getNewWWNInput() method
	
	//------------------------------------------------------------------------
	
	private FormRow getInitiatorsRow(WizardServlet servlet, HttpServletRequest request)
	{
		TableColumnTag td = null;

		Set      knownInitiators = null;
		boolean  hasInitiators   = false;

		try {
			// The initiator data is refreshed before reading names, so the list reflects the
			// current state each time the page renders.
			Initiator.refresh();
			knownInitiators = Initiator.getInitiatorNames(true);
			hasInitiators = ((knownInitiators != null) && (knownInitiators.size() > 0));
		}
		catch (IOException e) {
			// On a read failure the page falls back to the no-initiators layout, a single text
			// field.
			knownInitiators = new HashSet();
			hasInitiators   = false;
		}

		FormRow row = new FormRow();
		row.setLabel("Initiator:");
		row.setHelpURL("LUNs/Initiator_Groups/Fields/Initiators.htm");
		
		String nameString = getNameString();
		
		if (!hasInitiators) {
			row.setDescription("Enter the " + nameString +  " of a new initiator");
			row.add(getNewWWNInput(servlet, request));
			// The hidden field always submits ENTER, which satisfies handleNext's radio check when
			// no radio buttons are shown.
			row.add( new InputTag("hidden", SELECT_OR_ENTER, ENTER) );
		}
		else {
			row.setDescription("Add an initiator to the new initiator group "     +
							   "by selecting from the list of initiators known " +
							   "to the filer or entering the " + nameString +    
							   " of a new initiator.");
			
			TableTag table = new TableTag();
			table.setBorder("0");
			table.setAttribute("width", "100%");
			
			String existingNewWWN = servlet.getSessionParam(KNOWN_WWN);
			if (existingNewWWN == null) existingNewWWN = "";
			
			String select_or_enter = servlet.getSessionParam(SELECT_OR_ENTER);
			// With no saved choice, the "Enter new" radio button is pre-checked.
			if ((select_or_enter == null) || (select_or_enter.length() == 0))
				select_or_enter = ENTER;
			
			TableRowTag          radioRow   = new TableRowTag();
			TableColumnTag       radioCol   = new TableColumnTag();
			InputTag             radioButton   = null;
			
			radioCol.setVAlign("top");
			radioCol.setAttribute("colspan", "2");
			radioButton = new InputTag("radio", SELECT_OR_ENTER, ENTER);
			radioButton.setClass("radio");
			if (select_or_enter.equals(ENTER))
				radioButton.setChecked(true);
			radioCol.add(radioButton);
			radioCol.add("&nbsp;Enter&nbsp;new&nbsp;" + nameString + ":");
			radioRow.add(radioCol);
			table.add(radioRow);
			
			radioRow = new TableRowTag();
			Tag          indentCol = new TableColumnTag();
			indentCol.setAttribute("width", "30%");
			// kludge, but this is fast and works
			indentCol.add("<pre>   </pre>");
			radioRow.add(indentCol);
			
			td = new TableColumnTag();
			td.setAttribute("align", "center");
			td.setVAlign("top");
			// The text field is pre-filled from the session, so a typed name survives an error
			// redisplay or a Back.
			td.add(getNewWWNInput(servlet, request));
			radioRow.add(td);
			table.add(radioRow);
			
			
			radioRow = new TableRowTag();
			radioCol = new TableColumnTag();
			radioCol.setVAlign("top");
			radioCol.setAttribute("colspan", "2");
			radioButton = new InputTag("radio", SELECT_OR_ENTER, SELECT);
			radioButton.setClass("radio");
			if (select_or_enter.equals(SELECT))
				radioButton.setChecked(true);
			radioCol.add(radioButton);
			radioCol.add("&nbsp;Select&nbsp;known&nbsp;" + nameString + ":");
			radioRow.add(radioCol);
			table.add(radioRow);
			
			radioRow = new TableRowTag();
			indentCol = new TableColumnTag();
			indentCol.setAttribute("width", "30%");
			// kludge, but this is fast and works
			indentCol.add("<pre>   </pre>");
			radioRow.add(indentCol);
			
			td = new TableColumnTag();
			td.setAttribute("width", "70%");
			td.setAttribute("align", "center");
			td.setVAlign("top");
			td.add(getKnownInitiators(knownInitiators));
			radioRow.add(td);
			table.add(radioRow);	
			
			row.add(table);
		}
		return row;
	} //  end of getInitiatorsRow() method

	//-------------------------------------------------------------------------

	public List getPageContent(WizardServlet servlet, HttpServletRequest request)
	{
		Vector       content    = new Vector();
		FormTable    table      = null;
		TableRowTag  messageRow = null;
		TableColumnTag td = null;
		
		table = new FormTable();
		
		// Errors from the last handleNext are shown above the form in a cell spanning both
		// columns.
		if (hasErrors()) {
			messageRow = new TableRowTag();
			td = new TableColumnTag();
			td.setAttribute("colspan", "2");
			td.add(getErrorList());
			messageRow.add(td);
			table.add(messageRow);
		}

		table.add(getInitiatorsRow(servlet, request));

		content.add(table);

		return content;
	} //  end of getPageContent() method

} //	end of InitiatorPage class

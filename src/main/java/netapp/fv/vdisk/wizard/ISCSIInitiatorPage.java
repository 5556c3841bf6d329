package netapp.fv.vdisk.wizard;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.util.Utilities;

/**
 * iSCSI version of the initiator page. A node name must be in the iqn or eui form.
 */
public class ISCSIInitiatorPage extends InitiatorPage
{
	//-  constants /////////////////////////////////////////////////////////////

	protected final static String NEW_NODENAME   = "iscsi_new_nodename";
	/**
	 * Like NEW_NODENAME, these are new names and do not change InitiatorPage's NEW_WWN and
	 * KNOWN_WWN.
	 */
	protected final static String KNOWN_NODENAME = "iscsi_known_nodename";

	private final static String HEADER_MSG = "Enter/Select iSCSI Initiator for New Group";

	private final static String INVALID_NODENAME_MSG =
		"The node name you have specified isn't valid. A valid iSCSI node name "  +
		"has one of two forms:\n"												  +
		"<ul>\n"																  +
		"  <li>iqn.YYYY-MM.com.netapp.diskarrays\n"							      +
		"  <li>eui.HHHHHHHHHHHHHHHH - where H is any hexadecimal digit\n"	      +
		"</ul>\n"															      +
		"Please specify a new iSCSI node name using one of the forms "            +
		"shown above.";


	//-  ISCSIInitiatorPage interface //////////////////////////////////////////

	//  private methods ///////////////////////////////////////////////////////

	private boolean isValidIQN(String nodeName)
	{
		if (!nodeName.startsWith("iqn."))
			return false;

		// sub-string past iqn. prefix
		String value = nodeName.substring(4);

		// there should be a dot after the yyyy-mm part of the iqn.yyyy-mm string
		int dot_pos = value.indexOf('.');

		// After "iqn." the first dot must sit at index 7, so the date part is exactly seven
		// characters. For example, "iqn.2001-04.x" gives "2001-04".
		if (dot_pos != 7)
			return false;

		// extract yyyy-mm
		String mcy = value.substring(0, dot_pos);

		// total length of mcy string should be 7
		if (mcy.length() != 7)
			return false;

		// break mcy (month century year) out into constituent parts
		String yearStr  = mcy.substring(0, 4);
		// The month is taken from index 5 to 7. The character at index 4 is skipped.
		String monthStr = mcy.substring(5, 7);
		
		try {
			int year  = Integer.parseInt(yearStr);

			// years before 1970 are rejected
			if (year < 1970)
				return false;

			int month = Integer.parseInt(monthStr);

			// months are from 1-12
			if ((month < 1) || (month > 12))
				return false;

			// convert to zero-based month for construction of Calendar object
			month--;

			// clear() drops the time fields, so the date built here is midnight on the first day
			// of the given month. The current month therefore passes and any later month fails.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, month, cal.getMinimum(Calendar.DATE));

			// date shouldn't be calendared with a date in the future
			Calendar now = Calendar.getInstance();

			if (now.getTime().before(cal.getTime()))
				return false;
				
		} catch (NumberFormatException e) {
			// A year or month that does not parse makes the name invalid instead of raising an
			// exception.
			return false;
		}

		return true;
	} //	end of isValidIQN() method

	//------------------------------------------------------------------------

	private boolean isValidEUI(String nodeName)
	{
		if (!nodeName.startsWith("eui."))
			return false;

		// sub-string past eui. prefix
		String value = nodeName.substring(4);

		// Exactly 16 characters must follow "eui.", for example "eui.0123456789ABCDEF", and all
		// must be hexadecimal.
		if (value.length() != 16)
			return false;

		return isHexNumber(value);
	} //  end of isValidEUI() method

	//------------------------------------------------------------------------

	private boolean isValidISCSIName(String nodeName)
	{
		// The iqn form is tried first. A name only has to match one of the two forms.
		return isValidIQN(nodeName) || isValidEUI(nodeName);
	} //	end of isValidISCSIName() method


	//-  InitiatorPage interface ///////////////////////////////////////////////

   	protected String getNameString() {
   		// The nbsp entities keep the label on one line wherever it is inserted into HTML,
   		// including the error messages built from it.
   		return "iSCSI&nbsp;node&nbsp;name";
   	} //  end of getNameString() method

	//------------------------------------------------------------------------

	protected boolean isValidName(String name)
	{
		// Blank input is reported before the format check, so null never reaches isValidISCSIName.
		if (Utilities.isNullOrBlank(name)) {
			addError("You must specify a non-blank iSCSI node name");
			return false;
		}

		if (!isValidISCSIName(name)) {
			addError(INVALID_NODENAME_MSG);
			return false;
		}

		return true;
	} //  end of isValidName() method

	//------------------------------------------------------------------------

	protected String getInitiatorType() {
		return "iSCSI";
	} //  end of getInitiatorType() method


	//-  WizardPage interface /////////////////////////////////////////////////

	//  public methods ////////////////////////////////////////////////////////

   	public String getHeader(WizardServlet servlet, HttpServletRequest request) {
		return "LUN Wizard: " + HEADER_MSG;
   	} //  end of getHeader() method

}  //	end of ISCSIInitiatorPage sub-class

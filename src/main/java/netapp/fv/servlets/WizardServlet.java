/*
 * Drives a multi-page HTML wizard in which every page posts back to this same servlet. Each
 * request restores carried-over values from hidden fields, rebuilds the page that was shown from
 * the class name in a hidden field, and works out which button was pressed by matching its label.
 * It then lets that page choose the next page to display and renders it. The rendered page is a
 * fixed-height table with a header row, the page's own content and a Back/Cancel/Next row,
 * followed by hidden fields that carry the session values forward. The request-scoped state lives
 * in instance fields of the shared servlet, so service() is synchronized.
 */
package netapp.fv.servlets;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HtmlTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.StyleTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;

//A WizardServlet knows how to handle the submission and display
//of Wizard pages.  In order to submit over and over to the same
//servlet, the hidden _submit_page_ parameter has a value equal to the
//class name of the wizard page that was displayed.
//
//Subclasses implement getDefaultPage(); each WizardPage supplies
//its title, header and page content.

public abstract class WizardServlet extends FilerViewServlet {

	// instance variables
	protected InputTag _nextButton;

	/**
	 * Back is a submit input named like Next, so the pressed button's label arrives as the value
	 * of that shared name.
	 */
	protected InputTag _backButton;

	protected InputTag _cancelButton;

	/**
	 * Holds the values carried between pages. Keys carry the session prefix, and each value is
	 * either a String or a Set of Strings. initialize() rebuilds it from the request on every
	 * call.
	 */
	private Hashtable _sessionParams;

	/**
	 * The page whose content is rendered and whose class name is written into the form; getTitle
	 * and getHeader read it.
	 */
	private WizardPage _displayPage;

	/**
	 * Total table height in pixels. The content cell gets what is left after the header and button
	 * rows.
	 */
	protected int _height = 350;

	protected int _btnRowHeight = 30;

	protected int _headerRowHeight = 30;

	private String _width = "100%";

	private String _title = "Default Wizard Title";

	public static final String ACTION_BUTTON_NAME = "_action_"; // for
																// submit or
																// cancel
																// button

	private static final String NO_ACTION = "no action";

	private static final String SUBMIT_PAGE_NAME = "_submit_page_";

	public static final String WIZARD_FORM_NAME = "_wizard_form_";

	private static final String SESSION_PARAM_NAMES = "_session_params_";

	private static final String SESSION_PARAM_PREFIX = "_session_";

	/**
	 * Names the wizard writes into its own form; isReservedName compares against them ignoring
	 * case.
	 */
	private static final String[] RESERVED_NAMES = {
		WIZARD_FORM_NAME,
		SUBMIT_PAGE_NAME,
		ACTION_BUTTON_NAME,
		SESSION_PARAM_NAMES
	};

	public static String SUBMIT_PARAGRAPH_ID = "submit_paragraph";

	public static String DEFAULT_NEXT_LABEL = " Next > ";

	public static String DEFAULT_BACK_LABEL = " < Back ";

	public static String DEFAULT_CANCEL_LABEL = " Cancel ";

	public static String DEFAULT_COMMIT_LABEL = " Commit ";
	
	public static String DEFAULT_FINISH_LABEL = " Finish ";

	// codes returned by getSubmitButton
	public static final int DEFAULT = 0;

	public static final int NEXT = 1;

	public static final int BACK = 2;

	public static final int CANCEL = 3;

	public static final String WIZARD_BGCOLOR = "#EEEEEE";

	public static final String WIZARD_FGCOLOR = "#000000";

	public static final String WIZARD_HDR_BGCOLOR = "#000088";

	public static final String WIZARD_HDR_FGCOLOR = "#FFFFFF";

	public static String _confirmation = "Review the parameters shown below, "
			+ "and then use the "
			+ "Commit"
			+ " button to commit the changes, "
			+ "use the Back button make corrections, or use the Cancel button to "
			+ "abort the operation.";

	public WizardServlet() {
		super();
		// Next and Back share one parameter name, so getSubmitButton tells them apart only by
		// their current labels.
		_nextButton = new InputTag("submit", ACTION_BUTTON_NAME,
				DEFAULT_NEXT_LABEL);
		_backButton = new InputTag("submit", ACTION_BUTTON_NAME,
				DEFAULT_BACK_LABEL);
		_cancelButton = getSimpleCancelButton();
	}

	protected InputTag getSimpleCancelButton() {
		// Asks for confirmation, then closes the wizard window
		InputTag retVal = new InputTag("button", ACTION_BUTTON_NAME,
				DEFAULT_CANCEL_LABEL);
		// confirmAndCloseWizard is the script function that getScript adds to every wizard page.
		retVal.setAttribute("onClick", "confirmAndCloseWizard();");
		return retVal;
	}

	/*
	 * Get a "finish" button closes the current browser window. This button can
	 * be useful on the last page after submission has occurred.
	 */
	public static InputTag getSimpleFinishButton() {
		InputTag retVal = new InputTag("button", ACTION_BUTTON_NAME,
				DEFAULT_FINISH_LABEL);
		retVal.setAttribute("onClick", "window.close();");
		return retVal;
	}

	public ScriptTag getScript(HttpServletRequest request,
			HttpServletResponse response) {
		ScriptTag retVal = super.getScript(request, response);
		retVal
				.add("function confirmAndCloseWizard() {\n"
						+ "  if (confirm(\"Cancel and Close Wizard Window?\")) { \n"
						+ "    window.close();\n" + "  }\n" + "}\n");
		return retVal;
	}

	/**
	 * Synchronized because _sessionParams, _displayPage and the button tags are fields on the one
	 * servlet instance that all requests share, and each request overwrites them.
	 */
	public synchronized void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must run before any page handler, so that handlers reading session values see those
		// posted by the previous page.
		initialize(request);
		int submitButton = getSubmitButton(request);

		WizardPage page = getSubmittingPage(request);

		// No page name posted, or a name that could not be loaded (getSubmittingPage returned
		// null), starts the wizard at the default page.
		if (page == null) {
			setDisplayPage(getDefaultPage());
		} else if (submitButton == BACK) {
			setDisplayPage(page.handleBack(this, request));
		} else if (submitButton == NEXT) {
			setDisplayPage(page.handleNext(this, request));
		} else if (submitButton == CANCEL) {
			// Cancel goes to the page from getCancelPage rather than to the page that was
			// submitted.
			page = getCancelPage();
			setDisplayPage(page.handleCancel(this, request));
		} else {
			setDisplayPage(page.handleSubmission(this, request));
		}

		response.setContentType(contentType());

		// Both no-cache headers keep browsers from showing a stale wizard step after Back or
		// reload.
		response.setHeader("Cache-control", "no-cache");

		response.setHeader("Pragma", "no-cache");

		HtmlTag html = new HtmlTag();
		html.add(getHead(request, response));
		html.addNL();
		html.add(getBody(request, response));
		html.addNL();
		BasicServlet.print(response, html.toString());
		recordUsage();
	}

	/**
	 * Only names listed under SESSION_PARAM_NAMES are restored. A name with one value is stored as
	 * a String and a name with several values as a Set, so a one-element Set written by
	 * addSessionParams comes back as a String.
	 */
	private void initialize(HttpServletRequest request) {
		_sessionParams = new Hashtable();

		String[] paramNames = request.getParameterValues(SESSION_PARAM_NAMES);

		for (int i = 0; paramNames != null && i < paramNames.length; i++) {
			String[] values = request.getParameterValues(paramNames[i]);
			if (values.length == 1) {
				_sessionParams.put(paramNames[i], values[0]);
			} else {
				// more than one value, must be a multi-select box, create
				// a Set object
				HashSet parameterValuesSet = new HashSet(values.length);
				parameterValuesSet.addAll(Arrays.asList(values));

				_sessionParams.put(paramNames[i], parameterValuesSet);
			}
		}
	}

	private void resetButtons() {
		enableBack();
		setBackButtonLabel(DEFAULT_BACK_LABEL);
		enableNext();
		setNextButtonLabel(DEFAULT_NEXT_LABEL);
		enableCancel();
		setCancelButtonLabel(DEFAULT_CANCEL_LABEL);
	}

	/**
	 * Compares ignoring case; for example "_ACTION_" counts as reserved.
	 */
	public boolean isReservedName(String name) {
		for (int i = 0; i < RESERVED_NAMES.length; i++) {
			if (name.equalsIgnoreCase(RESERVED_NAMES[i]))
				return true;
		}

		return false;
	}
	
	private String getSessionParamName(String name)
	{
		return SESSION_PARAM_PREFIX + name;
	}
	
	private String stripSessionPrefix(String name)
	{
		return name.substring(name.lastIndexOf(SESSION_PARAM_PREFIX) + 1);
	}
	
	/**
	 * Both branches store a new HashSet, so later changes to the caller's set do not reach the
	 * stored one. With copyElements true, each element is cast to String, so a non-String element
	 * throws ClassCastException.
	 */
	public void setSessionParam(String name, Set values, boolean copyElements)
	{
		if (copyElements) {
			Set tmpSet = new HashSet(values.size());
			
			for (Iterator it = values.iterator(); it.hasNext();)
				tmpSet.add((String) it.next());
			
			_sessionParams.put(getSessionParamName(name), tmpSet);
		} else {
			Set tmpSet = new HashSet(values.size());
			
		    tmpSet.addAll(values);
		    _sessionParams.put(getSessionParamName(name), tmpSet);
		}
		
	}
	
	public void setSessionParam(String name, Set values)
	{
		setSessionParam(name, values, true);
	}

	/**
	 * Duplicates collapse in the HashSet, so {"a","a","b"} is stored as two values and their order
	 * is not kept.
	 */
	public void setSessionParam(String name, String[] values, boolean copyElements)
	{
		HashSet valueSet = new HashSet(values.length);
		valueSet.addAll(Arrays.asList(values));
		setSessionParam(name, valueSet, copyElements);
	}
		
	public void setSessionParam(String name, String[] values)
	{
		setSessionParam(name, values, true);
	}

	/**
	 * A null name stores nothing. A null value is stored as the empty string, which round-trips
	 * through its hidden field as "".
	 */
	public void setSessionParam(String name, String value, boolean copyElements)
	{
		if (name == null) {
			return;
		}
		
		if (value == null) {
			value = "";
		}
		
		_sessionParams.put(getSessionParamName(name), value);
	}
	
	public void setSessionParam(String name, String value)
	{
		setSessionParam(name, value, true);
	}

	public void removeSessionParam(String name)
	{
		_sessionParams.remove(getSessionParamName(name));
	}
	
	/**
	 * For a Set value, the result is whichever element the set's iterator returns first, which for
	 * a HashSet is not tied to insertion order. A missing name gives null.
	 */
	public String getSessionParam(String name)
	{
		if (name == null) {
			return null;
		}

		String sessionParamName = getSessionParamName(name);
		
		String retVal = null;
		
		if (_sessionParams.containsKey(sessionParamName)) {
			Object element = _sessionParams.get(sessionParamName);
			
			if (element instanceof String)
				retVal = (String)element;
			else if (element instanceof Set) {
				Iterator it = ((Set)element).iterator();
				Object elt = it.next();
				if (elt instanceof String)
					retVal = (String)elt;
			}
				
		}
		
		return retVal;
	}
	
	/**
	 * A Set gives its elements in iteration order, a String gives a one-element array, and a
	 * missing name gives null.
	 */
	public String[] getSessionParamValues(String name)
	{
		if (name == null) {
			return null;
		}
		
		String sessionParamName = getSessionParamName(name);
		
		String[] retVal = null;

		if (sessionParamName != null  && _sessionParams.containsKey(sessionParamName)) {
			Object element = _sessionParams.get(sessionParamName);
			if (element instanceof Set) {
				Set tmpSet = (Set) element;
				Iterator tmpSetItr = tmpSet.iterator();

				retVal = new String[tmpSet.size()];
				String tmpElement = null;
				int i = 0;
				
				while (tmpSetItr.hasNext() && i < retVal.length) {
					tmpElement = (String)tmpSetItr.next();
					retVal[i++] = tmpElement;
				}
			} else if (element instanceof String) {
				retVal = new String[1];
				retVal[0] = (String)element;
			}
		}

		return retVal;
	}
	
	/**
	 * Matches the posted label against the button labels still held from the last render. For
	 * example, if a page relabels Next to " Commit ", a posted " Commit " maps to NEXT. An absent
	 * parameter gives NO_ACTION, which matches none of them.
	 */
	public int getSubmitButton(HttpServletRequest request) {
		String button = BasicServlet.getParameter(request, ACTION_BUTTON_NAME,
				NO_ACTION);

		int retval = DEFAULT;

		if (button.equals(_nextButton.getValue())) {
			retval = NEXT;
		} else if (button.equals(_backButton.getValue())) {
			retval = BACK;
		} else if (button.equals(_cancelButton.getValue())) {
			retval = CANCEL;
		}

		return retval;
	}

	public void setDisplayPage(WizardPage page) {
		_displayPage = page;
	}

	protected WizardPage getDisplayPage() {
		return _displayPage;
	}

	public abstract WizardPage getDefaultPage();

	public WizardPage getCancelPage() {
		return null;
	}

	/**
	 * The class name comes from the posted form. It is loaded without initialization and checked
	 * to be a WizardPage before instantiation, which needs an accessible no-argument constructor.
	 * Each listed failure is logged at level 3 and gives null, which service() treats as a fresh
	 * start.
	 */
	protected WizardPage getSubmittingPage(HttpServletRequest request) {
		String pageName = BasicServlet.getParameter(request, SUBMIT_PAGE_NAME);

		WizardPage page = null;

		if (pageName != null) {
			try {
				Class pageClass = Class.forName(pageName, false,
						WizardServlet.class.getClassLoader());
				if (!WizardPage.class.isAssignableFrom(pageClass)) {
					throw new ClassCastException(pageName);
				}
				page = (WizardPage) pageClass.newInstance();
			} catch (ClassNotFoundException e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Couldn't find wizard page class '" + pageName
						+ "': " + e.getMessage());
			} catch (InstantiationException e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Couldn't create instance of wizard page class '"
						+ pageName + "': " + e.getMessage());
			} catch (IllegalAccessException e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Denied access to wizard page class '" + pageName
						+ "': " + e.getMessage());
			} catch (SecurityException e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Not allowed to create instance of wizard page "
						+ "class '" + pageName + "': " + e.getMessage());
			} catch (ExceptionInInitializerError e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Error occurred while creating instance "
						+ "of wizard page class '" + pageName + "': "
						+ e.getMessage());
			} catch (ClassCastException e) {
				ONTAP.syslog(3, getTitle() + ": "
						+ "Wizard page class '" + pageName + "' is not a "
						+ "WizardPage: " + e.getMessage());
			}
		}

		return page;
	}

	/**
	 * The form's action, so each wizard step posts back to this servlet.
	 */
	public String getMyURL() {
		return "/servlets/" + getResource();
	}

	public String getTitle() {
		if (_displayPage != null) {
			return _displayPage.getTitle();
		}

		// Seen when no page was set, for example before service() has chosen one.
		return "Error: wizard was given a null WizardPage";

	}

	public String getHeader(WizardServlet servlet, HttpServletRequest request) {
		if (_displayPage != null) {
			return _displayPage.getHeader(servlet, request);
		}

		return "Error: wizard was given a null WizardPage";
	}

	/**
	 * One cell, _headerRowHeight pixels tall, with the page header in bold, one font size larger,
	 * in the header colours.
	 */
	public TableRowTag getHeaderRow(WizardServlet servlet,
			HttpServletRequest request) {
		TableRowTag retval = new TableRowTag();

		TableColumnTag tct = new TableColumnTag();

		tct.setAttribute("height", Integer.toString(_headerRowHeight));

		tct.setBGColor(WIZARD_HDR_BGCOLOR);

		tct.setAttribute("color", WIZARD_HDR_FGCOLOR);

		Tag fontTag = new Tag("font");

		fontTag.setAttribute("size", "+1");

		fontTag.setAttribute("color", WIZARD_HDR_FGCOLOR);

		Tag bTag = new Tag("b");

		bTag.add(getHeader(servlet, request));

		fontTag.add(bTag);

		tct.add(fontTag);

		retval.add(tct);

		return retval;
	}

	public String getOnSubmit() {
		return null;
	}

	/**
	 * Each String value becomes one hidden input, and each String in a Set becomes one hidden
	 * input with the same name. A key is listed under SESSION_PARAM_NAMES only if at least one
	 * input was written, so an empty Set is dropped on the next request.
	 */
	private void addSessionParams(FormTag form) {
		Vector names = new Vector(_sessionParams.size());

		Iterator keyItr = _sessionParams.entrySet().iterator();

		while (keyItr.hasNext()) {
			Map.Entry entry = (Map.Entry) keyItr.next();
			String key = (String) entry.getKey();

			Object value = entry.getValue();

			if (value instanceof String) {
				String value_string = (String) value;
				form.add(new InputTag("hidden", key, value_string));
				form.addNL();
				names.add(key);
			} else if (value instanceof Set) {
				boolean paramFound = false;
				Set value_set = (Set) value;

				Iterator it = value_set.iterator();

				while (it.hasNext()) {
					Object curVal = it.next();
					if (curVal instanceof String) {
						form.add(new InputTag("hidden", key, (String) curVal));
						form.addNL();
						paramFound = true;
					}
				}

				if (paramFound) {
					names.add(key);
				}
			}
		}

		// The names are written after all values so that initialize() can find every carried key
		// by reading this one repeated parameter.
		for (int i = 0; i < names.size(); i++) {
			form.add(new InputTag("hidden", SESSION_PARAM_NAMES, (String) names
					.get(i)));
			form.addNL();
		}
	}

	/**
	 * Columns are 40%, 20% and 40% wide, with Back right-aligned, Cancel centred and Next
	 * left-aligned, so the buttons sit together in the middle. A disabled button is replaced by a
	 * non-breaking space and is not rendered at all.
	 */
	private TableTag getButtonTable() {
		TableTag retval = new TableTag();

		retval.setWidth("100%");

		TableRowTag trow = new TableRowTag();

		TableColumnTag tcol = new TableColumnTag();

		tcol.setAttribute("align", "right");

		tcol.setAttribute("height", "30");

		tcol.setAttribute("nowrap");

		tcol.setAttribute("width", "40%");

		tcol.setVAlign("bottom");

		if (isBackEnabled()) {
			tcol.add(_backButton);
		} else {
			tcol.add("&nbsp;");
		}

		trow.add(tcol);

		tcol = new TableColumnTag();

		tcol.setAttribute("align", "center");

		tcol.setAttribute("nowrap");

		tcol.setAttribute("width", "20%");

		tcol.setVAlign("bottom");

		if (isCancelEnabled()) {
			tcol.add(_cancelButton);
		} else {
			tcol.add("&nbsp;");
		}

		trow.add(tcol);

		tcol = new TableColumnTag();

		tcol.setAttribute("align", "left");

		tcol.setAttribute("nowrap");

		tcol.setAttribute("width", "40%");

		tcol.setVAlign("bottom");

		if (isNextEnabled()) {
			tcol.add(_nextButton);
		} else {
			tcol.add("&nbsp;");
		}

		trow.add(tcol);

		retval.add(trow);

		return retval;
	}

	public BodyTag getBody(HttpServletRequest request,
			HttpServletResponse response) {
		// Resets labels and enabled state before the page content is built, so a page's
		// getPageContent or getHeader can then change them for this render only.
		resetButtons();

		BodyTag btag = super.getBody(request, response);

		btag.addNL();

		FormTag ftag = new FormTag(getMyURL());

		ftag.setName(WIZARD_FORM_NAME);

		ftag.addNL();

		if (_displayPage != null) {
			// Written only when a page exists; it names the class that getSubmittingPage rebuilds
			// on the next request.
			InputTag itag = new InputTag("hidden", SUBMIT_PAGE_NAME);
			itag.setValue(_displayPage.getClass().getName());
			ftag.add(itag);
			ftag.addNL();
		}

		String onsubmit = getOnSubmit();

		if (onsubmit != null)
			ftag.setOnSubmit(onsubmit);

		Tag cTag = new Tag("center");

		cTag.addNL();

		TableTag ttag = new TableTag();

		ttag.setWidth(_width);

		ttag.setSpacing("0");

		ttag.setBorder("0");

		ttag.setAttribute("height", Integer.toString(_height));

		ttag.setAttribute("cols", "1");

		ttag.setAttribute("bgcolor", getBGColor());

		ttag.add(getHeaderRow(this, request));

		// Content area

		TableRowTag trow = new TableRowTag();

		TableColumnTag tcol = new TableColumnTag();

		// With the defaults this is 350 - 30 - 30 = 290 pixels for the page content.
		tcol.setAttribute("height", Integer.toString(_height - _btnRowHeight
				- _headerRowHeight));

		tcol.setVAlign("top");

		tcol.add("\n\n");

		if (_displayPage != null) {
			List bodyContent = _displayPage.getPageContent(this, request);

			if (bodyContent != null) {
				Iterator bodyItr = bodyContent.iterator();

				while (bodyItr.hasNext()) {
					Object item = bodyItr.next();

					// Content items that are neither a String nor a Tag are skipped.
					if (item instanceof String) {
						tcol.add((String) item);
					} else if (item instanceof Tag) {
						tcol.add((Tag) item);
					}
				}
			}
		}

		tcol.add("\n\n");

		trow.add(tcol);

		ttag.add(trow);

		trow = new TableRowTag();

		tcol = new TableColumnTag();

		tcol.setAttribute("height", "30");

		tcol.setAttribute("align", "center");

		tcol.setAttribute("width", "50%");

		tcol.setVAlign("bottom");

		tcol.addNL();

		tcol.add(getButtonTable());

		trow.add(tcol);

		ttag.add(trow);

		cTag.add(ttag);

		ftag.add(cTag);

		ftag.addNL();

		// Added last, so the hidden fields carry every value that the handler and page content set
		// during this request.
		addSessionParams(ftag);

		btag.add(ftag);

		btag.addNL();

		return btag;
	}

	public boolean isNextEnabled() {
		return !_nextButton.isDisabled();
	}

	public boolean isBackEnabled() {
		return !_backButton.isDisabled();
	}

	public boolean isCancelEnabled() {
		return !_cancelButton.isDisabled();
	}

	public void disableNext() {
		_nextButton.setDisabled(true);
	}

	public void enableNext() {
		_nextButton.setDisabled(false);
	}

	public void disableBack() {
		_backButton.setDisabled(true);
	}

	public void enableBack() {
		_backButton.setDisabled(false);
	}

	public void disableCancel() {
		_cancelButton.setDisabled(true);
	}

	public void enableCancel() {
		_cancelButton.setDisabled(false);
	}

	public void setNextButtonLabel(String label) {
		_nextButton.setValue(label);
	}

	public void setBackButtonLabel(String label) {
		_backButton.setValue(label);
	}

	public void setCancelButtonLabel(String label) {
		_cancelButton.setValue(label);
	}

	public void setNextButton(InputTag button) {
		_nextButton = button;
	}

	public void setBackButton(InputTag button) {
		_backButton = button;
	}

	public void setCancelButton(InputTag button) {
		_cancelButton = button;
	}

	public String getBGColor() {
		return WIZARD_BGCOLOR;
	}

	public String getColor() {
		return WIZARD_FGCOLOR;
	}

	public StyleTag getStyle(HttpServletRequest request,
			HttpServletResponse response) {
		StyleTag retval = super.getStyle(request, response);

		retval.addNL();

		return retval;
	}

	/**
	 * Heights not greater than the button row height (30 by default) are ignored; for example,
	 * setHeight(20) leaves 350 in place.
	 */
	public void setHeight(int height) {
		if (height > _btnRowHeight)
			_height = height;
	}

	public void setWidth(String width) {
		_width = width;
	}
}

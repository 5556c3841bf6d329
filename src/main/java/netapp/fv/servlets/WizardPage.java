/*
 * Base class for one step of a wizard. Subclasses supply content through getPageContent and may
 * override the handle methods, which return the page to use after a back, next, cancel or submit
 * action. By default each returns the same page. Static helpers copy request parameters into the
 * servlet's session parameters. Validation messages are collected with addError, tested with
 * hasErrors and rendered by getErrorList.
 */
package netapp.fv.servlets;

import java.util.List;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import netapp.servlets.html.ImageTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

abstract public class WizardPage {

    /**
     * Stays null until the first error, so a null list means there are no errors.
     */
    protected Vector _errorList = null;
    protected static final String ERROR_COLOR = "red";

    public static final String DEFAULT_BOOLEAN_TRUE  = "yes";
    public static final String DEFAULT_BOOLEAN_FALSE = "no";

    // Override these if you wish
    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request){
	return this;
    }
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request){
	return this;
    }
    public WizardPage handleCancel(WizardServlet servlet, HttpServletRequest request){
	return this;
    }
    public WizardPage handleSubmission(WizardServlet servlet, HttpServletRequest request){
	return this;
    }

    public abstract List getPageContent(WizardServlet servlet,
                                        HttpServletRequest request);
    public String getTitle() {
        return "Wizard Title goes here!";
    }

    public String getHeader( WizardServlet servlet, HttpServletRequest request) {
	return "Generic Wizard: You forgot to override WizardPage.getHeader()";
    }

    /**
     * If the parameter is absent from the request, the session copy is removed, so a stale value
     * from an earlier step does not survive.
     */
    public static void copyParameter(WizardServlet servlet,
				     HttpServletRequest request,
				     String parName, boolean trim) {
	String[] values = ((ServletRequest) request).getParameterValues(parName);
	if (values == null) {
	    servlet.removeSessionParam(parName);
	    return;
	}
	servlet.setSessionParam(parName, values, trim);
    }

    public static void copyParameter(WizardServlet servlet,
				     HttpServletRequest request,
				     String parName) {
	copyParameter(servlet, request, parName, false);
    }

    /**
     * Only presence is tested, which suits checkboxes that are sent only when checked. values[0]
     * is stored when the parameter is absent and values[1] when present, so the array needs at
     * least two entries.
     */
    public static void copyBooleanParameter(WizardServlet servlet,
					    HttpServletRequest request,
					    String parName, String[] values) {
	String value;
	if (((ServletRequest) request).getParameter(parName) == null) {
	    value = values[0];
	} else {
	    value = values[1];
	}
	servlet.setSessionParam(parName, value, false);
    }

    public static void copyBooleanParameter(WizardServlet servlet,
					    HttpServletRequest request,
					    String parName) {
	copyBooleanParameter(servlet, request, parName, 
			     new String[] {DEFAULT_BOOLEAN_FALSE, 
					       DEFAULT_BOOLEAN_TRUE  });
    }

    /**
     * Case-insensitive match against on, yes or true. A null value yields false, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isValueTrue(String value) {
	String[] array = new String[] {"on", "yes", "true"};
	for (int i = 0; i < array.length; i++) {
	    if (array[i].equalsIgnoreCase(value)) {
		return true;
	    }
	}
	return false;
    }

    //
    // Error list
    //
    protected void addError(String s) { 
	if (_errorList == null) {
	    _errorList = new Vector();
	}
	_errorList.add(s);
    }

    /**
     * Requires a non-null error list, as size() is called on it, so call this only when
     * hasErrors() is true. Output is one row: the error icon, then a bulleted list of the messages
     * in red at font size -1, in the order they were added.
     */
    protected TableTag getErrorList() {
	TableTag ret = new TableTag();
	ret.setBorder("0");

	TableRowTag r = new TableRowTag();

	TableColumnTag c = new TableColumnTag();
	c.setVAlign( "top");
	c.setAlign( "right");
	c.add(getErrorImage());
	r.add(c);

	Tag messageColumn = new TableColumnTag();
	Tag ul = new Tag("ul");
	
	for (int i = 0; i < _errorList.size(); i++) {
	    String e = (String) _errorList.get(i);
	    Tag font = new Tag("font");
	    font.setAttribute("size",  "-1");
	    font.setAttribute("color", ERROR_COLOR);
	    font.add(e);
	    Tag li = new Tag("li");
	    li.add(font);
	    ul.add(li);
	}
	messageColumn.add(ul);
	r.add(messageColumn);
	
	ret.add(r);
	return ret;
    }

    protected ImageTag getErrorImage() {
	ImageTag ret = new ImageTag( "/na_admin/images/error.gif" );
	ret.setSize("25", "25");
	ret.setBorder( "0");
	ret.setAlign("top");
	ret.setAlt( "Error!");
	return ret;
    }

    protected void clearErrorList( ) {
	_errorList = null;
    }

    protected boolean hasErrors() {
	return _errorList != null;
    }

    // Utility functions
    public static boolean isNull(String par) {
	return FilerViewServlet.isNull(par);
    }

    public static boolean isNullOrBlank(String par) {
	return FilerViewServlet.isNullOrBlank(par);
    }

    /**
     * Maps null to an empty string, so callers can compare the result without a null check.
     */
    public static String trim(String s) {
        return (s == null) ? "" : s.trim();
    }

}

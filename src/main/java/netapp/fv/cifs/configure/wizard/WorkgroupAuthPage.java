/*
 * Wizard page that collects the workgroup name for workgroup authentication. getInfo works out the
 * value to show, preferring the session parameter, then the filer's registry entry, then
 * WORKGROUP, and getPageContent renders it in a text field named workgroup-name. handleNext saves
 * the submitted field to the session and moves to SecurityStylePage unless it is blank, and
 * handleBack returns to AuthPage.
 */
package netapp.fv.cifs.configure.wizard;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

public class WorkgroupAuthPage
    extends BasePage
{
  /**
   * Value prefilled into the text field, recomputed by getInfo on each render.
   */
  String _workgroup;

  public WorkgroupAuthPage ()
  {
  } // WorkgroupAuthPage

  ////////////////////////////////////////////////////////////////

  public String getHeader (WizardServlet servlet,
                           HttpServletRequest request)
  {
    return super.getHeader (servlet, request) + " - Workgroup";
  } // getHeader

  ////////////////////////////////////////////////////////////////

  public WizardPage handleNext (WizardServlet servlet,
                                HttpServletRequest request)
  {
    clearErrorList();
    // The text field is named workgroup-name, so this copies what the user typed into the session
    // before validation.
    copyParameter (servlet, request, "workgroup-name");

    String workgroup = servlet.getSessionParam ("workgroup-name");
    if (WizardPage.isNullOrBlank (workgroup))
      addError ("You must enter a Workgroup Name");

    if (hasErrors())
    {
      // Staying on this page redisplays the form with the error list above it.
      return this;
    }
    else
    {
      return new SecurityStylePage();
    }
  } // handleNext

  ////////////////////////////////////////////////////////////////

  public WizardPage handleBack (WizardServlet servlet,
                                HttpServletRequest request)
  {
    return new AuthPage();
  } // handleBack

  ////////////////////////////////////////////////////////////////

  FormRow nameRow (WizardServlet servlet)
  {
    FormRow row = new FormRow();
    row.setLabel ("Workgroup Name:");
    row.setDescription ("Enter the workgroup name.");
    row.setHelpURL ("cifs/Configure/Setup_Wizard/Workgroup.htm");

    InputTag input = new InputTag ("text", "workgroup-name");
    input.setValue (_workgroup);
    row.add (input);
    return row;
  } // nameRow

  ////////////////////////////////////////////////////////////////

  void addRows (Tag center,
                WizardServlet servlet)
  {
    FormTable table = new FormTable();
    center.add (table);

    table.add (nameRow (servlet));
  } // addRows

  ////////////////////////////////////////////////////////////////

  void getInfo (WizardServlet servlet,
                HttpServletRequest request)
    throws IOException
  {
    super.getInfo (servlet, request);

    // see if we already got the information from sessionParams.
    _workgroup = servlet.getSessionParam ("workgroup-name");
    // Only a value that isNull flags falls back to the registry; a session value it accepts, even
    // a blank one, is kept here and then handled by the default below.
    if (WizardPage.isNull (_workgroup))
    {
      _workgroup = vRegGet ("status.cifs.config.ntdomain");
    }

    // set the default NT workgroup.
    if (WizardPage.isNullOrBlank (_workgroup))
    {
      _workgroup = "WORKGROUP";
    }
  } // getInfo

  ////////////////////////////////////////////////////////////////

  public java.util.List getPageContent (WizardServlet servlet,
                                        HttpServletRequest request)
  {
    Vector list = new Vector();

    try
    {
      getInfo (servlet, request);
    }
    catch (IOException ioe)
    {
      list.add (FilerViewServlet.getErrorTag (ioe));
      return list;
    }

    if (hasErrors())
    {
      list.add (getErrorList());
    }

    Tag center = new Tag ("center");
    list.add (center);

    addRows (center, servlet);
    return list;
  } // getPageContent
} // class WorkgroupAuthPage

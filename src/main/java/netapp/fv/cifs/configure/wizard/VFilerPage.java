/*
 * Wizard page that lets the user pick which vfiler, or the physical filer, CIFS is set up for.
 * getPageContent refreshes state through getInfo and renders a select named vfiler-name.
 * handleNext copies the submitted choice into the session parameter of the same name, checks that
 * it is not blank and moves on to NamePage, or returns this page so its errors are shown.
 * handleBack goes to LicensePage when CIFS is unlicensed and to StartPage otherwise.
 */
package netapp.fv.cifs.configure.wizard;

import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class VFilerPage
    extends BasePage
{
  public VFilerPage ()
  {
  } // VFilerPage

  ////////////////////////////////////////////////////////////////

  public String getHeader (WizardServlet servlet,
                           HttpServletRequest request)
  {
    return super.getHeader (servlet, request) + " - VFiler";
  } // getHeader

  ////////////////////////////////////////////////////////////////

  public WizardPage handleNext (WizardServlet servlet,
                                HttpServletRequest request)
  {
    clearErrorList();

    // clear out all the other names.
    clearNames (servlet);

    // The select posts under vfiler-name, so the chosen value lands in the session parameter read
    // just below.
    copyParameter (servlet, request, "vfiler-name");

    String vfiler = servlet.getSessionParam ("vfiler-name");
    
    if (WizardPage.isNullOrBlank (vfiler))
    {
      addError ("You must enter a Filer Name");
    }

    if (hasErrors())
    {
      // Returning this page redisplays it, and getPageContent then prints the collected error list
      // above the form.
      return this;
    }
    else
    {
      return new NamePage();
    }
  } // handleNext

  ////////////////////////////////////////////////////////////////

  public WizardPage handleBack (WizardServlet servlet,
                                HttpServletRequest request)
  {
    try
    {
      // getInfo runs first so the license check below reads refreshed state; an IOException is
      // ignored and the check uses the fields as they stand.
      getInfo (servlet, request);
    }
    catch (IOException e)
    {
    }

    clearErrorList();

    if (hasErrors())
    {
      return this;
    }
    else if (_hasCIFS == false)
    {
      return new LicensePage();
    }
    else
    {
      return new StartPage();
    }
  } // handleBack

  ////////////////////////////////////////////////////////////////

  FormRow vfilerRow (WizardServlet servlet)
  {
    FormRow row = new FormRow();
    row.setLabel ("VFiler:");
    row.setDescription ("Select the vfiler you want to set up.  Select <b>physical filer</b> if you want to set up the physical filer.");
    row.setHelpURL ("cifs/Configure/Setup_Wizard/Vfiler.htm");

    SelectTag select = new SelectTag ("vfiler-name");
    // The physical filer is listed first under the value vfiler-physical and is preselected when
    // _vfiler equals that value.
    select.addOption ("vfiler-physical",
                      "physical filer",
                      _vfiler.equals ("vfiler-physical"));
    select.add ("\n");

    // Each vfiler adds an option whose value and label are its name; for example, when _vfiler is
    // vf1, the vf1 option is the one marked selected.
    for (Vfiler vt : (Set<Vfiler>) _vfilers)
    {
      String vfiler = vt.getName();
      select.addOption (vt.getName(), _vfiler.equals (vfiler));
      select.add ("\n");
    }

    row.add (select);
    return row;
  } // vfilerRow

  ////////////////////////////////////////////////////////////////

  void addRows (Tag center,
                WizardServlet servlet)
  {
    FormTable table = new FormTable();
    center.add (table);

    table.add (vfilerRow (servlet));
  } // addRows

  ////////////////////////////////////////////////////////////////

  void getInfo (WizardServlet servlet,
                HttpServletRequest request)
    throws IOException
  {
    super.getInfo (servlet, request);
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
} // class VFilerPage

/*
 * First page of the CIFS setup wizard: it shows an introduction and chooses which page follows.
 * getPageContent stores any vfiler passed in on the request, refreshes state through getInfo and
 * adds a restart notice when isRunning reports true. handleNext refreshes the same state and
 * routes to LicensePage, VFilerPage or NamePage.
 */
package netapp.fv.cifs.configure.wizard;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;

public class StartPage
    extends BasePage
{
  public StartPage ()
  {
  } // StartPage

  ////////////////////////////////////////////////////////////////

  public WizardPage handleNext (WizardServlet servlet,
                                HttpServletRequest request)
  {
    // An IOException from getInfo is swallowed here, so the routing below still runs on the
    // inherited fields as they stand.
    try
    {
      getInfo (servlet, request);
    }
    catch (IOException e)
    {
    }

    // A missing CIFS license is checked before vfiler selection, and NamePage is reached only when
    // neither case applies.
    if (_hasCIFS == false)
    {
      return new LicensePage();
    }
    else if (needsVFilerPage())
    {
      return new VFilerPage();
    }
    else
    {
      return new NamePage();
    }
  } // handleNext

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
    // Back is disabled because this is the wizard's entry page.
    servlet.disableBack();
    Vector list = new Vector();

    String vfilerName =
      request.getParameter ("vfiler-name-arg");
    // Blank or absent arguments are ignored, leaving any earlier session values untouched.
    if (WizardPage.isNullOrBlank (vfilerName) == false)
    {
      // remember the vfiler that was passed in.
      servlet.setSessionParam ("vfiler-name", vfilerName);
      servlet.setSessionParam ("vfiler-passed-in", "true");
    }

    try
    {
      getInfo (servlet, request);
    }
    catch (IOException e)
    {
      // On failure only the error tag is returned, without the introduction text.
      list.add (FilerViewServlet.getErrorTag (e));
      return list;
    }

    list.add ("<b>CIFS Setup Wizard</b>\n");
    list.add ("<p>\n");
    list.add ("The CIFS Setup Wizard helps you through\n");
    list.add ("configuration of your filer for CIFS access.\n");
    list.add ("You may run the Wizard at any time to change\n");
    list.add ("settings.\n");

    list.add ("<p>\n");

    if (isRunning())
    {
      ImageTag img = new ImageTag ("/na_admin/images/error.gif");
      img.setAlign ("absmiddle");

      list.add ("<p>\n");
      list.add (img.toString());
      list.add (" ");
      list.add ("CIFS will be stopped and\n");
      list.add ("re-started upon completion of the wizard.\n");
    }

    list.add ("\n");

    list.add ("\n");
    return list;
  } // getPageContent
} // class StartPage

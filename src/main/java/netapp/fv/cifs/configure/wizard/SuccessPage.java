/*
 * Final wizard page reporting that CIFS setup finished: it disables all navigation, shows any text
 * stored in the setup-output session parameter beside an information icon, then a success line and
 * a Close button.
 */
package netapp.fv.cifs.configure.wizard;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class SuccessPage
    extends BasePage
{
  public SuccessPage ()
  {
  } // SuccessPage

  /////////////////////////////////////////////////////////////////////

  public String getHeader (WizardServlet servlet,
                           HttpServletRequest request)
  {
    return super.getHeader (servlet, request) + " - Success";
  } // getHeader

  /////////////////////////////////////////////////////////////////////

  public java.util.List getPageContent (WizardServlet servlet,
                                        HttpServletRequest request)
  {
    // Back, Next and Cancel are all turned off because nothing remains to do, so the Close button
    // is the only way out.
    servlet.disableBack();
    servlet.disableNext();
    servlet.disableCancel();

    // need to print setup output
    Vector v = new Vector();

    String setupOutput = servlet.getSessionParam ("setup-output");
    // When setup-output is null or blank the table is skipped and only the success line and button
    // appear.
    if (WizardPage.isNullOrBlank (setupOutput) == false)
    {
      // setup output.
      TableTag tt = new TableTag();
      TableRowTag row0 = tt.newRow();

      // create the information icon.
      TableColumnTag col0 = row0.newColumn();
      ImageTag img0 = new ImageTag ("/na_admin/images/info.gif");
      img0.setAlt ("Success");
      img0.setSize ("21", "21");
      col0.setVAlign ("top");
      col0.add (img0);

      // The second column holds the output text at a reduced font size, next to the icon in the
      // first column.
      Tag col1 = row0.newColumn();
      Tag font = new Tag ("font");
      font.setAttribute ("size", "-1");
      font.add (setupOutput);
      col1.add (font);

      v.add (tt);
      v.add ("<p>");
    }

    v.add ("CIFS is successfully configured and running.");
    v.add ("\n");

    v.add ("<p>\n");
    Tag center = new Tag ("center");
    v.add (center);

    // add button
    Tag button = new InputTag ("button", "Close", "Close");
    // Clicking runs self.close() in the browser, closing the window that holds the wizard.
    button.setAttribute ("onClick", "javascript:self.close();");
    center.add (button);
 
    return v;
  } // getPageContent
} // class SuccessPage

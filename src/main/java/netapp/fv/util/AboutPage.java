package netapp.fv.util;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * AboutPage displays a modal dlg with the version, copyright and
 * vendor warranty info
 */
public class AboutPage extends WizardPage {
  public String getHeader(WizardServlet servlet, // overridden
			  HttpServletRequest request) {
    return "About Data ONTAP";
  }

  public List getPageContent(WizardServlet servlet, // overridden
			     HttpServletRequest request) {

    // Back, Next and Cancel are disabled on the servlet before content is built; the dialog is
    // dismissed by the Close button added last, which runs window.close() in the browser.
    servlet.disableBack();
    servlet.disableNext();
    servlet.disableCancel();

    // Filer.getVersion yields "unavailable" if the filer query fails.
    String ot      = Filer.getVersion();
    // isIBM returns false when the filer query fails, so the warranty line then names Network
    // Appliance.
    String vendor  = Filer.isIBM() ? "IBM" : "Network Appliance";
    int    year    = Calendar.getInstance().get(Calendar.YEAR);

    Vector result = new Vector();

    result.add("<br><p>");
    
    result.add("<img src=\"/na_admin/images/na_admin_netapp_logo_trans_8.gif\" alt=\"netapp_logo\">");

    result.add("<font size=-1>");

    result.add("<p>");
    result.add(ot);

    result.add("<p>");
    result.add("Copyright (c) Network Appliance, Inc., 1992 - " + year +
	       ".  All rights reserved.");
    
    result.add("<p>");
    result.add("For all warranty information regarding this software, contact " +
	       vendor + ".\n");

    result.add("<p>");
    result.add
      ("DataFabric<sup>&reg;</sup>, FilerView<sup>&reg;</sup>, " +
       "MultiStore<sup>&reg;</sup>, SnapMirror<sup>&reg;</sup> are " +
       "registered trademarks and Data ONTAP<sup>TM</sup>, and " +
       "SecureAdmin<sup>TM</sup> are trademarks of Network Appliance, Inc. " +
       "in the U.S. and other countries.\n");
    
    result.add("<p>");
    result.add("WARNING: This computer program and associated documents " +
	       "are protected by copyright and other laws and international treaties.  " +
	       "Unauthorized reproduction or distribution of this program and the " +
	       "documentation, or any portions thereof, may result in severe civil and " +
	       "criminal penalties, and will be prosecuted to the maximum extent " +
	       "possible under the law.\n");

    result.add("<font>");

    result.add("<p>");
    result.add("<center><button onClick=\"window.close();\"> "+
               "Close "+
               "</button></center>");

    return result;
  }
}

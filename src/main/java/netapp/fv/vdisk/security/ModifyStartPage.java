/*
 * Serves as the start page of the modify wizard: it copies the chosen security type and then hands
 * validation and routing to StartPage. The initiators being modified are shown as a read-only list
 * rather than an editable field.
 */
package netapp.fv.vdisk.security;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.TextAreaTag;

/**
 * StartPage for entering List of initiators to modify / view.
 */
public class ModifyStartPage extends StartPage {

  public WizardPage handleNext(WizardServlet servlet,
        HttpServletRequest request) {
   // Drops errors from an earlier submit, so only this pass's validation is shown.
   clearErrorList();

    copyParameter(servlet, request, "secType");

    return super.handleNext(servlet, request);
  }

  FormRow InitiatorRow (WizardServlet servlet) {
    FormRow retVal = new FormRow();
    retVal.setLabel("Initiators to Modify:");
    retVal.setDescription("");
    retVal.setHelpURL("LUNs/iSCSI/Initiator_Sec/Fields/Initiators_to_modify.htm");

    // Stores the comma-separated list in the session under "initiators" each time the row is
    // drawn.
    servlet.setSessionParam("initiators", _opInitiators);
    StringTokenizer st = new StringTokenizer(_opInitiators, ",");
    // Gives one text-area row per comma-separated name, so "a,b,c" gives 3 rows and an empty list
    // gives 0.
    int rows = st.countTokens();
    TextAreaTag tagArea = new TextAreaTag("modInitiators");
    tagArea.setRows(String.valueOf(rows));
    tagArea.setColumns("50");
    tagArea.setWrapStyle("off");
    tagArea.setAttribute("readonly");
    while(st.hasMoreTokens()) {
      tagArea.add(escapeHtml(st.nextToken()) + "\n");
    }
    retVal.add(tagArea);
    return retVal;
   }

  /**
   * Repeats StartPage's escaping, since that copy is private and cannot be reached here. The names
   * come from the request and are escaped before being placed into the HTML.
   */
  private static String escapeHtml(String text) {
    StringBuffer buffer = new StringBuffer(text.length());
    for(int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch(c) {
        case '&':  buffer.append("&amp;");  break;
        case '<':  buffer.append("&lt;");   break;
        case '>':  buffer.append("&gt;");   break;
        case '"':  buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;");  break;
        default:   buffer.append(c);
      }
    }
    return buffer.toString();
  }
}

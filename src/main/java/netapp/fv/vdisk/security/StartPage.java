/*
 * Serves as the shared first page of the add and modify wizards: it shows an initiator row and a
 * security-type select, and on Next it splits the comma-separated initiator list and checks each
 * name. Every name is checked and all errors are gathered before the page decides to redisplay
 * itself. Only an Add also rejects names already known to InitiatorSecurity. Subclasses supply the
 * initiator row, and the chosen security type picks the next page.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

/**
 * Start page for entering list of initiators to add / modify.
 */
public abstract class StartPage extends BasePage {

  /**
   * Checks only the iqn prefix: "iqn.", four digits, '-', two digits, '.', and then a ':'
   * somewhere from index 13 on. For "iqn.2001-04.org.x:disk1" the slice from 4 to 13 is
   * "2001-04.o", whose digits, dash and dot match, and ':' sits at 17, so the name passes. The
   * ninth slice character is not examined, and digit values such as a month of 99 are accepted.
   */
  private boolean validInitiatorNamePrefix(String name) {
    // The length check keeps the nine-character slice below in range.
    if(name.length() <13) return false;
    if(!name.startsWith("iqn.")) return false;
    char [] chars = name.substring(4,13).toCharArray();

    for(int i=0;i<4; i++) {
        if(!Character.isDigit(chars[i])) return false;
    }

    if(chars[4] != '-') return false;
    for(int i=5;i<7; i++) {
        if(!Character.isDigit(chars[i])) return false;
    }
    if(chars[7] != '.') return false;
    if(name.indexOf(':',13) == -1) return false;

    return true;
  }

  /**
   * Each call refreshes the whole InitiatorSecurity catalog, so Add validation runs one full
   * refresh per checked name.
   */
  private boolean exist(String name) {
       return InitiatorSecurity.InitiatorExist(name);
  }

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

  public WizardPage handleNext(WizardServlet servlet,
        HttpServletRequest request) {
    try {
      getInfo(servlet,request);
    }
    catch (IOException viewServletException) {
     // A failed read of the form state ends validation at once and redisplays the page.
     addError("Count not retrieve initiator information");
     return this;
    }

    if(isNullOrBlank(_opInitiators)) {
      addError("Initiator needs to be specified.");
      return this;
    }

    // Tokens are not trimmed, so a space after a comma becomes part of the next name and makes it
    // fail the prefix check.
    StringTokenizer stringTokenizer = new StringTokenizer(_opInitiators, ",");
    while(stringTokenizer.hasMoreTokens()) {
      String initiatorName = stringTokenizer.nextToken();
      if(!validInitiatorNamePrefix(initiatorName)) {
        // The name is escaped because it is echoed from user input into the page.
        String string = "Invalid initiator name: " + escapeHtml(initiatorName) +
                        ".  Names must be of the form: " +
                        "iqn.{yyyy-mm}." +
                        "{backward_naming_authority}:" +
                        "unique_device_name";
        addError(string);
      }
      else {
        // operator is a add
        if("Add".equals(_opType)) {
          if(exist(initiatorName)) {
            String string = "Initiator " + escapeHtml(initiatorName) + " already exists.";
            addError(string);
          }
        }
      }
    }

    if(hasErrors()) {
      return this;
    }

    // Only the CHAP security type goes through ChapSecurityPage, and any other value goes straight
    // to CommitPage.
    if("CHAP".equals(_securityType)) {
        return new ChapSecurityPage();
    }
    else {
        return new CommitPage();
    }
  }

  abstract FormRow InitiatorRow (WizardServlet servlet);

  FormRow securityRow (WizardServlet servlet) {
    FormRow retVal = new FormRow();
    retVal.setLabel("Security:");
    retVal.setDescription("Select the security type.");
    retVal.setHelpURL("LUNs/iSCSI/Initiator_Sec/Fields/Security.htm");

    SelectTag selectTag = new SelectTag("secType");
    retVal.add(selectTag);

    // Options appear in the order in which the ISecurityList collection iterates.
    Iterator iterator = ISecurityList.getSecurityTypes().iterator();
    while(iterator.hasNext()) {
        String authType = (String)iterator.next();
        selectTag.addOption(authType);
    }
    return retVal;
  }

  void addRows(Tag tag, WizardServlet servlet) {
    FormTable table = new FormTable();
    tag.add(table);

    table.add(InitiatorRow(servlet));
    table.add(securityRow(servlet));
  }

  void getInfo(WizardServlet servlet, HttpServletRequest request) throws IOException{
    super.getInfo(servlet,request);
  }

  public java.util.List getPageContent(WizardServlet servlet, HttpServletRequest request) {
     // Back is disabled because this is the wizard's first page.
     servlet.disableBack();

    java.util.Vector vector = new java.util.Vector();

    try {
      getInfo(servlet,request);
    }
    catch (IOException viewServletException) {
        vector.add(FilerViewServlet.getErrorTag(viewServletException));
        return vector;
    }

    if(hasErrors()) {
      vector.add(getErrorList());
    }

    Tag tag = new Tag("center");
    vector.add(tag);
    addRows(tag,servlet);
    return vector;
  }

}

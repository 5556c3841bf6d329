/*
 * Shared page for options that hold a list of host names, optionally with an all-hosts checkbox.
 * addRows emits JavaScript helpers and a multi-select list with Add and Delete buttons, so the
 * browser edits the list locally. The wizard runs selectAll on submit, which selects every entry
 * so the whole list is posted. handleNext saves the posted values to the session, validates them
 * and moves to the next wanted option page. Subclasses supply the option type, labels, help link
 * and host parameter name.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.util.Host;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;

/**
 * Handles Host Lists for NFS options.
 * <p>This class must rely on JavaScript to fully function.  The goal
 * is using a single select list of hosts on the HTML page.  Several
 * JavaScript functions provide the UI functionality of adding and
 * deleting items from the select list.
 * <p>When the user clicks submit, an onSubmit function is called that
 * selects all of the items in the select list.  If this is not set,
 * items in the select list will not be submitted as part of the HTML
 * form.
 */
public abstract class HostOptionPage extends OptionPage {

  /**
   * Used in every generated document.<form>.<field> reference, so the wizard form must carry this
   * name for the scripts to find their fields.
   */
  static final String FORM_NAME = "_wizard_form_";
  /**
   * Number of visible rows in the host list.
   */
  static final String SELECT_SIZE = "4";


  /**
   * Checks every host rather than stopping at the first failure, so the user sees one error per
   * bad name. A null array passes.
   */
  boolean hasBadHosts(String [] hosts) {
    boolean rc = false;
    if (hosts == null)
      return rc;
    for (int i=0 ; i < hosts.length ; i++) {
      try {
        Host.checkNFSName(hosts[i]);
      }
      catch (IllegalArgumentException e) {
        addError(getLabel() + " the host " + "'" + hosts[i] + "' " +
                 "has an error: " + e.getMessage());
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Values are copied to the session before validation, so a page redisplayed with errors, or
   * reached again through Back, can restore them through the session fallback in BasePage.
   */
  public WizardPage handleNext(WizardServlet servlet,HttpServletRequest req) {

    // keep the submitted values in the session
    copyParameter(servlet,req,getHostParameter());
    if (hasAllHostsOption()) {
      copyParameter(servlet,req,getAllHostsParameter());
    }

    String [] hosts = req.getParameterValues(getHostParameter());
    String allHostsStr = req.getParameter(getAllHostsParameter());

    // An empty list is accepted only when the option allows all hosts and the box is checked.
    if (hosts == null || hosts.length == 0) {
      if (!hasAllHostsOption()) {
        addError("You must enter at least one host.");
        return this;
      }
      if (!isValueTrue(allHostsStr)) {
        addError("You must enter at least one host, or select '" +
                 LABEL_ALL_HOSTS + "'");
        return this;
      }
    }

    if (hasBadHosts(hosts))
      return this;

    // Clearing the opposite session value stops a stale list or flag from overriding the latest
    // choice when getInfo later falls back to the session.
    if (hosts != null)
      servlet.removeSessionParam(getAllHostsParameter());
    if (isValueTrue(allHostsStr))
      servlet.removeSessionParam(getHostParameter());

    // getInfo failures are ignored here; the next page runs getInfo again through getPageContent
    // and shows the error there.
    try {
      getInfo(servlet,req);
    }
    catch (IOException e) {
      // ignore
    }
    return getNextOptionPage();
  }


  abstract String getLabel();

  abstract String getDescription();

  abstract String getHelpURL();

  abstract String getHostParameter();

  /**
   * Field name for the all-hosts checkbox; it is "none" unless a subclass overrides it.
   */
  String getAllHostsParameter() {
    return "none";
  }

  /**
   * Option decides, by this page's type, whether the checkbox and the all-hosts validation branch
   * apply.
   */
  public boolean hasAllHostsOption() {
    return Option.hasAllHostsOption(getOptionType());
  }



  ScriptTag getScriptTag() {
    ScriptTag script = new ScriptTag();

    script.addNL();
    // doAdd prompts for a name, unchecks all-hosts because an explicit host contradicts it, and
    // appends the name as a new entry; a cancelled or empty prompt adds nothing.
    script.add(// do add host
               "function doAdd(selectElement,allHosts) {\n" +
               "  var length = selectElement.length;\n" +
               "  var value = prompt('Host to Add:','');;\n" +
               "\n" +
               "  if (allHosts != null)\n" +
               "    allHosts.checked = false;\n" +
               "\n" +
               "  if ((value == null) || (value.length == 0))\n" +
               "    return;\n" +
               "\n" +
               "  selectElement.length++;\n" +
               "  selectElement.options[length].text = value;\n" +
               "  selectElement.options[length].value = value;\n" +
               "\n" +
               "}\n" );
    // doDelete advances the index only when nothing was removed, because removing an entry shifts
    // the later ones down into the same index.
    script.add(
               // delete hosts
               "function doDelete(selectElement) {\n" +
               "  for (i = 0; i < selectElement.length;) {\n" +
               "    if (selectElement.options[i].selected)\n" +
               "      selectElement.options[i] = null;\n" +
               "    else\n" +
               "      i++;\n" +
               "  }\n" +
               "}\n" );
    // doAllHosts empties the list when the box becomes checked, matching the server rule that all
    // hosts discards explicit hosts.
    script.add(// clear the host list when all hosts is checked
               "function doAllHosts(selectElement,allHosts) {\n" +
               "  if (allHosts.checked) {\n" +
               "    selectElement.length = 0;\n" +
               "  }\n" +
               "}\n" );
    // selectAll selects every entry so the browser submits the whole list, not just the entries
    // the user highlighted.
    script.add("function selectAll() {\n" + "\n"
             + "  var selectElement = document." + FORM_NAME + "."
             + getHostParameter() + ";\n"
             + "\n"
             + "  for (i = 0; i < selectElement.length; i++) {\n"
             + "    selectElement.options[i].selected = true;\n"
             + "  }\n"
             + "}\n" );
    return script;
  }

  /**
   * The select column spans two rows, so Add sits beside the top of the list and Delete beside the
   * bottom. The list is filled from the current option's hosts, so getInfo must have built _export
   * first.
   */
  void addHostSelect(TableTag table) {
    TableRowTag row = table.newRow();
    TableColumnTag col = row.newColumn();
    col.setVAlign("top");
    col.setRowSpan(2);

    SelectTag select = new SelectTag(getHostParameter());
    select.setSize(SELECT_SIZE);
    select.setMultiple();
    Enumeration hosts = getOptionList().elements();
    while (hosts.hasMoreElements()) {
      String host = (String) hosts.nextElement();
      select.addOption(host);
    }
    col.add(select);

    col = row.newColumn();
    col.setVAlign("top");
    InputTag button = new InputTag("button",PARAM_ADD,LABEL_ADD);
    String attribute = "javascript:doAdd(document." + FORM_NAME + "." +
      getHostParameter();
    // doAdd gets the checkbox as a second argument only when the checkbox exists; otherwise the
    // argument is absent and the null check in doAdd skips it.
    if (hasAllHostsOption())
      attribute += ",document." + FORM_NAME + "." + getAllHostsParameter();
    button.setAttribute("onClick",attribute + ");");
    col.add(button);

    row = table.newRow();
    col = row.newColumn();
    col.setVAlign("top");
    InputTag deleteButton = new InputTag("button",PARAM_DELETE,LABEL_DELETE);
    deleteButton.setAttribute("onClick","javascript:doDelete(document." +
                              FORM_NAME + "." + getHostParameter() + ");");
    col.add(deleteButton);
    if (hasAllHostsOption()) {

      // Empty spacer row separating the buttons from the checkbox.
      row = table.newRow();
      col = row.newColumn();
      col.add("&nbsp;");

      row = table.newRow();
      col = row.newColumn();
      col.setVAlign("top");
      col.setAlign("right");
      InputTag checkBox = new InputTag("checkbox",getAllHostsParameter());
      checkBox.setAttribute("onClick","javascript:doAllHosts(document." +
                            FORM_NAME + "." + getHostParameter() + "," +
                            "document." + FORM_NAME + "." +
                            getAllHostsParameter() + ");");
      // The checkbox reflects the rebuilt option, so a saved all-hosts choice shows as checked.
      if ((getOption() != null) && (getOption().isAllHosts()))
        checkBox.setChecked(true);
      col.add(checkBox);
      col = row.newColumn();
      col.setVAlign("top");
      col.add(LABEL_ALL_HOSTS);
    }

  }


  void addHostRow(FormTable form) {
    FormRow row = new FormRow();
    row.setLabel(getLabel());
    row.setDescription(getDescription());
    row.setHelpURL(getHelpURL());
    TableTag table = new TableTag();
    row.add(table);
    addHostSelect(table);
    form.add(row);
  }

  void addRows(Vector content,WizardServlet servlet) {

    ScriptTag script = getScriptTag();

    content.add(script);

    FormTable form = new FormTable();
    content.add(form);
    addHostRow(form);
  }
}

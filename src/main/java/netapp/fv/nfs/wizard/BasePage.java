/*
 * Rebuilds an export object on each request and decides which optional wizard pages to show.
 * Values come from request parameters first, then session values, then the export being modified,
 * then defaults. getPageContent calls getInfo before the subclass's addRows, so each page renders
 * from a freshly built _export. getInfo must run first because it sets _op, _oldExport and
 * _wantedOptions, which the navigation helpers read. Option types 0 through 5 are visited in
 * ascending order going forward and descending order going back, skipping types not in the wanted
 * set, with PathPage before the first and CommitPage after the last.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Export;
import netapp.fv.nfs.Option;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * Base class used for common features or all nfs wizard pages.
 * <p>
 * Defines several query-types functions that tell if optional wizard
 * pages need to be displayed.
 */
public abstract class BasePage extends WizardPage {

  /**
   * Export assembled by getInfo for the current request; it is replaced on every call and is null
   * until the first call.
   */
  Export _export = null;
  /**
   * Existing export loaded by path in modify mode; it stays null in create mode, so every fallback
   * that reads it is guarded by a modify check.
   */
  Export _oldExport = null;
  /**
   * Set of wanted option short names; only the keys matter, and each value is an empty string.
   */
  Hashtable _wantedOptions = new Hashtable();
  /**
   * After getInfo this is either "Create" or "Modify"; any other submitted value becomes "Create".
   */
  String _op = null;
  String _modifyPath = null;

  public static final String PARAM_WANTS_OPTIONS = "wants_options";
  public static final String PARAM_DUMMY_OPTION = "dummy_option";
  public static final String PARAM_PATH = "path";
  public static final String PARAM_ACTUAL = "actual";
  public static final String PARAM_ANONYMOUS = "anonymous";
  public static final String PARAM_RO_HOSTS = "ro_hosts";
  public static final String PARAM_RO_HOSTS_ALL = "ro_hosts_all";
  public static final String PARAM_RW_HOSTS = "rw_hosts";
  public static final String PARAM_RW_HOSTS_ALL = "rw_hosts_all";
  public static final String PARAM_ROOT_HOSTS = "root_hosts";
  public static final String PARAM_SECURITY = "security";
  public static final String PARAM_DELETE = "Delete";
  public static final String PARAM_ADD = "Add ...";
  public static final String PARAM_OP_CREATE = "Create";
  public static final String PARAM_OP_MODIFY = "Modify";
  public static final String PARAM_OP = "op";
  public static final String PARAM_MODIFY_PATH = "modify_path";


  public static final String LABEL_PATH = "Export Path:";
  public static final String LABEL_ACTUAL = "Actual Path:";
  public static final String LABEL_ANONYMOUS = "Anonymous User ID:";
  public static final String LABEL_RO = "Read-Only Hosts:";
  public static final String LABEL_RW = "Read-Write Hosts:";
  public static final String LABEL_ROOT = "Root Hosts:";
  public static final String LABEL_SECURITY = "Security:";
  public static final String LABEL_DELETE = "Delete";
  public static final String LABEL_ADD = "Add ...";
  public static final String LABEL_ALL_HOSTS = "All Hosts";

  static final String DEFAULT_ID = "65534";
  /**
   * Default export and actual path; checkActualPath rejects it unchanged, so a user who keeps the
   * default gets "must specify a path".
   */
  static final String DEFAULT_PATH = "/vol/";
  static final int PATH_LENGTH = 30;
  static final int MAX_PATH_LENGTH = 255;



  public String getHeader(WizardServlet servlet,HttpServletRequest req) {
    return "NFS Export Wizard";
  }

  public String getPath() {
    return _export.getPath();
  }

  abstract void addRows(Vector content,WizardServlet servlet);

  /**
   * Looks up by the type's short name, so session values stored in _wantedOptions must be the
   * exact strings that Option.getShortName returns.
   */
  boolean isOptionWanted(int optionType) {
    String key = Option.getShortName(optionType);
    if (_wantedOptions.get(key) != null)
      return true;
    else
      return false;
  }

  /**
   * Session values win outright; only when none are stored does modify mode seed the set from
   * every option of the existing export. In create mode with no session values the set stays
   * empty, so every option page is skipped.
   */
  void determineWantedOptions(WizardServlet servlet) {
    _wantedOptions = new Hashtable();
    String [] values = servlet.getSessionParamValues(PARAM_WANTS_OPTIONS);
    if (values != null) {
      for (int i=0 ; i < values.length ; i++) {
        _wantedOptions.put(values[i],"");
      }
      return;
    }
    if (_oldExport != null) {
      Enumeration options = _oldExport.getOptions().elements();
      while (options.hasMoreElements()) {
        Option option = (Option) options.nextElement();
        _wantedOptions.put(option.getShortName(),"");
      }
      return;
    }
  }

  /**
   * Maps option types 0 to 5 to their pages; any other value, including 6, yields the commit page.
   */
  WizardPage getTypePage(int optionType) {
    switch (optionType) {
    case 0:
      return new ActualPage();
    case 1:
      return new AnonPage();
    case 2:
      return new ReadOnlyPage();
    case 3:
      return new ReadWritePage();
    case 4:
      return new RootPage();
    case 5:
      return new SecurityPage();
    default:
      return new CommitPage();
    }
  }

  /**
   * Starting at -1 makes the forward scan begin at type 0.
   */
  WizardPage getFirstOptionPage() {
    return getNextOptionPage(-1);
  }

  /**
   * Starting at 6 makes the backward scan begin at type 5, the highest type handled.
   */
  WizardPage getLastOptionPage() {
    return getPrevOptionPage(6);
  }


  /**
   * Scans strictly below optionType. Example: with wanted types {1,5}, a start of 5 returns
   * AnonPage, and a start of 1 finds nothing and returns PathPage.
   */
  WizardPage getPrevOptionPage(int optionType) {
    for (int option = optionType - 1 ; option >= 0 ; option--) {
      if (isOptionWanted(option))
        return getTypePage(option);
    }
    return new PathPage();
  }

  /**
   * Scans strictly above optionType. With wanted types {1,5}, a start of -1 gives AnonPage, 1
   * gives SecurityPage, and 5 gives CommitPage.
   */
  public WizardPage getNextOptionPage(int optionType) {
    for (int option = optionType + 1 ; option < 6 ; option++) {
      if (isOptionWanted(option))
        return getTypePage(option);
    }
    return new CommitPage();
  }



  /**
   * Builds one host-list option from the request, then the session, then the existing export in
   * modify mode. A true all-hosts value wins and discards the host list; with no hosts and no
   * all-hosts value nothing is added, so the export simply lacks the option.
   */
  private void addHostOptions(WizardServlet servlet,HttpServletRequest req,
                            HostOptionPage hostPage) {
    String[] hosts = null;
    String allHostsStr = null;
    if (!isOptionWanted(hostPage.getOptionType()))
      return;

    // hosts are from the query params
    hosts = req.getParameterValues(hostPage.getHostParameter());
    allHostsStr = req.getParameter(hostPage.getAllHostsParameter());

    // return to hosts if user hits back
    if ((hosts == null) && (allHostsStr == null)) {
      hosts = servlet.getSessionParamValues(hostPage.getHostParameter());
      allHostsStr = servlet.getSessionParam(hostPage.getAllHostsParameter());
    }

    // when modifying, fall back to the hosts of the existing export
    if ((hosts == null) && (allHostsStr == null) &&
        PARAM_OP_MODIFY.equals(_op)) {
      // If the old export lacks this option, both values stay null and control falls through to
      // the early return below.
      Option option = _oldExport.getOption(hostPage.getOptionType());
      if (option != null) {
        hosts = option.getListArray();
        if (option.isAllHosts())
          allHostsStr = "true";
        else
          allHostsStr = "false";
      }
    }

    Option option = new Option(hostPage.getOptionType());
    if (isValueTrue(allHostsStr))
      option.setAllHosts(true);
    else {
      if (hosts == null)
        return;
      for (int i=0 ; i < hosts.length ; i++)
        option.addItem(hosts[i]);
    }
    _export.addOption(option);
  }

  private void addHostOptions(WizardServlet servlet,HttpServletRequest req) {
    // These page instances are used only for their option type and parameter names.
    addHostOptions(servlet,req,new ReadOnlyPage());
    addHostOptions(servlet,req,new ReadWritePage());
    addHostOptions(servlet,req,new RootPage());
  }


  /**
   * Passed to Export.refresh at the start of getInfo; subclasses can return true to request a full
   * refresh.
   */
  boolean wantsFullRefresh() {
    return false;
  }


  /**
   * A blank value is accepted because the actual path is optional; otherwise the path must start
   * with "/" and must differ from "/vol/". For example, "vol0" fails, "/vol/" fails and
   * "/vol/vol0" passes.
   */
  void checkActualPath(String actual) throws IllegalArgumentException {
    if (WizardPage.isNullOrBlank(actual))
      return;
    if (actual.indexOf("/") != 0)
      throw new IllegalArgumentException("must begin with '/'");
    if (DEFAULT_PATH.equals(actual))
      throw new IllegalArgumentException("must specify a path");
  }

  /**
   * Applies the same rules as the actual path, except that a blank value is rejected.
   */
  void checkPath(String path) throws IllegalArgumentException {
    if (WizardPage.isNullOrBlank(path))
      throw new IllegalArgumentException("cannot be empty");
    checkActualPath(path);
  }


  /**
   * Order matters here: _op and _oldExport are set before determineWantedOptions and the field
   * fallbacks, because those read them. Throws IOException in modify mode when the path to modify
   * is missing or matches no export.
   */
  void getInfo(WizardServlet servlet,HttpServletRequest req)
    throws IOException {

    Export.refresh(wantsFullRefresh());

    _op = req.getParameter(PARAM_OP);
    if (isNullOrBlank(_op))
      _op = servlet.getSessionParam(PARAM_OP);
    if (!PARAM_OP_MODIFY.equals(_op))
      _op = PARAM_OP_CREATE;


    _export = new Export();

    // ok if most things are null for next pages
    // only the commit page must check for errors

    if (PARAM_OP_MODIFY.equals(_op)) {
      _modifyPath = req.getParameter(PARAM_MODIFY_PATH);
      if (isNullOrBlank(_modifyPath))
        _modifyPath = servlet.getSessionParam(PARAM_MODIFY_PATH);
      if (isNullOrBlank(_modifyPath))
        throw new IOException("Missing Parameter: " + PARAM_MODIFY_PATH);
      _oldExport = Export.getExportByPath(_modifyPath);
      if (_oldExport == null)
        throw new IOException("The export with that path could not be found.");
    }


    determineWantedOptions(servlet);

    // The path is taken from the request, then the session, then the existing export in modify
    // mode, then "/vol/".
    String path = req.getParameter(PARAM_PATH);
    if (isNull(path))
      path = servlet.getSessionParam(PARAM_PATH);
    if (isNull(path) && PARAM_OP_MODIFY.equals(_op))
      path = _oldExport.getPath();
    if (isNull(path))
      path = DEFAULT_PATH;

    if (!isNull(path)) {
      path = path.trim();
    }
    _export.setPath(path);

    // Type 0 is the actual path option, which follows the same fallback chain as the export path.
    if (isOptionWanted(0)) {
      String actual = req.getParameter(PARAM_ACTUAL);
      if (isNull(actual))
        actual = servlet.getSessionParam(PARAM_ACTUAL);
      if (isNull(actual) && PARAM_OP_MODIFY.equals(_op)) {
        Option option = _oldExport.getOption(0);
        if (option != null)
          actual = option.getValue();
      }
      if (isNull(actual))
        actual = DEFAULT_PATH;
      if (!isNull(actual))
        actual = actual.trim();
      if (!isNullOrBlank(actual)) {
        // An actual path equal to the export path adds no option. For example, path "/vol/a" with
        // actual "/vol/a" yields no actual option.
        if (!actual.equals(path))
          _export.addOptionActual(actual);
      }
    }

    // Type 1 is the anonymous user ID, which defaults to "65534" when no source supplies a value.
    if (isOptionWanted(1)) {
      String anon = req.getParameter(PARAM_ANONYMOUS);
      if (isNull(anon))
        anon = servlet.getSessionParam(PARAM_ANONYMOUS);
      if (isNull(anon) && PARAM_OP_MODIFY.equals(_op)) {
        Option option = _oldExport.getOption(1);
        if (option != null)
          anon = option.getValue();
      }
      if (isNull(anon))
        anon = DEFAULT_ID;
      if (!isNull(anon))
        anon = anon.trim();
      if (!isNullOrBlank(anon))
        _export.addOptionAnon(anon);
    }

    addHostOptions(servlet,req);

    // Security (type 5) keeps every value from the first source that has any as list items; if no
    // source yields values, no option is added.
    if (isOptionWanted(5)) {
      String [] security = req.getParameterValues(PARAM_SECURITY);
      if (security == null)
        security = servlet.getSessionParamValues(PARAM_SECURITY);
      if (security == null && PARAM_OP_MODIFY.equals(_op)) {
        Option option = _oldExport.getOption(5);
        if (option != null)
          security = option.getListArray();
      }
      if (security != null) {
        Option option = new Option(5);
        for (int i=0 ; i < security.length ; i++)
          option.addItem(security[i]);
        _export.addOption(option);
      }
    }
  }

  boolean hasBackButton() {
    return true;
  }

  boolean hasCommitButton() {
    return false;
  }

  /**
   * The commit label and the back-button setting are applied before getInfo, so they take effect
   * even when getInfo fails and only the error tag is returned. Otherwise, any collected errors
   * are placed ahead of the page rows.
   */
  public List getPageContent(WizardServlet servlet,HttpServletRequest req) {
    if (hasCommitButton()) {
      servlet.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);
    }
    if (hasBackButton() == false) {
      servlet.disableBack();
    }
    Vector content = new Vector();
    try {
      getInfo(servlet,req);
    }
    catch (IOException e) {
      content.add(FilerViewServlet.getErrorTag(e));
      return content;
    }

    if (hasErrors())
      content.add(getErrorList());

    addRows(content,servlet);
    return content;
  }

}

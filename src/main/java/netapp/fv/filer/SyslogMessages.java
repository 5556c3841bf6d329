/*
 * Renders a page showing one log file from /etc, with a drop-down listing the files whose names
 * start with "messages" and a View button that resubmits the form. service fills per-request
 * fields (credentials, EMS lookup URL prefix, version) and then builds the head and body. getBody
 * picks the file, addSelect builds the chooser, and addSyslogTag embeds a SyslogTag that streams
 * the file. getScript defines popEMS, which the links emitted by SyslogTag call to open an event
 * description, and viewPage, which the button calls to submit the form.
 */
package netapp.fv.filer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HtmlTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Registry;

/**
 * This servlet pops up the actual log messages.
 */
public class SyslogMessages extends FilerViewRightPaneServlet {
  public static final String INTERNAL_URL_PREFIX =
      "http://translator.corp.example/cgi-bin/message_translator.cgi";
  public static final String NOW_URL_PREFIX =
      "http://support.example/eservice/ems/engEms.jsp";
  /**
   * Registry key whose value chooses the EMS lookup URL; getURLPrefix resolves it.
   */
  static final String REG_URL_PREFIX =
    "admin.filerview.syslog.url_prefix";
  static final String REG_URL_INTERNAL = "internal";
  public static final String FORM_NAME = "fileForm";
  public static final String PARAM_EMS_NAME = "emsName";
  public static final String PARAM_EMS_PRODUCT = "emsProduct";
  public static final String PARAM_EMS_PRODUCT_ONTAP = "ontap";
  public static final String PARAM_RELEASE = "ontap_release";
  public static final String PARAM_SEARCH_TEXT = "search_text";
  public static final String PARAM_FRAME = "frame";
  public static final String PARAM_EVENT_VIEWER = "EVENT_VIEWER";
  /**
   * Name of the select element, so the chosen file name comes back under this request parameter,
   * which getBody reads.
   */
  public static final String PARAM_FILE_SELECT = "syslog-file";
  public static final String POP_EMS = "popEMS";
  public static final String VIEW_PAGE = "viewPage";
  public static final String WINDOW_PARAMS =
    "resizable=yes,status=yes,scrollbars=yes,width=700,height=500";
  public static final String DEFAULT_FILE_AND_PREFIX = "messages";
  public static final String DEFAULT_DIRECTORY = "/etc";

  /**
   * getBody assigns this on each request, and addSelect, addSyslogTag and getTitle read it, so it
   * must be set before the chooser and log content are built.
   */
  String _currentFile = null;
  String _urlPrefix = null;
  String _version = null;
  Credentials _cred;

  /**
   * @return the title for this servlet ("Syslog Messages (/etc/messages)")
   */
  public String getTitle() {
    // With _currentFile "messages.1" this yields "Syslog Messages (/etc/messages.1)".
    return "Syslog Messages (" + DEFAULT_DIRECTORY + "/" +
      _currentFile + ")";
  }

  /**
   * Returns the /etc entry names starting with "messages", sorted by the TreeSet. Any exception,
   * including a null listing, returns whatever was collected so far, which is an empty set if the
   * directory could not be listed.
   */
  TreeSet getMessageFileNames() {
    TreeSet names = new TreeSet();
    try {
      File logDir = new File(DEFAULT_DIRECTORY);
      File files[] = logDir.listFiles();
      for (int i = 0; i < files.length; i++) {
        String name = files[i].getName();
        if (name.startsWith(DEFAULT_FILE_AND_PREFIX)) {
          names.add(name);
        }
      }
    } catch (Exception e) {
      // couldn't read files?
    }
    return names;
  }

  /**
   * Builds a centered one-row table inside a form named fileForm that posts to getResource(): a
   * label, the file select and a View button.
   */
  void addSelect(BodyTag body) {
    FormTag form = new FormTag(getResource());
    form.setName(FORM_NAME);
    body.add(form);
    Tag centerTag = new Tag("center");
    form.add(centerTag);
    TableTag table = new TableTag();
    centerTag.add(table);
    TableRowTag trow = table.newRow();
    TableColumnTag tcol = trow.newColumn();
    tcol.add("View File");
    // build a list of message files
    TreeSet names = getMessageFileNames();
    // add them as options
    SelectTag select = new SelectTag(PARAM_FILE_SELECT);
    tcol = trow.newColumn();
    tcol.add(select);
    Iterator iter = names.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      boolean selected = false;
      // Preselects the option equal to the current file; if that name is not among the listed
      // files, no option is marked.
      if (name.equals(_currentFile)) {
        selected = true;
      }
      select.addOption(name, selected);
    }
    tcol = trow.newColumn();
    // add a button
    InputTag button = new InputTag("button", "View");
    button.setValue("View");
    // Clicking runs viewPage from getScript, which submits the form so the selection arrives as
    // PARAM_FILE_SELECT.
    button.setAttribute("onClick", "javascript:" + VIEW_PAGE + "();");
    tcol.add(button);
  }

  void addSyslogTag(BodyTag body) {
    String filename = DEFAULT_DIRECTORY + "/" +
      _currentFile;
    SyslogTag st = new SyslogTag(filename);
    body.add(st);
  }

  String getVersion() {
    return ONTAP.getVersionNumber(_cred);
  }

  /**
   * A missing, blank or unreadable registry value gives NOW_URL_PREFIX, the literal "internal"
   * gives INTERNAL_URL_PREFIX, and any other value is used verbatim as the prefix.
   */
  String getURLPrefix() {
    String urlPrefix = null;
    try {
      urlPrefix = Registry.get(REG_URL_PREFIX);
    } catch (IOException e) {
      // do nothing
    }
    if (FilerViewServlet.isNullOrBlank(urlPrefix)) {
      return NOW_URL_PREFIX;
    }
    if (REG_URL_INTERNAL.equals(urlPrefix)) {
      return INTERNAL_URL_PREFIX;
    }
    return urlPrefix;
  }

  public ScriptTag getScript(HttpServletRequest request,
                             HttpServletResponse response) {
    ScriptTag script = super.getScript(request, response);
    // For tag "a.b" the opened URL is the prefix followed by "?emsName=a.b&emsProduct=ontap"; the
    // tag is inserted as given, and SyslogTag escapes it before emitting the call.
    script.add("\nfunction " + POP_EMS + "(tag) {\n" +
                      "  var url = '" + _urlPrefix + "'\n" +
                      "      + '?" + PARAM_EMS_NAME + "=' + tag\n" +
                      "      + '&" + PARAM_EMS_PRODUCT +
                      "=" + PARAM_EMS_PRODUCT_ONTAP + "'\n" +
                      "  window.open(url);\n" +
               "}\n\n");
    script.add("\nfunction " + VIEW_PAGE + "() {\n" +
               "    document." + FORM_NAME + ".submit();\n" +
               "}\n\n");
    return script;
  }

  public BodyTag getBody(HttpServletRequest request,
                         HttpServletResponse response) {
    _currentFile = request.getParameter(PARAM_FILE_SELECT);
    // only message files directly inside the log directory may be shown
    if (FilerViewServlet.isNullOrBlank(_currentFile)
        || !_currentFile.startsWith(DEFAULT_FILE_AND_PREFIX)
        || _currentFile.indexOf('/') >= 0) {
      // For example "messages.0" is kept, while "syslog" or "messages/x" fall back to "messages".
      _currentFile = DEFAULT_FILE_AND_PREFIX;
    }
    BodyTag body = super.getBody(request, response);
    addSelect(body);
    addSyslogTag(body);
    return body;
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // _cred must exist before getVersion uses it, and _urlPrefix must be set before getScript
    // embeds it in the popEMS function.
    _cred = new Credentials(request);
    _urlPrefix = getURLPrefix();
    _version = getVersion();
    response.setContentType(contentType());
    HtmlTag html = new HtmlTag();
    html.add(getHead(request, response));
    BodyTag body = getBody(request, response);
    html.add(body);
    html.print(response.getOutputStream());
    // Runs only after the page has printed; an exception while printing skips it.
    recordUsage();
  }
}

package netapp.fv.servlets;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.HtmlTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.StyleTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TitleTag;
import netapp.util.Result;
import netapp.util.Usage;


/**  Container class for static classes and methods used throughout the servlets.
  */
public class FilerViewServlet extends BasicServlet { 



  /**
   * SERVLET_PATH joined with "/" and a class name gives a servlet URL. TEMPLATE_PATH is appended
   * to HTTP_PATH in getTemplatePath() and to ADMIN_PATH for the help.js URL, so changing it moves
   * both.
   */
  public static final String
    SERVLET_PATH = "/servlets",  // prepended to a classname
    ADMIN_PATH = "/na_admin",    // used to refer to admin subdir below etc/http
    HELP_PATH =  "/na_admin/admin/fvhelp/C",
    HTTP_PATH = "/etc/http",
    STYLE_PATH = ADMIN_PATH + "/styles",
    TEMPLATE_PATH = "/admin/templates/C",
    IMAGE_PATH = ADMIN_PATH + "/images";


  public static final String 
    RIGHT_ARROW = "Right Arrow",
    RIGHT_ARROW_IMAGE = "arrow_right.gif";

  /**
   * Image names are relative to IMAGE_PATH. HELP_IMAGE carries its own subdirectory.
   */
  public static final String
    HELP_IMAGE = "dfm/IcnQ.gif",
    INFO_IMAGE = "info.gif",
    CHECK_IMAGE_12_WHITE = "check12x12white.gif",
    CHECK_IMAGE_12_GREEN = "check12x12green.gif",
    CHECK_IMAGE_16_WHITE = "check16x16white.gif",
    CHECK_IMAGE_16_GREEN = "check16x16green.gif";

  // Colors
  public static final String
    COLOR_DARK_BLUE = "#3333cc",
    COLOR_LIGHT_GREEN = "#ddffdd",
    COLOR_LIGHT_YELLOW = "#ffffdd",
    COLOR_LIGHT_BLUE = "#ddddff",
    COLOR_LIGHT_RED = "#ffdddd",
    COLOR_RED = "red",
    COLOR_WHITE = "#ffffff",
    COLOR_NC_DARK_BLUE = "#101431",
    COLOR_BLACK = "#000000",
    COLOR_GRAY_BACKGROUND = "#CECFD6",
    COLOR_DFM_DARK_GRAY = "#ADAAB5",
    COLOR_DFM_LIGHT_GRAY = "#E7EBEF";
  



  /**
    * Set this to make parameterDump() be called.
    */
  protected  boolean _parameterDump = false;



  /**
    * Returns a StringBuffer, with lines like foo=bar, one for each parameter.
    * If mapIllegalChars is set, converts each name and value to HTML using sgml( string).
    * @see BasicServlet#sgml(String)
    */
  protected static StringBuffer parameterDump(HttpServletRequest req, boolean mapIllegalChars) { 
    // An empty request yields an empty buffer. For a parameter sent several times, getParameter
    // gives only one value.
    StringBuffer s = new StringBuffer();

    Enumeration parms = req.getParameterNames();

    while ( parms.hasMoreElements() ) { 
      String name = (String)parms.nextElement();
      String value = req.getParameter(name);
      // Name and value are escaped separately, so the "=" and newline added below stay literal.
      if (mapIllegalChars)  { name = sgml(name ); value = sgml(value ); }

      s.append( name + "=" + value + "\n");
    }
    return s;
  }






  /**
    * Convenience function,  calls parameterDump( request, true) .
    * @see FilerViewServlet#parameterDump(HttpServletRequest,boolean)
    */
  protected static StringBuffer parameterDump(HttpServletRequest req) { 
    // Escaping is on by default because getBody() puts the dump into the page HTML.
    return parameterDump( req, true);
  }




  /**
    * @param obj      Any object.
    * @return true exactly if obj is null.
    */

  public static boolean isNull ( Object obj) { 
    return (obj == null);
  }




  /**
    * @param str      Any string.
    * @return true exactly if str is null or has zero length.  Does not trim() str,
    * so   isNullOrBlank( " ")  returns false.
    */

  public static boolean isNullOrBlank( String str) { 
    return (str == null) || (str.length() == 0); 
  }





  /**  Returns the path to the template directory.
    *  @return Path to template dir.
    */
  public  String getTemplatePath() { return HTTP_PATH + TEMPLATE_PATH; }





  /**
    * This function is overridden to supply a description
    * about what the servlet is doing.  It is the human readable name of the servlet
    * for the <title> tag.
    * If it is the title of a document, have the first letter of every word capitalized.
    *
    * @return A description of what the servlet  receiving this request is doing.
    * @see BasicServlet#sgml(String)
    */


  public       String getTitle() { return "Default FilerView Title"; }




  /**
    * Generates JavaScript function call to setChecked().
    * @param form A reference to a JavaScript form object, eg   "document.forms[0]""
    * @param status Whether checkboxen should be checked.  False is unchecked.
    * @param prefix Prefix of checkboxes to check/uncheck.  If null, entire form is checked/unchecked.
    * @return JavaScript function call to setChecked().  
    * @see #SET_CHECKED_SCRIPT
    */


  public static String getSetCheckedURL( String form, boolean status, String prefix ) {
    // form is inserted as a raw JavaScript expression and status as the literal true or false.
    // prefix goes inside single quotes without escaping, so it must not contain a quote. Example:
    // ("document.f", true, "vol_") gives "javascript:setChecked(document.f,true,'vol_')".
    String url = form + "," + status;
    // Leaving out prefix leaves the script's third argument undefined. The script's prefix == null
    // test also matches undefined, so the whole form is affected.
    if (prefix != null ) { 
      url += ",'" + prefix + "'";
    }

    return "javascript:setChecked(" + url + ")";
  }





  /**
    * Convenience function.  Calls getSetCheckedURL(form,status,null).
    * @see FilerViewServlet#getSetCheckedURL(String,boolean,String) */

  public static String getSetCheckedURL( String form, boolean status) { 
    return getSetCheckedURL( form, status, null);
  }





  /**
    * Returns font tag used for Select All/Unselect All.
    */
  static Tag getSelectAllFont() { 
    Tag font = new Tag( "font");
    font.setAttribute( "size" , "-1");
    return font;
  }





  /**
    * Returns anchor tag that selects or unselects all checkboxes.
    * Anchor's text is "Select All" or "Unselect All".  The selection is made in JavaScript,
    * and a call is made to the JavaScript function setChecked().
    */

  static AnchorTag getCheckLink( String form, boolean status, String prefix) { 
    AnchorTag link = new AnchorTag();
    // "document." is prepended here, so callers pass only the form name.
    link.setHref( getSetCheckedURL( "document." + form, status, prefix), false);
    if (status)  link.add( SELECT_ALL_TEXT);
    else         link.add( UNSELECT_ALL_TEXT);

    return link;
  }





  /**
    * Returns a tag that contains links to select and unselect all checkboxes.
    * @see #getCheckLink
    */

  public static Tag getSelectAllTag( String form, String prefix) { 
    Tag font = getSelectAllFont();
    font.add( getCheckLink( form, true, prefix));
    // The order is fixed: Select All, separator, Unselect All.
    font.add( SELECT_SEPARATOR);
    font.add( getCheckLink( form, false, prefix));

    return font;
  }





  
  public static Tag getSelectAllTag( String form) { 
    return getSelectAllTag( form, null);
  }





  /**
   * Checkbox names are matched only when they start with prefix (indexOf == 0). getScript() does
   * not emit this script, so pages that use the select links must add it themselves.
   */
  public  static final String SET_CHECKED_SCRIPT = 
    "function setChecked(theform,checked,prefix) {\n" +
    "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
    "    // if this element is a checkbox, and it begins\n" +
    "    // with prefix (if prefix is given), set it to checked\n" +
    "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
    "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
    "      theform.elements[i].checked = checked;\n" +
    "    }\n" +
    "  }\n" +
    "}\n";


  /**
   * Returns false when no matching box is checked. With an empty msg and some box checked, it
   * returns nothing, so a submit handler using it does not cancel.
   */
  public  static final String CONFIRM_CHECKBOXES_SCRIPT = 
    "function confirmCheckboxes(theform,msg,errMsg,prefix) {\n" +
    "  var count = 0;\n" +
    "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
    "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
    "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) &&\n" +
    "         theform.elements[i].checked ) {\n" +
    "         count++;\n" +
    "    }\n" +
    "  }\n" +
    "  if ( count == 0 ) {\n" +
    "    alert( errMsg );\n" +
    "    return false;\n" +
    "  } else if ( msg.length != 0 ) {\n" +
    "    return confirm( msg );\n" +
    "  }\n" +
    "}\n";

  /**
   * Needs a sibling frame named "right". page is appended to the query string unencoded.
   */
  private static final String loadTaskScript = 
    "function loadTaskFrames(page) {\n" +
    " parent.right.location = \n" +
    "   \"/servlets/netapp.fv.servlets.TaskFrame?page=\"\n" +
    "   + page;\n" +
    "}\n";

  private  static final String basicStyle = 
    "    BODY, TABLE, TH, TD, P {\n" +
    "        font-family: Arial;\n" +
    "    }\n" ;




  /** Calls helpLaunchTopWindow. */

  public static String helpFunction( String topic )  {
    // A null topic produces a call with no argument. A topic is wrapped in single quotes without
    // escaping.
    String 	helpArg = "";  

    if ( topic != null )  
       helpArg = "'"+topic+"'";
  
    return "javascript:helpLaunchTopWindow("+helpArg+");"; 

  }


  public static String helpFunction( ) { return helpFunction( null ) ; }


  /** Calls helpLaunchFieldWindow. */

  public static String helpFieldFunction( String topic )  { 
    String 	helpArg = "";

    if ( topic != null )
       helpArg = "'"+topic+"'";

    return "javascript:helpLaunchFieldWindow("+helpArg+");";

  }


  public static String helpFieldFunction( )  { return helpFieldFunction(null); }


  /**
   * The helpLaunch calls built by helpFunction() and helpFieldFunction() only work once this
   * script is in the page head.
   */
  private ScriptTag getHelpScript() { 
    String name =  ADMIN_PATH + TEMPLATE_PATH + "/help.js";
    ScriptTag script = new ScriptTag("javascript");
    script.setAttribute( "src" , name);
    return script;
  }


  /**  Returns a ScriptTag which defines the JavaScript function loadTaskFrames().
    */

  public ScriptTag getScript( HttpServletRequest req, HttpServletResponse res) { 
    ScriptTag script = new ScriptTag( "javascript" );
    script.add( loadTaskScript);
    script.add( "\n");
    return script;
  }




  
 
  /**
    * Returns a style sheet.  Style sheets used in netapp.fv.servlets
    * make assumptions about what classes and ids are defined.
    */



  public StyleTag getStyle( HttpServletRequest req, HttpServletResponse res) { 
    StyleTag style = new StyleTag("text/css");
    style.add( basicStyle);
    return style;
  }





  /**
    * The name of the class used to handle the request.
    * Resource is the first path element after /servlets/.
    * Override this if a different name is desired.
    *
    * @return  The name of the class servicing this request.
    */
  public        String getResource() {
    // With the default, getURL() for NoSuch is "/servlets/netapp.fv.servlets.NoSuch".
    return getClass().getName();
  }






  /**
    * Returns URL needed to invoke the servlet.
    */
  public   String getURL() { 
    return SERVLET_PATH + "/" + getResource();
  }




  /**
   * 14x14 icon, aligned to sit inline with text.
   */
  public static ImageTag getHelpImage() { 
    ImageTag image = new ImageTag( IMAGE_PATH + "/" + HELP_IMAGE);
    image.setSize( "14", "14");
    image.setBorder("0");
    image.setAlign( "absmiddle");
    image.setAlt("Help");
    return image;
  }




  public static ImageTag getInfoImage() { 
    ImageTag image = new ImageTag( IMAGE_PATH + "/" + INFO_IMAGE);
    image.setSize( "21", "21");
    image.setBorder("0");
    image.setAlign( "absmiddle");
    image.setAlt("Success");
    return image;
  }




  /** Returns an AnchorTag which does a helpLaunchTopWindow( topic ).
    * <p/>
    * topic ::=  name of file in /na_admin/admin/fvhelp/C.
    * Can contain a hash mark for linking to particular sections ,
    * like init.htm#space_chk
    */


  public static AnchorTag getHelpLink( String topic) { 
    AnchorTag anchor = new AnchorTag();
     String url = HELP_PATH + "/" + topic;
     anchor.setHref( helpFunction ( topic ));
     anchor.add( getHelpImage());
    return anchor;	
  }




  /** Returns an AnchorTag which does a helpLaunchFieldWindow( topic ).
    * <p/>
    * topic ::=  name of file in /na_admin/admin/fvhelp/C.
    * Can contain a hash mark for linking to particular sections ,
    * like init.htm#space_chk
    */

  public static AnchorTag getHelpFieldLink( String topic) {
    AnchorTag anchor = new AnchorTag();
     String url = HELP_PATH + "/" + topic;
     anchor.setHref( helpFieldFunction ( topic ));
     anchor.add( getHelpImage());
    return anchor;
  }










  /**
   * &nbsp; keeps each link on one line. These are added as raw HTML, not passed through sgml.
   */
  static final String SELECT_ALL_TEXT = "Select&nbsp;All";
  static final String UNSELECT_ALL_TEXT = "Unselect&nbsp;All";
  static final String SELECT_SEPARATOR = "&nbsp;-&nbsp;";



  /**
    * Creates a PreTag with the given message and the stack trace of the exception.
    *
    * @param exception Any exception that derives from java.lang.Throwable
    * @param passedMessage A human readable message to place in the PreTag.
    */
  public static PreTag getErrorTag( Throwable exception, String passedMessage )  {
    PreTag pre = new PreTag();

    // The message line is added only for a non-empty message. The stack trace is always added.
    if ( isNullOrBlank( passedMessage ) == false ) {
       Tag error = new Tag("b");
       error.add("Error: ");
       error.add( passedMessage );

       pre.add( error );
       pre.add( "\n");
    }
    pre.add( Result.getStackTrace( exception ));
    return pre;
  }





  /**
    * Convenience function.  Calls getErrorTag( exception, null).
    *
    * @see #getErrorTag(Throwable, String)
    */
  public static PreTag getErrorTag( Throwable exception )  { 
    return getErrorTag( exception, null );
  }





  Tag getStyleLink() {
    String href = STYLE_PATH + "/dfm.css";
    Tag style = new Tag("link");
    style.setAttribute( "rel", "stylesheet");
    style.setAttribute( "href", href);
    style.setAttribute( "type", "text/css");
    return style;
  }





  /**
    * Creates a HeadTag which contains the parts required for a valid HTML header.
    * <p/>
    * Derived classes can override this to add tags.  One important thing
    * the overriding method should do is call super.getHead() *before*
    * adding extra tags.  Another important thing to do is return the object,
    * a HeadTag.
    *
    * @param req  An HttpServletRequest object.
    * @param res  An HttpServletResponse object.
    *
    * @return A HeadTag.
    */

  public HeadTag getHead( HttpServletRequest req, HttpServletResponse res) { 
    // Head order is title, stylesheet link, help.js, then getScript(). Overrides that call super
    // first append after all of these.
    HeadTag head = new HeadTag();
    Tag title = new TitleTag();

    // The title is escaped here, so getTitle() overrides must return plain text, not HTML.
    title.add( sgml( getTitle())  );
    head.add( title );
    head.add( getStyleLink() );
    head.add( "\n");
    head.add( getHelpScript() );
    head.add( getScript( req, res) );

    return head;
  } 






  /**
    * Creates a BodyTag which is the central part of the servlet's page.
    * If parameter dump is enabled, a PreTag with the parameter dump is added.
    * The background color is set to #FFFFFF.
    *
    * @return The main Body of the servlet's response.
    */

  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res) { 
    BodyTag body = new BodyTag();

    // The dump is added before anything a subclass appends after calling super.getBody().
    if ( _parameterDump ) { 
      body.add( new PreTag( parameterDump(req).toString() ));
    }

    body.setBGColor( "#FFFFFF");

    return body;
  }







  /**
    * This format of the returned data to the end user.
    *
    * Assumed to be "text/html".
    *
    * @return The returned data as a MIME type.
    */
  protected String contentType() { return "text/html"; }



  /**
    * Override this method to not record usage.  By default,  usage is recorded
    * using the class name in method recordServlet().
    */

  protected void recordUsage() { 
    netapp.util.Usage.recordServlet( getClass().getName() );
  }




  /**
    * Override contentType() if result is not text/html.
    */



  public void service( HttpServletRequest req, HttpServletResponse res) 
     throws ServletException, IOException
  {
    // The content type must be set before print() writes output, or it may be ignored once the
    // response is committed.
    res.setContentType( contentType());

    HtmlTag html = new HtmlTag();

    html.add( getHead( req, res) );
    html.add( getBody( req, res) );

    print( res, html.toString() );

    // Usage is recorded only after the page is printed. An exception from getHead or getBody skips
    // it.
    recordUsage();
  }





}

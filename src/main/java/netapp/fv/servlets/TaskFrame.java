/*
 * Renders a placeholder page that shows LOADING ... and, on load, sends the browser to the page
 * named by the page parameter. The target is the tree menu node's URL for that resource when the
 * lookup succeeds. Otherwise a local path is used as given, and anything else goes to the NoSuch
 * servlet. The chosen URL is escaped before it is written into the onload script.
 */
package netapp.fv.servlets;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.html.BodyTag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNodeException;

public class TaskFrame extends FilerViewServlet { 

  public static final String NOSUCH = "netapp.fv.servlets.NoSuch";

  // No need to record usage.

  protected void recordUsage() { }


  String getJustLoading()  { 
    return "'<html><center><b>LOADING...</b></center></html>'";
  }




  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res) { 
    BodyTag body = super.getBody( req, res);

    String page = req.getParameter( "page");

    body.add( "LOADING ...");

    String loadURL;

    try { 
      TreeMenu menu = new TreeMenu();
      loadURL = menu.getNodeByResource( page).getURL();
    } catch ( TreeNodeException tne) {
      // A null page stays null; jsString returns it unchanged and concatenation then writes the
      // text null between the quotes.
      loadURL = ( page == null || isLocalURL( page)) ? page : NOSUCH;
    } catch ( NullPointerException npe) { 
      loadURL = NOSUCH;
    }
    

    body.setAttribute( "onload" , "javascript:location = '" + jsString( loadURL) + "';");

    return body;
  }


  // True if the URL refers to a location on this server: no scheme and no host part.
  private static boolean isLocalURL( String url) { 
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < url.length(); i++) { 
      char c = url.charAt( i);
      // Characters at or below space are removed first, so an input such as ' //host' is judged as
      // '//host' and rejected.
      if ( c > ' ') sb.append( c);
    }
    String u = sb.toString();
    if ( u.startsWith( "//") || u.startsWith( "/\\") || u.startsWith( "\\")) return false;
    int colon = u.indexOf( ':');
    if ( colon < 0) return true;
    // A colon marks a scheme only if no slash, question mark or hash comes before it: 'a/b:c'
    // counts as local, while 'http:x' does not.
    for ( int i = 0; i < colon; i++) { 
      char c = u.charAt( i);
      if ( c == '/' || c == '?' || c == '#') return true;
    }
    return false;
  }


  // Escapes a value for use inside a single-quoted JavaScript string in an HTML attribute.
  private static String jsString( String value) { 
    if ( value == null) return null;
    StringBuffer out = new StringBuffer();
    for ( int i = 0; i < value.length(); i++) { 
      char c = value.charAt( i);
      switch ( c) { 
        case '\\': out.append( "\\\\"); break;
        case '\'': out.append( "\\'"); break;
        case '"':  out.append( "\\x22"); break;
        case '<':  out.append( "\\x3c"); break;
        case '>':  out.append( "\\x3e"); break;
        case '&':  out.append( "\\x26"); break;
        case '\n': out.append( "\\n"); break;
        case '\r': out.append( "\\r"); break;
        default:   out.append( c);
      }
    }
    return out.toString();
  }


}

/*
 * Error page for a servlet that cannot be reached: it keeps the parent's head and appends an error
 * icon and message after the title, styles and scripts.
 */
package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ImageTag;

public class NoSuch extends FilerViewRightPaneServlet  { 

  public String getTitle() { return "No Such Servlet"; } 


  
  public HeadTag getHead( HttpServletRequest req, HttpServletResponse res) { 
    HeadTag head = super.getHead(req,res);
    ImageTag image = new ImageTag("/na_admin/images/error.gif");
    image.setAlign( "absmiddle");
    head.add( image);

    head.add( "<b>Error</b>\n");
    head.add( "<p>\n");
    head.add("The servlet you requested cannot be accessed.");

    return head;
  }

}

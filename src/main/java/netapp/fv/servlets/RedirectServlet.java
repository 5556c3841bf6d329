package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HtmlTag;

public class RedirectServlet extends FilerViewRightPaneServlet  { 


  /**
   * The onload handler finds the form through document.<FORM_NAME>, so this must match the name
   * set on the form.
   */
  final static String FORM_NAME = "servletLoaderForm";

  String _servletToLoad;

  /**
    * Sets the form action that is submitted when the page loads.
    */


  public void setServlet( String name) { _servletToLoad = name; }






  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res) { 
    BodyTag body = super.getBody( req, res);

    // Submit the form as soon as the page loads.
    body.setAttribute( "onload" , "document." + FORM_NAME + ".submit();");
    // setServlet() must be called before getBody(). Its value becomes the action the form submits
    // to on load.
    FormTag form = new FormTag( _servletToLoad);
    form.setName( FORM_NAME);
    form.addHidden( "sillyNetscape", "none");

    body.add( "\n");
    body.add( form);
    body.add( "\n");

    return body;
  }





  /**
    * Basically, just prints itself in the simplest possible fashion.
    *
    */

  public String toString( HttpServletRequest req, HttpServletResponse res) { 
    HtmlTag html = new HtmlTag();
    html.add( getHead( req, res));
    html.add( getBody( req, res));
    return html.toString();
  }

}

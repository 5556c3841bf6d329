/*
 * Sample page laid out as a FormTable of three labelled rows, each with a description, the help
 * topic nohelp.htm and a text input.
 */
package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.InputTag;

public class SimpleForm extends FilerViewRightPaneServlet { 


  FormTable _table;


  public SimpleForm() { 
    _table = new FormTable();
  }




  public String getTitle() { return "Simple Form"; }





  private FormRow rowOne() { 
    FormRow row = new FormRow();

    row.setLabel( "Label One:" );
    row.setDescription( "This is a description of the field that you see to the right.  It is a nice field." );
    row.setHelpURL( "nohelp.htm" );

    // Every row built here names its input junk, so the three inputs on the page share one
    // parameter name.
    row.add( new InputTag( "text" , "junk" ));
    return row;
  }


  private FormRow rowTwo() { 
    FormRow row = new FormRow();

    row.setLabel( "Another Label:" );
    row.setDescription( "Another awesome field appears over to the right now.  It is another nice field." );
    row.setHelpURL( "nohelp.htm" );

    row.add( new InputTag( "text" , "junk" ));
    return row;
  }







  /**
   * Starts from a new BodyTag instead of super.getBody, so nothing the parent classes place in the
   * body appears here.
   */
  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res) { 
    FormTable table = new FormTable();

    BodyTag body = new BodyTag();

    table.add( rowOne() );

    table.add( rowTwo(), null );

    table.add( rowTwo() );

    body.add( table);
    return body;

  }
}

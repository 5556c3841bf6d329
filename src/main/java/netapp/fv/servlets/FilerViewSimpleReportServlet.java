/*
 * Builds a report page as a full-width table. Each added command gets a light-blue row with its
 * bold label, then a row with its output as preformatted text. getBody must run before addCommand,
 * because it creates the table and credentials that addCommand uses. The table is put in the body
 * at once, so rows added later still show.
 */
package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.html.BodyTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Utilities;

public class FilerViewSimpleReportServlet extends FilerViewRightPaneServlet { 

  TableTag _table = null;
  Credentials _cred;

  public BodyTag getBody( HttpServletRequest req, HttpServletResponse res) { 
    BodyTag body = super.getBody(req,res);
    _table = new TableTag();
    _table.setWidth( "100%");
    body.add( _table);

    _cred = new Credentials(req);

    return body;
  }



  public void addCommand( String label, String command[] ) { 
    // The command array is quoted into one command string and run with the credentials taken from
    // the request.
    String output = ONTAP.systemGrab( Utilities.quotizeCommand(command), _cred);

    TableRowTag row = new TableRowTag();
    Tag column = new TableColumnTag();

    row.add( column);
    _table.add( row);

    row.setBGColor ( FilerViewServlet.COLOR_LIGHT_BLUE);

    column.add( "<b>" + label + "</b>");

    // Next row -- the results

    row = new TableRowTag();
    column = new TableColumnTag();
    row.add( column);
    _table.add( row);
   
    column.add( new PreTag( output));
  }
}

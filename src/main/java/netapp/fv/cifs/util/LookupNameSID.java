/*
 * Servlet pane that resolves a Windows user or group name, or a SID, by running the filer's cifs
 * lookup command. getBody reads the name and the caller's credentials from the request and runs
 * the lookup only when the Look Up button was submitted. It adds the result above the page and
 * then renders the form again, so the name field keeps what was entered.
 */
package netapp.fv.cifs.util;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.UTF8;

public class LookupNameSID
    extends FilerViewRightPaneServlet
{
  /**
   * Name and credentials live in instance fields shared by every request to this servlet, which is
   * why getBody is synchronized.
   */
  String _name = "";
  Credentials _cred;

  public final static String PARAM_NAME = "name";
  public final static String PARAM_LOOKUP = "lookup";

  public final static String FORM_NAME = "lookupForm";

  public LookupNameSID()
  {
  } // LookupNameSID

  ////////////////////////////////////////////////////////////////

  public String getTitle()
  {
    return "Name/SID Look Up";
  } // getTitle

  ////////////////////////////////////////////////////////////////

  protected String contentType()
  {
    return "text/html; charset=UTF-8";
  } // contentType

  ////////////////////////////////////////////////////////////////

  Result lookup()
    throws IOException
  {
    final String FAILED = "lookup failed";

    Vector args = new Vector();
    args.addElement ("cifs");
    args.addElement ("lookup");
    args.addElement (UTF8.UnicodetoSGML (_name));

    Result result = ONTAP.systemGrab (args, _cred);
    // Success is judged from the text only: output containing lookup failed anywhere, for example
    // at index 0, marks the result failed, and any other output, including empty output, marks it
    // ok.
    int success = result.getOutput().indexOf (FAILED);

    if (success == -1)
    {
      result.setOk();
    }
    else
    {
      result.setFailed();
    }

    return result;
  } // lookup

  ////////////////////////////////////////////////////////////////

  void addNameRow (FormTable table)
  {
    FormRow row = new FormRow();
    table.add (row);
    row.setLabel ("Name or SID:");
    row.setDescription("Enter a Windows user or group name, or a Security ID (SID).");
    row.setHelpURL ("cifs/Lookup_NameSID/Fields/Name_or_SID.htm");

    InputTag input = new InputTag ("text", PARAM_NAME);
    input.setSize (40);
    row.add (input);
    // Prefilling the field keeps the last submitted name visible after a lookup.
    if (FilerViewServlet.isNull (_name) == false)
    {
      input.setValue (_name);
    }
  } // addNameRow

  ////////////////////////////////////////////////////////////////

  void addButtons (Tag form)
  {
    InputTag lookup = new InputTag ("submit", PARAM_LOOKUP);
    lookup.setValue ("Look Up");
    form.add (lookup);
  } // addButtons

  ////////////////////////////////////////////////////////////////

  void getInfo (HttpServletRequest request)
  {
    _name = request.getParameter (PARAM_NAME);
    _cred = new Credentials (request);
  } // getInfo

  ////////////////////////////////////////////////////////////////

  public synchronized BodyTag getBody (HttpServletRequest request,
                                       HttpServletResponse response)
  {
    BodyTag body = super.getBody (request, response);
    // getInfo must run before lookup, because lookup reads _name and _cred from the fields it
    // sets.
    getInfo (request);

    // show any results, if appropriate.
    if (FilerViewServlet.isNull (request.getParameter (PARAM_LOOKUP)) == false)
    {
      try
      {
        Result result = lookup();
        FilerViewRightPaneServlet.addResult (body, result);
      }
      catch (IOException ioe)
      {
        // On an IOException the page shows only the error, without the form.
        body.add (FilerViewServlet.getErrorTag (ioe));
        return body;
      }
    }

    body.add ("\n");

    // add the main form.
    Tag center = new Tag ("center");
    body.add (center);
    body.add ("\n");

    FormTag form = new FormTag (getResource());
    center.add (form);
    form.setName (FORM_NAME);

    FormTable table = new FormTable();
    form.add (table);

    addNameRow (table);
    addButtons (form);

    return body;
  } // getBody
} // class LookupNameSID

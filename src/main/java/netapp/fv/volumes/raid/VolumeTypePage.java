/*
 * Handles the wizard step that asks whether the new volume is traditional or flexible.
 * getPageContent renders two radio buttons named selectVolType through addRows and selectionRow.
 * handleNext reads the choice after getInfo, checks a precondition for it, records it in the
 * session and moves to VolumePage. A traditional volume needs enoughSpares to pass, and a flexible
 * one needs at least one aggregate whose isPure is true. Any failure returns this page so it is
 * redrawn with the collected errors.
 */
package netapp.fv.volumes.raid;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class VolumeTypePage extends BasePage {
  public String getHeader (WizardServlet ws, HttpServletRequest req)
  {
    return super.getHeader(ws, req) + " - Volume Type Selection";
  }

  /*
   * Number of pure aggregates, or -1 if the aggregates could not be read.
   */
  private int getPureAggregateCount()
  {
    java.util.TreeSet aggrs;
    try {
      aggrs = Aggregate.getAggregates();
    } catch (java.io.IOException e) {
      addError (e.getMessage());
      return -1;
    }

    int ret = 0;
    // Counts the aggregates from Aggregate.getAggregates that report isPure; an IOException
    // records its message as an error before -1 is returned.
    for (java.util.Iterator a = aggrs.iterator(); a.hasNext(); )
    {
      Aggregate aggr = (Aggregate)a.next();
      if (aggr.isPure())
	ret++;
    }

    return ret;
  }

  public WizardPage handleNext (WizardServlet ws, HttpServletRequest req)
  {
    clearErrorList();
    copyParameter (ws, req, "storageContainer");
    copyParameter (ws, req, "volOp");
    copyParameter (ws, req, "selectVolType");

    // get current values
    try {
      getInfo(ws, req);
    } catch (java.io.IOException e) {
      addError (e.toString());
      return this;
    }

    // For traditional volumes the spare check runs before the hasErrors test and returns this page
    // when it fails.
    if ("traditional".equals (_volTypeSelection) && (!enoughSpares()))
      return this;

    if (hasErrors())
      return this;

    if ("traditional".equals (_volTypeSelection))
    {
      // The choice is written to the session explicitly before moving on to VolumePage.
      ws.setSessionParam ("selectVolType", "traditional");
      return new VolumePage();
    }

    if ("flexible".equals (_volTypeSelection)) 
    {
      int aggrs = getPureAggregateCount();
      // A count of -1 already carries the read error added in getPureAggregateCount, so only the
      // zero case adds its own message.
      if (aggrs <= 0)
      {
	if (aggrs == 0)
	{
	  addError ("There are no containg aggregates.  Please create an aggregate to contain the flexible volume.");
	}
	return this;
      }

      ws.setSessionParam ("selectVolType", "flexible");
      return new VolumePage();
    }

    // Reached when _volTypeSelection is neither traditional nor flexible, null included.
    addError ("Must select 'traditional' or 'flexible'.");
    return this;
  }

  public WizardPage handleBack (WizardServlet ws, HttpServletRequest req)
  {
    // Back always returns to StartPage, without calling getInfo or clearing errors.
    return new StartPage();
  }

  FormRow selectionRow (WizardServlet ws)
  {
    FormRow r = new FormRow();
    r.setLabel ("Volume Type Selection");
    r.setDescription ("Select whether you want to create a traditional or flexible volume.");
    r.setHelpURL ("volumes/Add/Fields/Volume_Type_Selection.htm");

    TableTag t = new TableTag();
    r.add (t);
    
    { /* flexible */
      TableRowTag row = t.newRow();

      InputTag radiobutton = new InputTag ("radio", "selectVolType");
      radiobutton.setValue ("flexible");
      // Both buttons share one name, so at most one value is submitted; neither is checked when
      // _volTypeSelection matches neither.
      if ("flexible".equals (_volTypeSelection))
	radiobutton.setChecked(true);
      row.newColumn().add (radiobutton);
      row.newColumn().add ("Flexible");
    }

    { /* traditional */
      TableRowTag row = t.newRow();

      InputTag radiobutton = new InputTag ("radio", "selectVolType");
      radiobutton.setValue ("traditional");
      if ("traditional".equals (_volTypeSelection))
	radiobutton.setChecked(true);
      row.newColumn().add (radiobutton);
      row.newColumn().add ("Traditional");
    }

    return r;
  }

  void addRows (Tag t, WizardServlet ws)
  {
    FormTable table = new FormTable ();
    t.add (table);

    table.add (selectionRow(ws));
  }

  void getInfo (WizardServlet ws, HttpServletRequest req)
  throws java.io.IOException
  {
    super.getInfo (ws, req);
  }

  public java.util.List getPageContent (WizardServlet ws, HttpServletRequest req)
  {
    java.util.List contents = new java.util.Vector();

    try {
      getInfo(ws, req);
    } catch (java.io.IOException e) {
      contents.add (FilerViewServlet.getErrorTag (e));
      return contents;
    }

    if (hasErrors())
      contents.add (getErrorList());

    Tag tb = new Tag ("center");
    contents.add (tb);

    addRows (tb, ws);
    return contents;
  }
}

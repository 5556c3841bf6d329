/*
 * Builds and processes the wizard step where the user names a new volume or aggregate and,
 * depending on inherited flags, chooses its language, mirroring and double parity. Each entry
 * point calls getInfo first and stops on IOException, so the inherited fields the page reads are
 * used only after that call succeeds. getPageContent renders the form through addRows and the row
 * builders. handleNext validates the submitted name and picks the next page by operation and
 * volume type, and handleBack returns to the start or type-selection page. Errors collected with
 * addError make handleNext return this page, which is then redrawn with the error list above the
 * form.
 */
package netapp.fv.volumes.raid;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class VolumePage extends BasePage {
  public String getHeader (WizardServlet ws, HttpServletRequest req)
  {
    // If the session has no capTag, string concatenation inserts the text null; with a base header
    // H and capTag Volume the result is H - Volume Parameters.
    String cap = (String)ws.getSessionParam ("capTag");
    return super.getHeader(ws, req) + " - " + cap + " Parameters";
  }

  public WizardPage handleNext (WizardServlet ws, HttpServletRequest req)
  {
    // Errors from an earlier submit are dropped first, so hasErrors below reflects only this
    // request; the four fields go to copyParameter before getInfo runs.
    clearErrorList();
    copyParameter (ws, req, "storageContainer");
    copyParameter (ws, req, "language");
    copyParameter (ws, req, "mirror");
    copyParameter (ws, req, "double-parity");

    // get current values
    try {
      getInfo(ws, req);
    } catch (java.io.IOException e) {
      addError ("Could not retrieve information");
      return this;
    }

    _storContName = req.getParameter ("storageContainer");
    _storContName = _storContName.trim();

    // check name
    try {
      // The name's syntax is checked before its existence, and each failure returns this page at
      // once with a single error.
      Volume.checkName (_storContName);
    } catch (IllegalArgumentException e) {
      addError ("Volume Name: " + e.getMessage());
      return this;
    }

    // check to see if the name is already in-use
    if (Volume.exists (_storContName)) {
      addError ("Volume Name: a volume named '" + _storContName + "' already exists");
      return this;
    }

    if (hasErrors())
      return this;

    // A create of an aggregate or a traditional volume goes to RAIDPage, and a create of a
    // flexible volume goes to FlexVolPage; any other operation goes to DiskMethodPage.
    if ("create".equals (_storContOp)) {
      if ("aggregate".equals (_tag))
	return new RAIDPage();
      
      boolean flexible = "flexible".equals (_volTypeSelection);
      if (flexible)
	return new FlexVolPage();
      
      // traditional volume
      return new RAIDPage();
    }
    else {
      // create a disk membership list
      return new DiskMethodPage();
    }
  }

  public WizardPage handleBack (WizardServlet ws, HttpServletRequest req)
  {
    try {
      getInfo(ws, req);
    } catch (java.io.IOException e) {
      addError ("Could not retrieve information");
      return this;
    }
    // The cast gives both branches the common type WizardPage so the conditional expression has
    // one result type.
    return ("aggregate".equals (_tag)) ? (WizardPage)new StartPage() : new VolumeTypePage();
  }

  FormRow volumeRow (WizardServlet ws)
  {
    FormRow r = new FormRow();
    r.setLabel (_capTag + " Name:");
    r.setDescription ("Enter a name for the new " + _tag + ".");
    // For _tag volume and _capTag Volume this yields volumes/Add/Fields/Volume_Name.htm.
    r.setHelpURL (_tag + "s/Add/Fields/" + _capTag + "_Name.htm");

    InputTag n = new InputTag ("text", "storageContainer");
    n.setValue (_storContName);
    n.setSize (20);
    r.add (n);
    return r;
  }

  FormRow langRow (WizardServlet ws)
  {
    FormRow r = new FormRow();
    r.setLabel ("Language:");
    r.setDescription ("Select the language to use on this volume.");
    r.setHelpURL ("volumes/Add/Fields/Language.htm");

    SelectTag s = new SelectTag ("language");
    r.add (s);

    for (java.util.Iterator d = Volume.getAllLanguageDescriptions().iterator(); d.hasNext(); )
    {
      String desc = (String)d.next();
      String code = Volume.getLanguageCode (desc);
      // An option is preselected only when its code equals _languageCode.
      s.addOption (code, desc, code.equals (_languageCode));
    }

    return r;
  }

  FormRow mirrorRow (WizardServlet ws)
  {
    FormRow r = new FormRow();
    r.setLabel ("Synchronous Mirroring:");
    r.setDescription ("Select to enable local synchronous mirroring on this " + _tag + ".  Enabling this option requires " +
		      "twice as many disks.");
    r.setHelpURL ("volumes/Add/Fields/Synchronous_Mirroring.htm");

    InputTag mirror = new InputTag ("checkbox", "mirror");
    mirror.setValue ("yes");

    if (isValueTrue (_mirror))
      mirror.setChecked(true);

    r.add (mirror);
    r.add ("&nbsp;");
    r.add ("Mirror");

    return r;
  }

  FormRow doubleParityRow (WizardServlet ws)
  {
    FormRow r = new FormRow();
    r.setLabel ("Double Parity:");
    r.setDescription ("Select to enable double parity on this " + _tag + ".  Enabling this option requires an extra " +
		      " disk per RAID group.");
    r.setHelpURL ("volumes/Add/Fields/Double_Parity.htm");

    InputTag parity = new InputTag ("checkbox", "double-parity");
    parity.setValue ("yes");

    boolean isDoubleParity =
      "aggregate".equals(_tag) ? Aggregate.isDefaultDoubleParity() : Volume.isDefaultDoubleParity();

    parity.setChecked(isDoubleParity);

    r.add (parity);
    r.add ("&nbsp;");
    r.add ("Double&nbsp;Parity");

    return r;
  }

  void addRows (Tag t, WizardServlet ws)
  {
    FormTable table = new FormTable ();
    t.add (table);

    table.add (volumeRow(ws));

    // Language applies only when _tag is volume; the mirroring and double parity rows depend on
    // inherited flags.
    if ("volume".equals(_tag))
      table.add (langRow(ws));

    if (_hasMirroring)
      table.add (mirrorRow(ws));

    if (_hasDoubleParity)
      table.add (doubleParityRow(ws));
  }

  public java.util.List getPageContent (WizardServlet ws, HttpServletRequest req)
  {
    java.util.List contents = new java.util.Vector();

    try {
      getInfo(ws, req);
    } catch (java.io.IOException e) {
      // On failure the page shows only the error tag, without the form.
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

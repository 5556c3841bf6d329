/*
 * "Other" step of the volume modify wizard, offering the minimal read ahead and access time
 * settings as checkboxes. The page renders from the values getInfo loads, so a box starts checked
 * when isValueTrue accepts the session or volume value. handleNext passes both boxes to
 * copyBooleanParameter and always moves on to CommitPage without checks; Back returns to
 * UnicodePage.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.Tag;

public class MiscPage extends BasePage {

    public MiscPage()
    {
    }

    public String getHeader(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return (new StringBuffer()).append(super.getHeader(wizardservlet, httpservletrequest)).append(" - Other").toString();
    }

    public WizardPage handleNext(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        clearErrorList();
        // An unchecked HTML checkbox sends no value, so these fields go through
        // copyBooleanParameter rather than copyParameter.
        copyBooleanParameter(wizardservlet, httpservletrequest, "minra");
        copyBooleanParameter(wizardservlet, httpservletrequest, "atime");
        return new CommitPage();
    }

    public WizardPage handleBack(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return new UnicodePage();
    }

    FormRow minReadAheadRow(WizardServlet wizardservlet)
    {
        FormRow formrow = new FormRow();
        formrow.setLabel("Minimal Read Ahead:");
        formrow.setDescription("Select to enable minimal read ahead, un-select for aggressive read ahead.");
        formrow.setHelpURL("volumes/Manage/Fields/Minimal_Read_Ahead.htm");
        // The field name matches the "minra" session key that getInfo reads first, which keeps the
        // user's choice when the page is shown again.
        SimpleInputTag simpleinputtag = new InputTag("checkbox", "minra");
        if(isValueTrue(_minReadAhead))
            simpleinputtag.setChecked(true);
        formrow.add(simpleinputtag);
        // The non-breaking space keeps the box and its caption together.
        formrow.add("&nbsp;");
        formrow.add("Minimal");
        return formrow;
    }

    FormRow accessTimeRow(WizardServlet wizardservlet)
    {
        FormRow formrow = new FormRow();
        formrow.setLabel("Update Access Time:");
        formrow.setDescription("Select to update the access time on an inode when the file is read.");
        formrow.setHelpURL("volumes/Manage/Fields/Update_Access_Time.htm");
        // Named "atime" to match the session key getInfo reads for _updateAccessTime.
        SimpleInputTag simpleinputtag = new InputTag("checkbox", "atime");
        if(isValueTrue(_updateAccessTime))
            simpleinputtag.setChecked(true);
        formrow.add(simpleinputtag);
        formrow.add("&nbsp;");
        formrow.add("Access&nbsp;Time");
        return formrow;
    }

    void addRows(Tag tag, WizardServlet wizardservlet)
    {
        FormTable formtable = new FormTable();
        tag.add(formtable);
        formtable.add(minReadAheadRow(wizardservlet));
        formtable.add(accessTimeRow(wizardservlet));
    }

    void getInfo(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
        throws IOException
    {
        super.getInfo(wizardservlet, httpservletrequest);
    }

    /**
     * If getInfo fails, only the error tag is shown; otherwise any recorded errors come before the
     * form.
     */
    public List getPageContent(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        Vector vector = new Vector();
        try
        {
            getInfo(wizardservlet, httpservletrequest);
        }
        catch(IOException ioexception)
        {
            vector.add(FilerViewServlet.getErrorTag(ioexception));
            return vector;
        }
        if(hasErrors())
            vector.add(getErrorList());
        Tag tag = new Tag("center");
        vector.add(tag);
        addRows(tag, wizardservlet);
        return vector;
    }
}

/*
 * First page of the modify wizard: it lists the online volumes or aggregates and stores the chosen
 * one in the session before moving on to a sizes page. getPageContent calls getInfo, which loads
 * the full set of volumes or aggregates according to the session tag. It then builds a one-row
 * form through addRows and storContSelect. handleNext copies the selection, removes the option
 * values that later pages store, and picks the next page from the tag.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class StartPage extends BasePage
{

    /**
     * Holds whatever getInfo loaded: every volume when the tag is "volume", otherwise every
     * aggregate. storContSelect walks it in the set's own order.
     */
    TreeSet _storConts;

    /***************************************************************************
     *  handlenext
     */

    public WizardPage handleNext(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        clearErrorList ();

        // The chosen name is kept under "storageContainer" for the later pages.
        WizardPage.copyParameter(servlet,request,"storageContainer");

        // These are keys that later pages write (UnicodePage stores language, newDirsUnicode and
        // convertDirsUnicode), so removing them keeps no values from an earlier choice of
        // container.
        servlet.removeSessionParam("raidSize");
        servlet.removeSessionParam("maxFiles");
        servlet.removeSessionParam("maxDirSize");
        servlet.removeSessionParam("language");
        servlet.removeSessionParam("newDirsUnicode");
        servlet.removeSessionParam("convertDirsUnicode");

        servlet.removeSessionParam("minra");
        servlet.removeSessionParam("atime");



        // The tag is reread from the session, where VolModifyWizard.getDefaultPage put it.
        _tag = servlet.getSessionParam("tag");

        // Only the exact string "volume" leads to VolSizesPage; any other tag, null included, goes
        // to AggrSizesPage.
        if ("volume".equals(_tag))
            return (new VolSizesPage());
        else
            return (new AggrSizesPage());
    }

    /***************************************************************************
     *  storContSelect
     */

    FormRow storContSelect(WizardServlet servlet)
    {
        FormRow row = new FormRow ();

        row.setLabel(_capTag + ":");

        row.setDescription("Select the " + _tag +
                           " you want to modify.  Only " +
                           "online " + _tag + "s are shown.");

        // With _tag "volume" and _capTag "Volume" this gives "volumes/Manage/Fields/Volume.htm".
        row.setHelpURL(_tag + "s/Manage/Fields/" + _capTag + ".htm");

        SelectTag s = new SelectTag("storageContainer");
        row.add(s);

        for (StorageContainer sc : (TreeSet<StorageContainer>) _storConts)
        {
            String     name     = sc.getName();
            boolean    selected = false;

            // Offline containers get no option at all, which matches the description shown to the
            // user.
            if (! sc.isOnline())
                continue;

            // The current container is preselected; _storCont must already be set when this runs,
            // since getName is called on it.
            if (_storCont.getName().equals(name))
                selected = true;

            s.addOption(name, selected);
        }

        return (row);
    }

    /***************************************************************************
     *  addRows
     */

    void addRows(
        Tag          center,
        WizardServlet servlet)
    {
        FormTable table = new FormTable ();
        center.add(table);

        table.add(storContSelect(servlet));
    }

    /***************************************************************************
     *  getInfo
     */

    void getInfo(
        WizardServlet servlet,
        HttpServletRequest request)
        throws IOException
    {
        // Base-class state is loaded before the container set is picked from _tag.
        super.getInfo (servlet,request);

        if ("volume".equals(_tag))
            _storConts = Volume.getVolumes();
        else
            _storConts = Aggregate.getAggregates();
    }

    /***************************************************************************
     *  getPageContent
     */

    public List getPageContent(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        // Back is disabled because VolModifyWizard opens the wizard on this page.
        servlet.disableBack();
        Vector v = new Vector ();

        try
        {
            getInfo(servlet,request);
        }
        catch (IOException e)
        {
            // If loading fails, the page holds only the error tag and no form.
            v.add(FilerViewServlet.getErrorTag(e));
            return (v);
        }

        // Errors already recorded are listed above the form.
        if (hasErrors())
            v.add(getErrorList());

        Tag center = new Tag ("center");
        v.add(center);

        addRows (center,servlet);

        return (v);
    }
}

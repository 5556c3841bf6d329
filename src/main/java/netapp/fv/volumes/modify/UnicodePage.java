/*
 * Wizard page for a volume's language and Unicode directory settings, reached from VolSizesPage
 * and leading to MiscPage. getPageContent calls getInfo, which only defers to BasePage, and then
 * renders a form of two checkbox rows built by newDirsRow and convertDirsRow. Each box starts
 * checked according to the value held in _newDirsUnicode or _convertDirsUnicode. handleNext copies
 * the language choice and both checkbox states into the session. handleBack returns to
 * VolSizesPage without copying anything.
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
import netapp.fv.volumes.Volume;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class UnicodePage extends BasePage
{

    /***************************************************************************
     *  getHeader
     */

    public String getHeader(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        // The base header gets " - Language and Unicode" appended.
        return (super.getHeader(servlet,request) + " - Language and Unicode");
    }

    /***************************************************************************
     *  handlenext
     */

    public WizardPage handleNext(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        clearErrorList ();

        // The language is copied as plain text and the two checkboxes through
        // copyBooleanParameter; StartPage.handleNext removes all three keys again when a container
        // is chosen.
        WizardPage.copyParameter       (servlet,request,"language");
        WizardPage.copyBooleanParameter(servlet,request,"newDirsUnicode");
        WizardPage.copyBooleanParameter(servlet,request,"convertDirsUnicode");

        // No check is made here, so the error list cleared above stays empty and this method
        // always moves on to MiscPage.
        return (new MiscPage());
    }

    /***************************************************************************
     *  handleBack
     */

    public WizardPage handleBack(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        return (new VolSizesPage());
    }

    /***************************************************************************
     *  langRow
     */

    FormRow langRow(WizardServlet servlet)
    {
        FormRow row = new FormRow ();

        row.setLabel("Language:");

        row.setDescription("Select the language code to use on this " +
                           "volume.");

        // Note that there isn't a help page for this.

        row.setHelpURL("");

        SelectTag s = new SelectTag("language");
        row.add(s);

        // Options follow the order of the description set, and each description is mapped back to
        // its language code.
        for (String x : (TreeSet<String>) Volume.getAllLanguageDescriptions())
        {
            String lang = Volume.getLanguageCode(x);

            boolean b = false;

            // The option whose code equals _language is selected; when _language is null, equals
            // returns false for every code and nothing is preselected.
            if (lang.equals(_language))
                b = true;

            // The submitted value is the code, and the visible text is the description.
            s.addOption(lang,x,b);
        }

        return (row);
    }

    /***************************************************************************
     *  newDirsRow
     */

    FormRow newDirsRow(WizardServlet servlet)
    {
        FormRow row = new FormRow ();

        row.setLabel("Create New Directories in Unicode:");

        row.setDescription("Select to have Unicode used for the names " +
                           "of new directories on this volume.");

        row.setHelpURL("volumes/Manage/Fields/" +
                       "Create_New_Directories_in_Unicode.htm");

        InputTag t = new InputTag("checkbox","newDirsUnicode");
        // A checked box submits "yes"; per HTML, an unchecked box submits nothing for this name.
        t.setValue("yes");

        // The box starts checked only when isValueTrue accepts the stored value.
        if (WizardPage.isValueTrue(_newDirsUnicode))
            t.setChecked(true);

        row.add(t);
        row.add("&nbsp;");
        row.add("Create");

        return (row);
    }

    /***************************************************************************
     *  convertDirsRow
     */

    FormRow convertDirsRow(WizardServlet servlet)
    {
        FormRow row = new FormRow ();

        row.setLabel("Convert Directories to Unicode:");

        row.setDescription("Select to enable conversion of directory " +
                           "names to Unicode when accessed by CIFS " +
                           "and NFS clients.");

        row.setHelpURL("volumes/Manage/Fields/" +
                       "Convert_Directories_to_Unicode.htm");

        InputTag t = new InputTag("checkbox","convertDirsUnicode");
        t.setValue("yes");

        // Same rule as the new-directories box, applied to _convertDirsUnicode.
        if (WizardPage.isValueTrue(_convertDirsUnicode))
            t.setChecked(true);

        row.add(t);
        row.add("&nbsp;");
        row.add("Convert");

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
        table.add(newDirsRow(servlet));
        table.add(convertDirsRow(servlet));
    }

    /***************************************************************************
     *  getInfo
     */

    void getInfo(
        WizardServlet servlet,
        HttpServletRequest request)
        throws IOException
    {
        super.getInfo(servlet,request);
    }

    /***************************************************************************
     *  getPageContent
     */

    public List getPageContent(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        Vector v = new Vector ();

        try
        {
            getInfo(servlet,request);
        }
        catch (IOException e)
        {
            // If loading fails, only the error tag is returned and no form is built.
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

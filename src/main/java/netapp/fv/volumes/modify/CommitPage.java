/*
 * Final step of the volume modify wizard: it shows a read-only summary of the chosen settings and,
 * on Next, writes them to the volume one option at a time. handleNext reloads state through
 * getInfo and then calls commit. The setters run in a fixed order, and the first refused value
 * stops the run and leaves this page on screen with a labelled error. commit does not undo options
 * set before a failure. AggrCommitPage reuses this flow with its own commit and summary.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.UTF8;

public class CommitPage extends BasePage {

    public String getHeader(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return (new StringBuffer()).append(super.getHeader(wizardservlet, httpservletrequest)).append(" - Commit").toString();
    }

    /**
     * Order is RAID size (traditional containers only), maximum files, maximum directory size, the
     * two Unicode options, read ahead, then access time; e.g. a rejected maximum files value
     * leaves the directory size and every later option unset.
     */
    public WizardPage commit(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        Volume volume = (Volume)_storCont;
        // Only traditional containers get a RAID size here; getInfo does not load _raidGroupSize
        // for flexible ones.
        if(_storCont.getContainerType().equals("traditional"))
        {
            try
            {
                volume.setRaidSizeOption(_raidGroupSize);
            }
            catch(IOException ioexception)
            {
                addError((new StringBuffer()).append("RAID Group Size:").append(ioexception.getMessage()).toString());
            }
            if(hasErrors())
                return this;
        }
        try
        {
            volume.setMaxFilesOption(_maxFiles);
        }
        catch(IOException ioexception1)
        {
            // Each error joins the field label with the exception message, so the user sees which
            // option was refused.
            addError((new StringBuffer()).append("Maximum Files:").append(ioexception1.getMessage()).toString());
        }
        // The check after every setter makes the first failure end the commit.
        if(hasErrors())
            return this;
        try
        {
            volume.setMaxDirSizeOption(_maxDirSize);
        }
        catch(IOException ioexception2)
        {
            addError((new StringBuffer()).append("Maximum Directory Size:").append(ioexception2.getMessage()).toString());
        }
        if(hasErrors())
            return this;
        try
        {
            volume.setNewDirsUnicodeOption(_newDirsUnicode);
        }
        catch(IOException ioexception3)
        {
            addError((new StringBuffer()).append("Create New Directories in Unicode:").append(ioexception3.getMessage()).toString());
        }
        if(hasErrors())
            return this;
        try
        {
            volume.setConvertDirsUnicodeOption(_convertDirsUnicode);
        }
        catch(IOException ioexception4)
        {
            addError((new StringBuffer()).append("Convert Directories to Unicode:").append(ioexception4.getMessage()).toString());
        }
        if(hasErrors())
            return this;
        try
        {
            volume.setMinReadAheadOption(_minReadAhead);
        }
        catch(IOException ioexception5)
        {
            addError((new StringBuffer()).append("Minimal Read Ahead:").append(ioexception5.getMessage()).toString());
        }
        if(hasErrors())
            return this;
        try
        {
            volume.setUpdateAccessTimeOption(_updateAccessTime);
        }
        catch(IOException ioexception6)
        {
            addError((new StringBuffer()).append("Update Access Time:").append(ioexception6.getMessage()).toString());
        }
        if(hasErrors())
            return this;
        else
            return new SuccessPage();
    }

    /**
     * The error list is cleared first so errors from an earlier attempt don't block this one; a
     * getInfo failure shows its message and skips the commit.
     */
    public WizardPage handleNext(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        clearErrorList();
        try
        {
            getInfo(wizardservlet, httpservletrequest);
        }
        catch(IOException ioexception)
        {
            addError(ioexception.toString());
        }
        if(hasErrors())
            return this;
        else
            return commit(wizardservlet, httpservletrequest);
    }

    public WizardPage handleBack(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return new MiscPage();
    }

    /**
     * Values come from the session rather than from the loaded fields, so the summary lists what
     * was entered in earlier steps; each one goes through UTF8.UnicodetoSGML before entering the
     * text area.
     */
    void addSummaryFields(TextAreaTag textareatag, WizardServlet wizardservlet)
    {
        if(_storCont.getContainerType().equals("traditional"))
        {
            textareatag.add("RAID Group Size:");
            textareatag.add("&nbsp;");
            textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("raidSize")));
            textareatag.add("\n");
        }
        textareatag.add("Maximum Files:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("maxFiles")));
        textareatag.add("\n");
        textareatag.add("Maximum Directory Size:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("maxDirSize")));
        textareatag.add("\n");
        // The blank lines split the summary into size, Unicode and other settings.
        textareatag.add("\n");
        textareatag.add("Create New Directories in Unicode:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("newDirsUnicode")));
        textareatag.add("\n");
        textareatag.add("Convert Directories to Unicode:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("convertDirsUnicode")));
        textareatag.add("\n");
        textareatag.add("\n");
        textareatag.add("Minimal Read Ahead:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("minra")));
        textareatag.add("\n");
        textareatag.add("Update Access Time:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("atime")));
        textareatag.add("\n");
    }

    /**
     * The box is read-only and unwrapped, so each field stays on its own line.
     */
    void addSummary(Tag tag, WizardServlet wizardservlet)
    {
        TextAreaTag textareatag = new TextAreaTag("summary");
        tag.add(textareatag);
        textareatag.setRows("13");
        textareatag.setColumns("60");
        textareatag.setWrapStyle("off");
        textareatag.setAttribute("readonly");
        addSummaryFields(textareatag, wizardservlet);
    }

    void addRows(Tag tag, WizardServlet wizardservlet)
    {
        TableTag tabletag = new FormTable();
        tag.add(tabletag);
        Tag column = tabletag.newRow().newColumn();
        // E.g. tag "volume" and name "vol1" gives "Below is a summary of your changes to volume
        // 'vol1'".
        column.add((new StringBuffer()).append("Below is a summary of your changes to ").append(_tag).append(" '").append(_storCont.getName()).append("'").toString());
        column.add("\n");
        // The summary goes into the outer tag after the table, not inside its cell.
        addSummary(tag, wizardservlet);
    }

    void getInfo(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
        throws IOException
    {
        super.getInfo(wizardservlet, httpservletrequest);
    }

    /**
     * Sets the Next button to the commit label. If getInfo fails, only the error tag is returned;
     * otherwise errors from a failed commit appear above the summary.
     */
    public List getPageContent(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        Vector vector = new Vector();
        wizardservlet.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);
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

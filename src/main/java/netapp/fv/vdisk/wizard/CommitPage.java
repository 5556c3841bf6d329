package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.InitiatorGroup;
import netapp.fv.vdisk.util.LUN;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;
import netapp.util.VDisk;

/** the page of the LUN Wizard that reviews and commits the changes */

public class CommitPage extends BasePage
{
    /** header text */
    final static String	HEADER_TXT      = "Commit Changes";

    // Messages displayed at top of page
    private static final String REPORT_MSG  = "Review the parameters shown below, and then use the Commit button to commit the changes, use the Back button make corrections, or use the Cancel button to abort the operation.";

    // HTML constants
    private static final String NUM_COLS    = "1";
    /**
     * Each indent level nests one step deeper in the plain-text report: section titles have no
     * indent, items use INDENT, item details use DBL_INDENT, and initiator names use TPL_INDENT.
     */
    private static final String INDENT      = "   ";
    private static final String DBL_INDENT  = INDENT + INDENT;
    private static final String TPL_INDENT  = INDENT + DBL_INDENT;

    // Report information to display
    private String              _lunParamsReport  = null;
    private String              _newGroupsReport  = null;
    private String              _lunMapsReport    = null;

    /**
     * Handles actions performed by Back button
     * 
     * @param servlet
     *            a reference to this servlet's WizardServlet
     * @param request
     *            a reference to the HttpRequest that invoked this servlet
     */
    public WizardPage handleBack(WizardServlet servlet,
            HttpServletRequest request)
    {
        // The Back button returns to the mappings page only when hasMaps reports true. Otherwise
        // it skips back to the group page.
        if (hasMaps(servlet) == true)
        {
            return new LUNMappingsPage();
        }
        else
        {
            return new AddGroupsPage();
        }
    }

    /**
     * Handles actions performed by Commit button
     * 
     * @param servlet
     *            a reference to this servlet's WizardServlet
     * @param request
     *            a reference to the HttpRequest that invoked this servlet
     */
    public WizardPage handleNext(WizardServlet servlet,
            HttpServletRequest request)
    {
        // The commit runs before LastPage is returned. The outcome is left in the session as the
        // "commit_success" flag and in the results added with addResult.
        commitChanges(servlet, request);
        return new LastPage();
    }

    /**
     * takes the commands stored in the session parameters and executes them
     * 
     * @param servlet
     *            a reference to this servlet's WizardServlet
     * @param req
     *            a reference to the servlet request
     */
    private void commitChanges(WizardServlet servlet, HttpServletRequest req)
    {
        // create the LUN
        String lunPath              = servlet.getSessionParam("lun_path");
        String lunSize              = servlet.getSessionParam("lun_size");
        String lunSizeUnits         = servlet.getSessionParam("lun_size_units");
        String lunType              = servlet.getSessionParam("lun_type");
        String lunReservations      = servlet.getSessionParam("lun_reservations");
        // The flag stays false unless the stored value is exactly "yes". The match is
        // case-sensitive, and null or blank also gives false.
        boolean lunReservationsFlag = false;
        if (isNullOrBlank(lunReservations) == false)
        {
            lunReservationsFlag = lunReservations.equals("yes");
        }
        
        String lunDesc = servlet.getSessionParam("lun_desc");
        Result res = null;
        // Nothing sets the flag back to true after this point, so one failed step marks the whole
        // commit as failed even if later steps succeed.
        setSuccess(true, servlet);    // start with "true";  set to false in case of error
        
        long internalLUNSize;
        try
        {
            // A missing size also lands in the catch, because Long.parseLong(null) throws
            // NumberFormatException. Nothing has been created yet when this returns.
            internalLUNSize = Long.parseLong(lunSize);
        }
        catch (NumberFormatException nfe)
        {
            addResult("Invalid LUN size given: '" + lunSize + "'", servlet);
            setSuccess(false, servlet);
            return;
        }

        String errStr = "";
        // Only the first character of the units string is passed to VDisk.add.
        res = VDisk.add(lunPath, internalLUNSize, lunSizeUnits.charAt(0), lunType, lunReservationsFlag, new Credentials(req));
        try
        {
            // isOk can throw ResultUnknownException, which is caught below. When creation fails,
            // the method returns at once, so no description, groups or mappings are attempted for
            // a LUN that does not exist.
            if (!res.isOk())
            {
                addResult("Failed to create LUN: " + res.getOutput(), servlet);
                setSuccess(false, servlet);
                return;
            }

            // get the actual (converted) size of the new LUN
            LUN.refresh();
            LUN filerLUN = LUN.getFilerLUNByName(lunPath);
            String actualSize = filerLUN.getConvertedSize();
            String actualSizeUnits = filerLUN.getConvertedSizeUnits().toUpperCase(); 
            // The upper-cased unit code is used as the key into LUN_UNITS_MAP to get the unit text
            // shown in the result.
            actualSizeUnits = (String)LUN_UNITS_MAP.get(actualSizeUnits);
            addResult("Created " + actualSize + " " + actualSizeUnits + 
                         " LUN at " + lunPath, servlet);
        }
        catch (netapp.util.ResultUnknownException e)
        {
            addResult("Unknown result returned while creating LUN: " + 
                         res.getOutput(), servlet);
            setSuccess(false, servlet);
            return;
        }
        catch (IOException e)
        {
            // This is logged at syslog level 7 and is not treated as a failure. Execution
            // continues with the description update.
            ONTAP.syslog(7, "Error while getting LUN size information from the registry: " + e.getMessage());
            // the LUN was created;  only its actual size is unknown
            addResult("Created new LUN at " + lunPath, servlet);
        }
    
        // set the LUN's comment to the description the user specified
        res = VDisk.updateComments(lunPath, lunDesc, new Credentials(req));
        try
        {
            // A failed description update marks the commit as failed but does not stop it. An
            // unknown result, by contrast, returns before any groups are created or the LUN is
            // mapped.
            if (res.isFailed())
            {
                addResult("LUN Description update failed: " + res.getOutput(), servlet);
                setSuccess(false, servlet);
            }
            // if ok, do nothing (success)
        }
        catch (ResultUnknownException e)
        {
            addResult("Unknown result returned while updating LUN description: " + res.getOutput(), servlet);
            setSuccess(false, servlet);
            return;
        }

        // create any initiator groups that weren't created earlier
        String[] groupInfo = servlet.getSessionParamValues("new_groups");
        // Each group is created on its own. One failure is recorded and the loop moves on to the
        // next group. A null or empty errStr from addIGroup means success.
        if (groupInfo != null && groupInfo.length > 0)
        {
            for (int i = 0; i < groupInfo.length; i++)
            {
                InitiatorGroup newGroup = new InitiatorGroup(groupInfo[i]);
                String igrpName = newGroup.getName();
                String igrpType = newGroup.getType();

                errStr = VDisk.addIGroup(igrpName, igrpType, 
                                         newGroup.getOS(),
                                         newGroup.getNodeNames(),
                                         new Credentials(req));
                if (errStr != null && errStr.length() > 0)
                {
                    addResult("Failed to create initiator group: " + errStr, servlet);
                    setSuccess(false, servlet);
                }
                else
                {
                    addResult("Created " + igrpType + " initiator group '" + igrpName + "'", servlet); 
                }
            } // for
        } // if

        // map the LUN to initiator groups
        String[] lunMapInfo = servlet.getSessionParamValues("lun_maps");
        // Mappings are still attempted after a group creation has failed. Each mapping is reported
        // on its own, and a failed or unknown result does not end the loop.
        if (lunMapInfo != null && lunMapInfo.length > 0)
        {
            InitiatorGroupMapping mapping;
            String group;
            String igroupLUN;
            for (int i = 0; i < lunMapInfo.length; i++)
            {
                mapping = new InitiatorGroupMapping(lunMapInfo[i]);
                group = mapping.getGroupName();
                igroupLUN = mapping.getLUN();
                res = VDisk.exportVDisk(lunPath, group, igroupLUN, new Credentials(req));
                try
                {
                    if (res.isOk())
                    {
                        // A blank LUN ID was passed to exportVDisk. The result message then says
                        // the lowest available ID was used.
                        if (Utilities.isNullOrBlank(igroupLUN))
                        {
                            igroupLUN = "the lowest available LUN ID";
                        }
                        addResult("Mapped the new LUN to group '" + group + "' at " + igroupLUN, servlet);
                    }
                    else
                    {
                        addResult("Failed to map LUN: " + res.getOutput(), servlet);
                        setSuccess(false, servlet);
                    }
                }
                catch (ResultUnknownException e)
                {
                    addResult("Unknown result returned while mapping LUN: " + res.getOutput(), servlet);
                    setSuccess(false, servlet);
                }
            }
        }
    }

    /**
     * stores boolean flag in session that indicates whether this was a success
     * @param success  true for success; otherwise, false
     * @param servlet  a reference to this servlet's WizardServlet
     */
    private void setSuccess(boolean success, WizardServlet servlet)
    {
        // Success is stored as the presence of "commit_success" with the value "true". Failure
        // removes the parameter, so an absent parameter means the commit did not succeed.
        if (success == true)
        {
            servlet.setSessionParam("commit_success", "true");
        }
        else
        {
            servlet.removeSessionParam("commit_success");
        }
    }
    
    /**
     * creates a report of the LUN creation parameters
     * @param servlet   a reference to this servlet's WizardServlet
     * @return  a report of LUN creation parameters, suitable for displaying in an HTML page
     */
    private String getLUNParamReport(WizardServlet servlet)
    {
        String lunPath         = servlet.getSessionParam("lun_path");
        String lunSize         = servlet.getSessionParam("lun_size");
        String lunSizeUnits    = servlet.getSessionParam("lun_size_units");
        String lunType         = servlet.getSessionParam("lun_type");
        String lunTypeStr      = LUN.getTypeDisplayString(lunType);
        String lunReservations = servlet.getSessionParam("lun_reservations");
        String lunDesc         = servlet.getSessionParam("lun_desc");
        // The placeholder takes the place of a missing description in the report. A missing
        // description is not recorded as an error.
        if (lunDesc ==null || lunDesc.length() == 0)
        {
            lunDesc = "<no description provided>";
        }
        String lunSizeUnitsStr = "";
        String line;
        String buf = "LUN Parameters" + "\n";
        if (isNullOrBlank(lunPath) == false)
        {
            buf += INDENT + "path: " + lunPath + "\n";
        }
        else
        {
            buf += INDENT + "path: <path information not provided>" + "\n";
            // Each missing field records its own error. When getPageContent sees these errors, it
            // hides the report and disables Commit.
            addError("No path information has been provided for the LUN.");
        }

        // Size is reported only when both the number and its units are present. A number without
        // units counts as missing.
        if (isNullOrBlank(lunSize) == false && isNullOrBlank(lunSizeUnits) == false)
        {
            lunSizeUnitsStr = (String)LUN_UNITS_MAP.get(lunSizeUnits);
            // No space goes between the number and the unit text. For example, "10" followed by
            // the mapped unit prints as one token.
            buf += INDENT + "size: " + lunSize + lunSizeUnitsStr + "\n";
        }
        else
        {
            buf += INDENT + "size: <size information not provided>" + "\n";
            addError("No size information has been provided for the LUN.");
        }

        if (Utilities.isNullOrBlank(lunTypeStr) == false)
        {
            buf += INDENT + "multiprotocol type: " + lunTypeStr + "\n";
        }
        else
        {
            buf += INDENT + "multiprotocol type: <type information not provided>" + "\n";
            addError("No multiprotocol type information has been provided for the LUN.");
        }

        if (isNullOrBlank(lunReservations) == false)
        {
            buf += INDENT + "space reservations: " + lunReservations + "\n";
        }
        else
        {
            buf += INDENT + "space reservations: <reservation information not provided>" + "\n";
            addError("No space reservation information has been provided for the LUN.");
        }

        if (isNullOrBlank(lunDesc) == false)
        {
            // Long lines are wrapped here because the report text area has browser wrapping turned
            // off. Continuation lines are indented with DBL_INDENT.
            line = addLineBreaks(INDENT + "description: " + lunDesc + "\n",
                                 DBL_INDENT, "48");
        }
        else
        {
            line = INDENT + "description: <description not provided>" + "\n";
            line = addLineBreaks(line, DBL_INDENT, "48");
        }
        buf += line;
        
        return buf;
    } // getLUNParamReport()

    /**
     * creates a report of the initiator groups that need to be created
     * @param servlet   a reference to this servlet's WizardServlet
     * @return  a report of initiator groups to be created, suitable for displaying in an HTML page
     */
    private String getNewGroupsReport(WizardServlet servlet)
    {
        String buf = "Initiator Groups to Create" + "\n";
        String[] groupInfo = servlet.getSessionParamValues("new_groups");
        if (groupInfo == null || groupInfo.length == 0)
        {
            buf += INDENT + "No initiator groups need to be created." + "\n";
            return buf;
        }

        InitiatorGroup newGroup;
        for (int i = 0; i < groupInfo.length; i++)
        {
            newGroup = new InitiatorGroup(groupInfo[i]);
            buf += INDENT + newGroup.getName() + "\n";
            buf += DBL_INDENT + "type: " + newGroup.getType() + "\n";
            buf += DBL_INDENT + "operating system: " + InitiatorGroup.getOSDisplayString(newGroup.getOS()) + "\n";
            buf += DBL_INDENT + "initiators (WWNs):" + "\n";
            // Each initiator name gets its own line, one level deeper than the group's details.
            Iterator names = newGroup.getNodeNames().iterator();
            while (names.hasNext())
            {
                buf += TPL_INDENT + (String)names.next() + "\n";
            }
        }
        
        return buf;
    }

    /**
     * creates a report of the LUN -> initiator group mappings to be created
     * @param servlet  a reference to this servlet's WizardServlet
     * @return  a report of LUN mappings to be created, suitable for displaying in an HTML page
     */
    private String getLUNMappingReport(WizardServlet servlet)
    {
        String buf = "LUN Mapping Information" + "\n";
        String[] lunMapInfo = servlet.getSessionParamValues("lun_maps");
        if (lunMapInfo == null || lunMapInfo.length == 0)
        {
            buf += INDENT + "No mappings specified for the new LUN." + "\n";
            return buf;
        }
        
        String line;
        InitiatorGroupMapping mapping;
        String group;
        String igroupLUN;
        for (int i = 0; i < lunMapInfo.length; i++)
        {
            mapping = new InitiatorGroupMapping(lunMapInfo[i]);
            group = mapping.getGroupName();
            igroupLUN = mapping.getLUN();
            // Unlike the commit step, this check looks only at the length of the LUN ID, so a null
            // ID would not take the placeholder branch.
            if (igroupLUN.length() == 0)
            {
                igroupLUN = "the lowest available LUN ID";
            }
            line = INDENT + "map the new LUN to group '" + group + "' at " + igroupLUN + "\n";
            line = addLineBreaks(line, DBL_INDENT, "48");
            buf += line;
        }
        
        return buf;
    } // getLUNMappingReport()

    /**
     * creates the report strings and stores them as instance variables
     * @param servlet  a reference to this servlet's WizardServlet
     */
    private void createReports(WizardServlet servlet)
    {
        // This must run before hasErrors() in getPageContent, because building the parameter
        // report is what records the missing-field errors. The reports are rebuilt on every
        // render.
        _lunParamsReport = getLUNParamReport(servlet);
        _newGroupsReport = getNewGroupsReport(servlet);
        _lunMapsReport   = getLUNMappingReport(servlet);
    }
    
    /**
     * creates a table row that displays the report of the LUN creation parameters and the new initiator groups to create
     * @param servlet  a reference to this servlet's WizardServlet
     * @return  a row that contains the reports
     */
    private TableRowTag getReportRow(WizardServlet servlet)
    {
        TableRowTag row = new TableRowTag();
        Tag col = new TableColumnTag();
        col.setAttribute("colspan", "2");
        col.setAttribute("align", "center");

        // The text area is read-only and has wrapping turned off, so the report lines keep the
        // breaks and indents built above. A blank line separates each section.
        TextAreaTag ta = new TextAreaTag("report");
        ta.setRows("14");
        ta.setColumns("50");
        ta.setWrapStyle("off");
        ta.setAttribute("readonly");
        ta.add(_lunParamsReport);
        ta.addNL();
        ta.add(_newGroupsReport);
        ta.addNL();
        ta.add(_lunMapsReport);
        ta.addNL();
        col.add(ta);
        row.add(col);
        return row;
    }

    /**
     * Gets this page's header string
     *
     * @param servlet
     *            a reference to this servlet's WizardServlet
     * @param request
     *            a reference to the HttpRequest that invoked this servlet
     * @return the page header String
     */
    public String getHeader(WizardServlet servlet, HttpServletRequest request)
    {
        return "LUN Wizard: " + HEADER_TXT;
    }

    /**
     * Gets the content for the page
     *
     * @param servlet	 a reference to this servlet's WizardServlet
     * @param request a reference to the HttpRequest that invoked this servlet
     * @return a list of page elements
     */
    public List getPageContent(WizardServlet servlet, HttpServletRequest request)
    {
        List pageElts = new Vector();
        TableTag table = new TableTag();
        table.setWidth("100%");

        createReports(servlet);

        // While errors are shown, Commit is disabled, so handleNext cannot run on incomplete
        // parameters.
        if (hasErrors() == true)
        {
            // disable the Commit button
            servlet.disableNext();

            // display error to user
            TableRowTag row = new TableRowTag();
            Tag col = new TableColumnTag();
            col.setAttribute("colspan", "2");

            col.add("<br>");
            String err = "Please use the Back button to return to the <b>Specify LUN Parameters</b> page" +
                         " to correct the following problem(s): ";
            col.add(err);
            col.add(getErrorList());

            row.add(col);
            table.add(row);
        }
        else
        {
            // The Next button is relabelled as the commit button only when the parameters are
            // complete.
            servlet.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);

            // display instructions on reviewing results
            table.add(getTextRow(REPORT_MSG, NUM_COLS));

            // get the report of the parameters
            table.add(getReportRow(servlet));
        }

        pageElts.add(table);
        return pageElts;
    }
}

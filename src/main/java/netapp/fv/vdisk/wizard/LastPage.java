/*
 * Renders the wizard's final screen after the vdisk commands run. The "commit_success" session
 * flag decides the header, the intro and the closing text. getPageContent disables Back, Cancel
 * and Next and lays out a one-column table: intro, a read-only text area of the results from
 * getResults, closing text, and a button that closes the browser window.
 */
package netapp.fv.vdisk.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;

/**
 * LUN Wizard page: Shows vdisk command results.
 */
public class LastPage extends BasePage {
    /**
     * Every row in this page's table is a single column, so spacer and text rows are built with
     * this span.
     */
    private static final String NUM_COLS = "1";
    private static final String SUCCESS_HDR = "Success!";
    private static final String SUCCESS_INTRO = 
        "The following changes have been successfully applied to the filer:";
    private static final String SUCCESS_CLOSER = 
        "You may manage the new LUN using the FilerView LUN management screens.";
    private static final String ERROR_HDR = "Errors Occurred";
    private static final String ERROR_INTRO = 
        "<font color=\"red\"><b>Errors occured while processing your request. " +
        "The results below list what succeeded and what failed:</b></font>";
    private static final String ERROR_CLOSER = 
        "You may attempt to make your changes again by entering " +
        "the LUN Wizard again from the FilerView left-hand navigation pane, " +
        "or you can use the FilerView LUN management screens directly.";       
                                        
    /**
     * Only the exact string "true" counts as success. A missing value or anything else selects the
     * error texts.
     */
    private boolean commitSucceeded(WizardServlet servlet) {
        String val = (String)servlet.getSessionParam("commit_success");
        
        return (val != null && val.equals("true"));
    }
    
    private TableRowTag getResultsRow(WizardServlet servlet) {
        TableRowTag row = new TableRowTag();
        TableColumnTag column = new TableColumnTag();
        
        column.setAttribute("colspan", NUM_COLS);
        column.setAlign("center");
        Vector results = getResults(servlet);
        TextAreaTag ta = new TextAreaTag("report");
        ta.setRows("5");
        ta.setColumns("50");
        ta.setWrapStyle("off");
        // readonly keeps the report as display-only text.
        ta.setAttribute("readonly");
    
        // Each result gets a " + " bullet and a trailing newline before addLineBreaks formats it
        // with a three-space string and "48". The text area is 50 columns wide.
        for (int i = 0; i < results.size(); ++i) {
            ta.add(addLineBreaks((" + " + (String)results.get(i) + "\n"),
                                 "   ", "48"));
        }
        
        column.add(ta);
        row.add(column);
        return row;    
    }
                        
    public String getHeader(WizardServlet servlet, 
                            HttpServletRequest req) {
        String ret;
        
        if (commitSucceeded(servlet))
            ret = SUCCESS_HDR;
        else
            ret = ERROR_HDR;
        
        return ret;                        
    }
    
    public List getPageContent(WizardServlet servlet, 
                               HttpServletRequest req) {
        Vector retVec = new Vector();
        ImageTag icon;
        String intro;
        String closer;
                               
        //
        // No more wizard navigation from here
        //                       
        servlet.disableBack();
        servlet.disableCancel();
        servlet.disableNext();
                            
        TableTag table = new TableTag();
        table.setAttribute("width", "100%");
        
        if (commitSucceeded(servlet)) {
            intro = SUCCESS_INTRO;
            closer = SUCCESS_CLOSER;
        } else {
            // On failure the error image's HTML is placed before the red intro text, aligned left
            // so the text flows beside it.
            icon = getErrorImage();
            icon.setAlign("left");
            intro = icon.toString() + ERROR_INTRO;            
            closer = ERROR_CLOSER;
        }
        
        //
        // Intro paragraph
        //
        table.add(getSpacerRow(NUM_COLS));
        table.add(getTextRow(intro, NUM_COLS));
        
        //
        // Vdisk command results
        //
        table.add(getSpacerRow(NUM_COLS));
        table.add(getResultsRow(servlet));
        
        //
        // Closing paragraph
        //
        table.add(getSpacerRow(NUM_COLS));
        table.add(getTextRow(closer, NUM_COLS));
        
        //
        // Close button
        //
        table.add(getSpacerRow(NUM_COLS));
        TableRowTag row = new TableRowTag();
        TableColumnTag col = new TableColumnTag();
        col.setAttribute("align", "center");
        // The button runs self.close() in the browser and posts nothing back to the servlet.
        Tag button = new InputTag("button", "Close Window", "Close Window");
        button.setAttribute("onClick", "javascript:self.close()");
        col.add(button);
        row.add(col);
        table.add(row);
                        
        retVec.add(table);            
        
        return retVec;                   
    }
}

/*
 * Handles the filer-identity step of the CIFS setup wizard, which collects the CIFS filer name, a
 * description and up to four WINS server addresses. getInfo prefills the name from the session,
 * then the registry, then the host name or vfiler name, and prefills the description from the
 * session or the registry. handleNext copies the submitted fields into the session, requires a
 * name, and checks every non-blank WINS entry before moving to AuthPage. handleBack chooses among
 * VFilerPage, LicensePage and StartPage from the inherited vfiler and license state.
 */
package netapp.fv.cifs.configure.wizard;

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
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;

public class NamePage
    extends BasePage
{

    String[] _currentWins;
    String _name;
    String _comment;

    public String getHeader(WizardServlet s, HttpServletRequest req) 
    {
        return super.getHeader(s,req) + " - Filer Name";
    }

    /**
     * Checks exactly the first four entries of the inherited _wins array. Blank slots are skipped,
     * and each invalid entry adds its own error; for example, two bad addresses produce two
     * messages. Each value is escaped before it is placed in the message.
     */
    void checkWINS(WizardServlet servlet)
    {
        for (int i = 0; i < 4; i++)
        {
            if (!isNullOrBlank(_wins[i]) && !isWINSOk(_wins[i]))
            {
                addError("The value '" + escapeHtml(_wins[i]) + "' is not a valid " +
                         "IP address. Each WINS server must be specified " +
                         "using a valid IP address.");
            }
        }
    }

    /**
     * Maps <, >, &, " and ' to their HTML entities and returns null for null; for example, a&b
     * becomes a&amp;b.
     */
    private static String escapeHtml(String s)
    {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        try
        {
            getInfo(servlet,req);
        }
        catch (IOException ex) {}

        clearErrorList();

        copyParameter(servlet,req,"putz");
        // Every field is copied before validation so that a redisplay keeps all the typed values,
        // not just the valid ones.
        copyParameter(servlet,req,"filer-name");
        copyParameter(servlet,req,"filer-comment");
        copyParameter(servlet,req,"wins-server1");
        copyParameter(servlet,req,"wins-server2");
        copyParameter(servlet,req,"wins-server3");
        copyParameter(servlet,req,"wins-server4");

        if (isNullOrBlank(servlet.getSessionParam("filer-name")))
            addError("You must enter a Filer Name");

        checkWINS(servlet);

        if (hasErrors()) return this;
        
        return new AuthPage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        try
        {
            getInfo(servlet,req);
        }
        catch (IOException ex) {}

        clearErrorList();

        if (hasErrors()) return this;

        // Routing goes to the vfiler page first, when needed. Otherwise an unlicensed filer goes
        // back to the license page, and a licensed one goes back to the start page.
        if (needsVFilerPage())
        {
            return new VFilerPage();
        }
        else if (!_hasCIFS)
            return new LicensePage();
        else
            return new StartPage();
    }

    FormRow nameRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("Filer Name:");
        row.setDescription("Enter the name of the filer as known to CIFS.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Filer_Name.htm");

        InputTag name = new InputTag("text","filer-name");
        name.setValue(_name);

        row.add(name);

        return row;
    }

    FormRow commentRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("Description:");
        row.setDescription("Enter a description of the filer, which " +
                           "appears in Server Manager and network properties.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Description.htm");

        InputTag comment = new InputTag("text","filer-comment");
        comment.setValue(_comment);

        row.add(comment);

        return row;
    }

    FormRow winsRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("WINS Servers:");
        row.setDescription("Enter up to four WINS servers that your clients might use.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/WINS_Servers.htm");

        TableTag table = new TableTag();
        row.add(table);

        InputTag wins;

        // The four inputs map wins-server1 through wins-server4 onto _wins[0] through _wins[3], so
        // _wins must hold at least four entries.
        wins = new InputTag("text","wins-server1");
        wins.setValue(_wins[0]);
        table.newRow().newColumn().add(wins);

        wins = new InputTag("text","wins-server2");
        wins.setValue(_wins[1]);
        table.newRow().newColumn().add(wins);

        wins = new InputTag("text","wins-server3");
        wins.setValue(_wins[2]);
        table.newRow().newColumn().add(wins);

        wins = new InputTag("text","wins-server4");
        wins.setValue(_wins[3]);
        table.newRow().newColumn().add(wins);

        return row;
    }

    void addRows(Tag parent, WizardServlet servlet)
    {
        FormTable table = new FormTable();
        parent.add(table);

        table.add(nameRow(servlet));
        table.add(commentRow(servlet));
        table.add(winsRow(servlet));
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        super.getInfo(servlet,req);

        _name = servlet.getSessionParam("filer-name");
        _comment = servlet.getSessionParam("filer-comment");

        // Fallback chain for the name: the session value, then the configured CIFS name from the
        // registry. If both are blank, the host name is used for a missing vfiler or
        // "vfiler-physical", and any other value such as "vf1" becomes the name itself.
        if (isNullOrBlank(_name))
            _name = vRegGet("status.cifs.config.filername");

        if (isNullOrBlank(_name))
            if (isNullOrBlank(_vfiler) || _vfiler.equals("vfiler-physical"))
                _name = ONTAP.getHostName();
            else
                _name = _vfiler;

        // Only a missing description falls back to the registry, so a description the user cleared
        // stays blank.
        if (_comment == null)
            _comment = vRegGet("options.cifs.comment");
    }

    public List getPageContent(WizardServlet servlet, HttpServletRequest request)
    {
        Vector content = new Vector();

        try
        {
            getInfo(servlet,request);
        }
        catch (IOException e)
        {
            // A getInfo failure yields a page holding only the error tag.
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }
        
        if (hasErrors()) content.add(getErrorList());

        Tag center = new Tag("center");
        content.add(center);

        addRows(center,servlet);

        return content;
    }
}

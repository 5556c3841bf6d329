package netapp.fv.cifs.configure.wizard;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.Vfiler;
import netapp.util.CIFS;
import netapp.util.License;
import netapp.util.Registry;

/**
 * Base class for the pages of the CIFS Setup Wizard: what the pages
 * know of the filer's CIFS configuration and of the wizard's session.
 */
abstract public class BasePage extends WizardPage
{
    /** The vfiler name of the physical filer. */
    static final String PHYSICAL_FILER = "vfiler-physical";

    boolean _hasCIFS;
    String  _vfiler;
    Set     _vfilers;
    String  _authType;
    boolean _vfilerPassedIn;
    String[] _wins = new String[4];

    public String getHeader(WizardServlet servlet, HttpServletRequest req)
    {
        return "CIFS Setup Wizard";
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        _hasCIFS = License.hasCIFS();
        _vfilers = Vfiler.getVfilers(Vfiler.SORTED);
        _vfiler = servlet.getSessionParam("vfiler-name");
        if (isNullOrBlank(_vfiler))
            _vfiler = PHYSICAL_FILER;
        _vfilerPassedIn = "true".equals(servlet.getSessionParam("vfiler-passed-in"));
        _authType = getAuthType(servlet);
        // the WINS servers of the page being submitted, else of the session
        for (int i = 0; i < _wins.length; i++)
        {
            _wins[i] = req.getParameter("wins-server" + (i + 1));
            if (_wins[i] == null)
                _wins[i] = servlet.getSessionParam("wins-server" + (i + 1));
            if (_wins[i] == null)
                _wins[i] = "";
        }
    }

    /** A vfiler must be chosen when the filer has vfilers besides itself, and none was passed in. */
    boolean needsVFilerPage()
    {
        return !_vfilerPassedIn && _vfilers != null && _vfilers.size() > 1;
    }

    /** Local Windows accounts need the root (and administrator) password. */
    boolean needsPasswordPage()
    {
        return "auth-workgroup-nt".equals(_authType);
    }

    boolean isRunning()
    {
        return CIFS.getInstance().isRunning();
    }

    boolean isConfigured()
    {
        try {
            return !isNullOrBlank(vRegGet("status.cifs.config.filername"));
        } catch (IOException e) {
            return false;
        }
    }

    boolean isCurrentlyNTFSOnly()
    {
        try {
            return "true".equals(vRegGet("status.cifs.config.ntfsonly"));
        } catch (IOException e) {
            return false;
        }
    }

    /** A WINS server is given by its IP address. */
    boolean isWINSOk(String wins)
    {
        String[] parts = wins.trim().split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (int i = 0; i < parts.length; i++)
        {
            if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255)
                return false;
        }
        return true;
    }

    /** Forgets the names of the previously chosen vfiler. */
    void clearNames(WizardServlet servlet)
    {
        servlet.removeSessionParam("filer-name");
        servlet.removeSessionParam("filer-comment");
        for (int i = 1; i <= 4; i++)
            servlet.removeSessionParam("wins-server" + i);
    }

    /** A registry key of the chosen vfiler (of the filer itself for the physical filer). */
    String vRegGet(String key) throws IOException
    {
        if (isNullOrBlank(_vfiler) || PHYSICAL_FILER.equals(_vfiler))
            return Registry.get(key);
        return Registry.get("vfiler." + _vfiler + "." + key);
    }

    String getAuthType(WizardServlet servlet)
    {
        String t = servlet.getSessionParam("auth-type");
        return isNullOrBlank(t) ? getCurrentAuthType() : t;
    }

    /** The authentication CIFS is set up with: auth-workgroup, auth-workgroup-nt, auth-nt-domain, auth-win2k-domain or auth-unknown. */
    String getCurrentAuthType()
    {
        String t = null;
        try {
            t = vRegGet("status.cifs.config.authtype");
        } catch (IOException e) {
        }
        if ("workgroup".equals(t))
            return "auth-workgroup";
        if ("ntworkgroup".equals(t))
            return "auth-workgroup-nt";
        if ("domain".equals(t))
            return "auth-nt-domain";
        if ("win2kdomain".equals(t))
            return "auth-win2k-domain";
        return "auth-unknown";
    }

    String getCurrentAuthString(String type)
    {
        if ("auth-workgroup".equals(type))
            return "/etc/passwd and/or NIS/LDAP authentication";
        if ("auth-workgroup-nt".equals(type))
            return "Windows Workgroup authentication using the filer's local user accounts";
        if ("auth-nt-domain".equals(type))
            return "Windows NT 4 domain authentication";
        if ("auth-win2k-domain".equals(type))
            return "Windows 2000 domain (Active Directory) authentication";
        return "not configured";
    }

    String getCurrentAuthStringShort(String type)
    {
        if ("auth-workgroup".equals(type))
            return "/etc/passwd and/or NIS/LDAP";
        if ("auth-workgroup-nt".equals(type))
            return "Windows Workgroup";
        if ("auth-nt-domain".equals(type))
            return "Windows NT 4 Domain";
        if ("auth-win2k-domain".equals(type))
            return "Windows 2000 Domain";
        return "Unknown";
    }

    String getCurrentDomain()
    {
        try {
            String d = vRegGet("status.cifs.config.ntdomain");
            return d == null ? "" : d;
        } catch (IOException e) {
            return "";
        }
    }

    String getSecurityStyleString(String style)
    {
        if ("security-multi-protocol".equals(style))
            return "Multiprotocol (NTFS and UNIX)";
        if ("security-ntfs-only".equals(style))
            return "NTFS-only";
        return "None";
    }
}

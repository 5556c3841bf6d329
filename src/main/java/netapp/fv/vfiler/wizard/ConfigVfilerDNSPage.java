/*
 * Wizard page that collects a vfiler's DNS domain, NIS domain and a fixed number of DNS and NIS
 * server slots. getPageContent first calls getInfo, which fills the five fields, and the four row
 * builders read those fields, so they must run after it. For each value, getInfo prefers the
 * submitted request parameter, then the session value, then the vfiler's current DNS or NIS
 * configuration. handleBack and handleNext store the same trimmed parameters in the session and
 * return ConfigVfilerPage or ConfigVfilerNICsPage. ConfigVfilerNICsPage.handleNext later reads
 * these session keys back and passes them to the vfiler setup.
 */
package netapp.fv.vfiler.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.DNSConfig;
import netapp.fv.vfiler.util.NISConfig;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;

/**
 * The Wizard page used for setting vfiler related DNS and NIS information.
 */
public class ConfigVfilerDNSPage extends BasePage
{
    private boolean _isModifyOp;
    private String _dnsDomain;
    /**
     * One String per VF_DNS_SERVERS slot, in slot order; getInfo rebuilds it on every render, so
     * index i always matches VF_DNS_SERVERS[i].
     */
    private List _dnsServers;
    private String _nisDomain;
    /**
     * One String per VF_NIS_SERVERS slot, in slot order, built the same way as _dnsServers.
     */
    private List _nisServers;


    /**
     * Saves the page's fields in the session before returning to ConfigVfilerPage, so that getInfo
     * can show them again when the user comes back to this page. Nothing is checked or applied
     * here.
     */
    public WizardPage handleBack( WizardServlet servlet,
                                  HttpServletRequest request )
    {
        servlet.setSessionParam( "dns_domain_name",
                                 trim( request.getParameter("dns_domain_name")) );
        servlet.setSessionParam( "nis_domain_name",
                                 trim( request.getParameter("nis_domain_name")) );

        // Each slot is stored under its own parameter name, so the session keys match the
        // VF_DNS_SERVERS entries one for one.
        for (int i = 0; i < VF_DNS_SERVERS.length; i++ )
        {
            String paramName = VF_DNS_SERVERS[i];
            String value = trim( request.getParameter(paramName) );
            servlet.setSessionParam( paramName, value );
        }

        for (int i = 0; i < VF_NIS_SERVERS.length; i++ )
        {
            String paramName = VF_NIS_SERVERS[i];
            String value = trim( request.getParameter(paramName) );
            servlet.setSessionParam( paramName, value );
        }

        return new ConfigVfilerPage();
    }

    /**
     * Does the same saves as handleBack, after clearing earlier errors. No error is added here, so
     * this always moves on. The saved keys become the DNS and NIS arguments of the vfiler setup on
     * the next page.
     */
    public WizardPage handleNext( WizardServlet servlet,
                                  HttpServletRequest request )
    {
        clearErrorList();

        servlet.setSessionParam( "dns_domain_name",
                                 trim( request.getParameter("dns_domain_name")) );
        servlet.setSessionParam( "nis_domain_name",
                                 trim( request.getParameter("nis_domain_name")) );

        for (int i = 0; i < VF_DNS_SERVERS.length; i++ )
        {
            String paramName = VF_DNS_SERVERS[i];
            String value = trim( request.getParameter(paramName) );
            servlet.setSessionParam( paramName, value );
        }

        for (int i = 0; i < VF_NIS_SERVERS.length; i++ )
        {
            String paramName = VF_NIS_SERVERS[i];
            String value = trim( request.getParameter(paramName) );
            servlet.setSessionParam( paramName, value );
        }

        return new ConfigVfilerNICsPage();
    }

    public FormRow getDNSDomainRow( WizardServlet servlet,
                                    HttpServletRequest request )
    {
        FormRow row = new FormRow();

        row.setLabel( "DNS Domain name:" );
        row.setDescription( "Enter the DNS domain name for the vfiler." );
        row.setHelpURL( "MultiStore/Vfiler_Wizard/Fields/" +
                        "DNS_Domain_Name.htm" );
        // The prefilled value comes from _dnsDomain, which is only set once getInfo has run.
        row.add( new InputTag("text", "dns_domain_name", _dnsDomain) );

        return row;
    }

    public FormRow getDNSServerRow( WizardServlet servlet,
                                    HttpServletRequest request )
    {
        FormRow row = new FormRow();

        row.setLabel( "DNS Domain Servers:" );
        row.setDescription( "Enter the IP addresses of the vfiler's domain " +
                            "servers" );
        row.setHelpURL( "MultiStore/Vfiler_Wizard/Fields/" +
                        "DNS_Domain_Server.htm" );

        // All inputs go inside one paragraph tag, so the form row holds a single content element.
        Tag contentElt = new Tag( "p" );

        // The same br Tag instance is added after every input, not a new one for each slot.
        Tag newline = new Tag( "br" );

        for (int i = 0; i < VF_DNS_SERVERS.length; i++)
        {
            String paramName = VF_DNS_SERVERS[i];
            // Safe to index because getInfo adds exactly VF_DNS_SERVERS.length entries. Calling
            // this before getInfo would fail on the null list.
            String value = (String)_dnsServers.get( i );

            contentElt.add( new InputTag("text", paramName, value) );
            contentElt.add( newline );
        }

        row.add( contentElt );

        return row;
    }

    public FormRow getNISDomainRow( WizardServlet servlet,
                                    HttpServletRequest request )
    {
        FormRow row = new FormRow();

        row.setLabel( "NIS Domain name:" );
        row.setDescription( "Enter the NIS domain name for the vfiler.  " +
                            "Leave this blank if you want NIS disabled for the " +
                            "vfiler." );
        row.setHelpURL( "MultiStore/Vfiler_Wizard/Fields/" +
                        "NIS_Domain_Name.htm" );
        row.add( new InputTag("text", "nis_domain_name", _nisDomain) );

        return row;
    }

    public FormRow getNISServerRow( WizardServlet servlet,
                                    HttpServletRequest request )
    {
        FormRow row = new FormRow();

        row.setLabel( "NIS Domain Servers:" );
        // The quotes are written as HTML entities because the text is emitted as markup.
        row.setDescription( "Enter the IP addresses of the vfiler's domain " +
                            "servers.  To use any available NIS server, type an asterisk " +
                            "(&quot;*&quot;) in for the first server." );
        row.setHelpURL( "MultiStore/Vfiler_Wizard/Fields/" +
                        "NIS_Domain_Server.htm" );

        Tag contentElt = new Tag( "p" );

        Tag newline = new Tag( "br" );

        for (int i = 0; i < VF_NIS_SERVERS.length; i++)
        {
            String paramName = VF_NIS_SERVERS[i];
            // Relies on getInfo having added exactly VF_NIS_SERVERS.length entries, as for the DNS
            // slots.
            String value = (String)_nisServers.get( i );
            contentElt.add( new InputTag("text", paramName, value) );
            contentElt.add( newline );
        }

        row.add( contentElt );

        return row;
    }

    public String getHeader( WizardServlet servlet,
                             HttpServletRequest request )
    {
        return "Vfiler Wizard: Specify DNS & NIS Server Information";
    }

    /**
     * Fills _dnsDomain, _dnsServers, _nisDomain and _nisServers. Only a null session value falls
     * back to the vfiler's setting; a blank one is kept. This means a field the user cleared and
     * then saved through Back or Next stays blank rather than reverting to the filer's value.
     */
    private void getInfo( WizardServlet servlet,
                          HttpServletRequest request )
    {
        _isModifyOp = isModifyOp( servlet, request );

        // The GUI may get its state in two ways:
        // 1.  At the start of the wizard, the servlet sets the session
        //       variables based on the actual state of the filer.
        // 2.  When the user hits the Next button, the state of the fields
        //       on the page is copied into the session.
        // Therefore, when we go from one page to the next, we need to be
        // sure to check both sources.

        String vfName = (String)servlet.getSessionParam( "name" );
        // A missing name becomes "" so that the isNullOrBlank check below skips the vfiler lookup.
        if ( isNull(vfName) )
            vfName = "";

        // The empty defaults stay in effect when there is no name or the vfiler is not found, so a
        // new vfiler starts with blank fields.
        String defaultDNSDomain = "";
        List defaultDNSServers = new Vector();

        String defaultNISDomain = "";
        List defaultNISServers = new Vector();

        // If we have a vfiler name (this may not be the case if we're
        // creating a _new_ vfiler), grab its settings for use as
        // a fallback in case the session vars are missing.
        if ( !isNullOrBlank(vfName) )
        {
            Vfiler vf = Vfiler.getVfiler( vfName );

            // Vfiler.getVfiler returns null if the vfiler does not exist.
            if ( vf != null )
            {
                DNSConfig dnsConf = vf.getDNSConfig();
                NISConfig nisConf = vf.getNISConfig();

                defaultDNSDomain = dnsConf.getDomainName();
                // The server list from the filer may be shorter than the number of slots; the slot
                // loop checks its size before reading.
                defaultDNSServers = dnsConf.getServers();

                defaultNISDomain = nisConf.getDomainName();
                defaultNISServers = nisConf.getServers();
            }
        }

        _dnsDomain = trim( request.getParameter("dns_domain_name") );

        // A blank request value is treated like a missing one, so the session or the filer value
        // is used instead.
        if ( isNullOrBlank(_dnsDomain) )
        {
            _dnsDomain = (String)servlet.getSessionParam( "dns_domain_name" );

            if ( isNull(_dnsDomain) )
                _dnsDomain = defaultDNSDomain;
        }

        _dnsServers = new Vector();

        for (int i = 0; i < VF_DNS_SERVERS.length; i++ )
        {
            String paramName = VF_DNS_SERVERS[i];

            String value = trim( request.getParameter(paramName) );

            if ( isNullOrBlank(value) )
            {
                value = (String)servlet.getSessionParam( paramName );

                if ( isNull(value) )
                {
                    // For example, with three slots and a vfiler that has one DNS server, slot 0
                    // gets that server and slots 1 and 2 get "", as long as the session holds
                    // nothing for them.
                    if ( i < defaultDNSServers.size() )
                        value = (String)defaultDNSServers.get( i );
                    else
                        value = "";
                }
            }

            _dnsServers.add( value );
        }

        _nisDomain = trim( request.getParameter("nis_domain_name") );

        if ( isNullOrBlank(_nisDomain) )
        {
            _nisDomain = (String)servlet.getSessionParam( "nis_domain_name" );

            if ( isNull(_nisDomain) )
                _nisDomain = defaultNISDomain;
        }

        _nisServers = new Vector();

        for (int i = 0; i < VF_NIS_SERVERS.length; i++ )
        {
            String paramName = VF_NIS_SERVERS[i];
            String value = trim( request.getParameter(paramName) );

            if ( isNullOrBlank(value) )
            {
                value = (String)servlet.getSessionParam( paramName );

                if ( isNull(value) )
                {
                    if ( i < defaultNISServers.size() )
                        value = (String)defaultNISServers.get( i );
                    else
                        value = "";
                }
            }

            _nisServers.add( value );
        }

    }

    /**
     * Runs getInfo first so that every row builder sees current values. When errors exist, they
     * appear in a leading row spanning both columns, above the DNS rows and then the NIS rows.
     */
    public List getPageContent( WizardServlet servlet,
                                HttpServletRequest request )
    {
        getInfo( servlet, request );

        Vector v = new Vector();

        FormTable ft = new FormTable();

        if ( hasErrors() )
        {
            TableRowTag row = new TableRowTag();

            Tag column = new TableColumnTag();
            column.setAttribute( "colspan", "2" );
            column.add( getErrorList() );
            row.add( column );

            ft.add( row );
        }

        ft.add( getDNSDomainRow(servlet, request) );
        ft.add( getDNSServerRow(servlet, request) );

        ft.add( getNISDomainRow(servlet, request) );
        ft.add( getNISServerRow(servlet, request) );

        Tag centered = new Tag( "center" );
        centered.add( ft );
        v.add( centered );

        return v;
    }
}

/*
 * Final wizard page: it lists each vfiler IP address with an editable netmask and an interface
 * choice, and on Next applies the allowed protocols and runs the vfiler setup from values stored
 * in the session by the earlier pages. getInfo builds _configInfoList either from the
 * "nic_config_info" session strings or, when none are stored and a vfiler name exists, from the
 * vfiler's network resources read from the filer. The rows are submitted as fields named with a
 * prefix and the row index, plus a hidden num_configs count. handleBack and handleNext read the
 * fields back under those names and save their string forms in the session. On success handleNext
 * goes to AllTasksDonePage; otherwise it returns this page, which then shows the collected errors.
 */
package netapp.fv.vfiler.wizard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.ipspace.util.IPSpace;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vfiler.util.NICConfigInfo;
import netapp.fv.vfiler.util.NetworkResource;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

/**
 * The Wizard page used for setting vfiler related IP address & network
 * interface information.
 */
public class ConfigVfilerNICsPage extends BasePage
{
    private static final String IP_INPUT_SIZE = "17";
    /**
     * This prefix and the two below are joined with the row index by getIndexedParamName, giving
     * names such as "address0", "netmask0" and "nic0".
     */
    private static final String ADDRESS_PREFIX = "address";
    private static final String NETMASK_PREFIX = "netmask";
    private static final String NIC_PREFIX = "nic";
    /**
     * Name of the hidden field carrying the row count, which tells the handlers how many indexed
     * rows to read.
     */
    private static final String NUM_CONFIGS = "num_configs";

    private boolean _isModifyOp;
    private String _vfName;

    /**
     * Rows in display order; a row's list index is the index used in its parameter names.
     */
    private List/*<NICConfigInfo>*/ _configInfoList;

    /**
     * IP space whose interfaces fill every row's interface drop-down. It comes from the session or
     * from the vfiler in getInfo.
     */
    private String _ipSpaceName;

    /**
     * Saves the submitted rows to the session without configuring anything, then returns to the
     * DNS page.
     */
    public WizardPage handleBack( WizardServlet servlet,
                                  HttpServletRequest request )
    {
        String numConfigsString = trim(request.getParameter(NUM_CONFIGS));

        int numConfigs = 0;

        try
        {
            // Integer.decode also accepts hexadecimal and leading-zero octal forms. If the text
            // does not parse, numConfigs stays 0, no rows are read, and an empty set is stored.
            numConfigs = Integer.decode( numConfigsString ).intValue();
        }
        catch ( NumberFormatException e )
        {
            String msg = "Error converting 'num_configs' parameter from " +
                         "string to integer: " + e.getMessage();
            ONTAP.syslog( 7, msg );
        }

        // A HashSet keeps no order and merges rows whose string forms are identical.
        Set/*<String>*/ vals = new HashSet/*<String>*/();

        for (int i = 0; i < numConfigs; i++)
        {
            String addressParam = getIndexedParamName( ADDRESS_PREFIX, i );
            String netmaskParam = getIndexedParamName( NETMASK_PREFIX, i );
            String nicParam = getIndexedParamName( NIC_PREFIX, i );

            String address = trim( request.getParameter(addressParam) );
            String netmask = trim( request.getParameter(netmaskParam) );
            String nic = trim( request.getParameter(nicParam) );

            NICConfigInfo info = new NICConfigInfo( address, netmask, nic );
            vals.add( info.toString() );
        }

        servlet.setSessionParam( "nic_config_info", vals );

        return new ConfigVfilerDNSPage();
    }

    /**
     * Saves the rows for redisplay, gathers every wizard value from the session, sets the allowed
     * protocols, then calls setup. Any failure is recorded as an error, and the page is returned
     * again.
     */
    public WizardPage handleNext( WizardServlet servlet,
                                  HttpServletRequest request )
    {
        clearErrorList();

        String numConfigsString = trim(request.getParameter(NUM_CONFIGS));

        int numConfigs = 0;

        try
        {
            numConfigs = Integer.decode( numConfigsString ).intValue();
        }
        catch ( NumberFormatException e )
        {
            String msg = "Error converting 'num_configs' parameter from " +
                         "string to integer: " + e.getMessage();
            ONTAP.syslog( 7, msg );
        }

        // Every row is kept here in string form, so the page can be redisplayed after a failure.
        Set/*<String>*/ allNICConfigs = new HashSet/*<String>*/();

        // Only rows that have a netmask go here; this set is what setup receives.
        Set/*<NICConfigInfo>*/ netmaskedNICConfigs = new HashSet/*<NICConfigInfo>*/();

        for (int i = 0; i < numConfigs; i++)
        {
            String addressParam = getIndexedParamName( ADDRESS_PREFIX, i );
            String netmaskParam = getIndexedParamName( NETMASK_PREFIX, i );
            String nicParam = getIndexedParamName( NIC_PREFIX, i );

            String address = trim( request.getParameter(addressParam) );
            String netmask = trim( request.getParameter(netmaskParam) );
            String nic = trim( request.getParameter(nicParam) );

            NICConfigInfo info = new NICConfigInfo( address, netmask, nic );

            // Any address with a non-blank netmask needs to be configured.
            if ( !isNullOrBlank(netmask) )
                netmaskedNICConfigs.add( info );

            allNICConfigs.add( info.toString() );
        }

        servlet.setSessionParam( "nic_config_info", allNICConfigs );

        // Read the session params to find out what the user
        // has requested.
        _vfName = (String)servlet.getSessionParam( "name" );

        // These session values were stored by the earlier wizard pages.
        String vfRoot = (String)servlet.getSessionParam( "vf_root" );
        String vfHost = (String)servlet.getSessionParam( "admin_host" );

        String dnsDomain = (String)servlet.getSessionParam( "dns_domain_name" );

        List dnsServers = new Vector();
        // A slot's session value is added even when it is null, so the list length always equals
        // VF_DNS_SERVERS.length.
        for (int i = 0; i < VF_DNS_SERVERS.length; i++)
            dnsServers.add( servlet.getSessionParam(VF_DNS_SERVERS[i]) );

        String nisDomain = (String)servlet.getSessionParam( "nis_domain_name" );

        List nisServers = new Vector();
        for (int i = 0; i < VF_NIS_SERVERS.length; i++)
            nisServers.add( servlet.getSessionParam(VF_NIS_SERVERS[i]) );

        String[] allowedProtocols = servlet.getSessionParamValues( "protocols" );

        Set/*<String>*/ v = new HashSet/*<String>*/();

        // With no protocols selected, an empty set is passed, rather than null.
        if ( allowedProtocols != null )
            v.addAll( Arrays.asList(allowedProtocols) );

        boolean success = true;

        Vfiler vf = Vfiler.getVfiler( _vfName );

        // Vfiler.getVfiler returns null if the vfiler does not exist.
        if ( vf != null )
        {
            // Allowed protocols are set before the vfiler is configured.
            Result result = vf.setAllowedProtocols( v );
            // An unknown result is treated as a failure. A protocol failure only clears success;
            // setup below still runs.
            try
            {
                if ( result.isFailed() )
                {
                    String msg =
                      "Unable to update the list of allowed protocols " +
                      "for vfiler '" + _vfName + "': " + result.getOutput() +
                      ".";

                    addError( msg );

                    success = false;
                }
            } catch ( ResultUnknownException e ) {
                String msg =
                  "Unable to update the list of allowed protocols for " +
                  "vfiler '" + _vfName + "' due to unknown problem.";

                addError( msg );

                success = false;
            }

            // Now set up the vfiler.
            result = vf.setup( vfRoot, dnsDomain, dnsServers,
                               nisDomain, nisServers, vfHost, netmaskedNICConfigs );
            // As above, an unknown setup result counts as a failure.
            try
            {
                if ( result.isFailed() )
                {
                    String msg = "Vfiler configuration failed: " +
                                 result.getOutput() + ".";

                    addError( msg );

                    success = false;
                }
            } catch ( ResultUnknownException e ) {
                String msg = "Vfiler configuration failed for an " +
                             "unknown reason.";

                addError( msg );

                success = false;
            }
        } else {
            String msg = "Unable to find information about vfiler '" + _vfName +
                  "'.";

            addError( msg );

            success = false;
        }

        // On success a result message is recorded and the wizard finishes. Otherwise this page is
        // redisplayed with the errors and a hint about the Back button; the next handleNext clears
        // those errors first.
        if ( success )
        {
            String msg = "Configured vfiler '" + _vfName + "'.";
            addResult( servlet, msg );
            return new AllTasksDonePage();
        } else {
            addError( "Please correct the problems reported, and " +
                      "then attempt to configure the vfiler again. If " +
                      "necessary, you may return to previous pages by using " +
                      "the Back button." );
            return this;
        }

    }

    /**
     * For example, ("nic", 3) gives "nic3".
     */
    private String getIndexedParamName( String prefix, int index )
    {
        StringBuffer b = new StringBuffer();
        b.append( prefix );
        b.append( index );
        return b.toString();
    }

    /**
     * The address is sent as a hidden input and shown as escaped text, so it is submitted but
     * cannot be edited. The netmask is a text input. The interface column gets a drop-down only
     * when allowedNICs is non-empty; otherwise the column is empty, and no nic parameter is
     * submitted for that row.
     */
    public TableRowTag getConfigInfoRow( WizardServlet servlet,
                                         NICConfigInfo info,
                                         Set/*<String>*/ allowedNICs,
                                         int rowNum )
    {
        String entryAddr = info.getIPAddress();
        String entryNetmask = info.getNetmask();
        String entryNIC = info.getNICName();

        TableRowTag row = new TableRowTag();

        TableColumnTag column = new TableColumnTag();
        column.setAlign( "center" );
        column.setAttribute( "bgcolor", "#DDFFDD" );
        String paramName = getIndexedParamName( ADDRESS_PREFIX, rowNum );
        column.add( new InputTag("hidden", paramName, entryAddr) );
        column.add( BasicServlet.sgml(entryAddr) );
        row.add( column );

        column = new TableColumnTag();
        column.setAlign( "center" );
        column.setAttribute( "bgcolor", "#DDFFDD" );
        paramName = getIndexedParamName( NETMASK_PREFIX, rowNum );
        column.add( new InputTag("text", paramName, entryNetmask) );
        row.add( column );

        column = new TableColumnTag();
        column.setAlign( "center" );
        column.setAttribute( "bgcolor", "#DDFFDD" );
        paramName = getIndexedParamName( NIC_PREFIX, rowNum );

        if ( allowedNICs != null && allowedNICs.size() > 0 )
        {
            Tag contentElt = new SelectTag( paramName );

            Iterator it = allowedNICs.iterator();

            while ( it.hasNext() )
            {
                String nic = (String)it.next();

                // The row's current interface is preselected. If it is not in the set, no option
                // is marked and the browser shows the first one.
                boolean selected = nic.equals( entryNIC );

                Tag opt = new OptionTag( nic, selected );
                opt.add( nic );

                contentElt.add( opt );
            }

            column.add( contentElt );
        }
        row.add( column );

        return row;
    }

    /**
     * Builds a nested table with a header row and one row per entry in _configInfoList, so it
     * needs getInfo to have run. The hidden num_configs field sits in the third header cell and
     * carries the list size, which the handlers use as their loop bound.
     */
    public TableRowTag getConfigInfoTable( WizardServlet servlet,
                                           HttpServletRequest request )
    {
        TableRowTag rowElt = new TableRowTag();

        TableColumnTag columnElt = new TableColumnTag();
        columnElt.setAlign( "center" );

        TableTag tableElt = new TableTag();
        tableElt.setWidth( "75%" );

        TableRowTag header = new TableRowTag();

        TableColumnTag column = new TableColumnTag();
        column.setAttribute( "bgcolor", "#DDDDFF" );
        column.setAlign( "center" );
        column.add( "<b>IP Address</b>" );
        header.add( column );

        column = new TableColumnTag();
        column.setAttribute( "bgcolor", "#DDDDFF" );
        column.setAlign( "center" );
        column.add( "<b>Netmask</b>" );
        header.add( column );

        column = new TableColumnTag();
        column.setAttribute( "bgcolor", "#DDDDFF" );
        column.setAlign( "center" );
        column.add( "<b>Network Interface</b>" );

        InputTag contentElt = new InputTag( "hidden", NUM_CONFIGS,
                                            Integer.toString(_configInfoList.size()) );
        column.addNL();
        column.add( contentElt );

        header.add( column );

        tableElt.add( header );

        // The interface set is fetched once and shared by all rows.
        Set allowedNICs = IPSpace.getIPSpace(_ipSpaceName).getInterfaces(true);

        for (int i = 0; i < _configInfoList.size(); i++)
        {
            NICConfigInfo info = (NICConfigInfo)_configInfoList.get( i );

            tableElt.add( getConfigInfoRow(servlet, info, allowedNICs, i) );
        }

        columnElt.add( tableElt );
        rowElt.add( columnElt );

        return rowElt;
    }

    public String getHeader( WizardServlet servlet,
                             HttpServletRequest request )
    {
        return "Vfiler Wizard: Specify Network Configuration Information";
    }

    /**
     * Uses the session when it holds saved rows or when there is no vfiler name yet (a vfiler
     * being created). Otherwise it reads the existing vfiler's addresses and settings from the
     * filer. If that vfiler is not found, the list stays empty.
     */
    private void getInfo( WizardServlet servlet,
                          HttpServletRequest request )
    {
        _isModifyOp = isModifyOp( servlet, request );

        String[] sessionVals = servlet.getSessionParamValues( "nic_config_info" );

        _vfName = (String)servlet.getSessionParam( "name" );

        _configInfoList = new Vector();

        // If there are values in the session parameter, or if this is an
        // on-going vfiler creation - then use what's there.
        if ( sessionVals != null ||
             isNullOrBlank(_vfName) )
        {
            // On this path the IP space can only come from the session, as stored by the branch
            // below or by earlier wizard pages.
            _ipSpaceName = (String)servlet.getSessionParam( "ip_space_name" );

            // Rebuild the configuration data from the session values.
            if ( sessionVals != null )
            {
                for (int i = 0; i < sessionVals.length; i++)
                {
                    // Each row is rebuilt from one string form saved by handleBack or handleNext.
                    NICConfigInfo infoElt = new NICConfigInfo( sessionVals[i] );
                    _configInfoList.add( infoElt );
                }
            }
        } else {
            Vfiler vf = Vfiler.getVfiler( _vfName );

            // See if the vfiler really exists.  If it does, fill in the
            // IP address, netmask, and network interface (if the
            // vfiler has been configured) for all of its IP addresses.
            if ( vf != null )
            {
                _ipSpaceName = vf.getIPSpaceName();
                // Stored so that later renders, which take the session path once rows are saved,
                // still know the IP space.
                servlet.setSessionParam( "ip_space_name", _ipSpaceName );

                Set serverAddrs = vf.getNetworkResources();

                Iterator it = serverAddrs.iterator();

                while ( it.hasNext() )
                {
                    NetworkResource resource = (NetworkResource)it.next();

                    String entryAddr = resource.getIPAddress();

                    // Starts with a blank netmask and interface; updateFromFiler then fills them
                    // in from the filer.
                    NICConfigInfo infoElt = new NICConfigInfo( entryAddr, "", "" );

                    infoElt.updateFromFiler();
                    _configInfoList.add( infoElt );
                }
            }
        }
    }

    /**
     * Loads the rows, renames the Next button to show that it applies the configuration, then lays
     * out any error row, the instructions and the address table. The instruction about leaving a
     * netmask blank matches handleNext, which passes only rows with a netmask to setup.
     */
    public List getPageContent( WizardServlet servlet,
                                HttpServletRequest request )
    {
        getInfo( servlet, request );

        Vector v = new Vector();

        servlet.setNextButtonLabel( " Configure Vfiler > " );

        TableTag ft = new TableTag();
        ft.setWidth( "100%" );

        if ( hasErrors() )
        {
            TableRowTag row = new TableRowTag();

            Tag column = new TableColumnTag();
            column.setAttribute( "colspan", "2" );
            column.add( getErrorList() );
            row.add( column );

            ft.add( row );
        }

        ft.add( getSpacerRow("2") );
        ft.add( getTextRow("Specify the netmask and " +
                "network interface to use when " +
                "configuring the IP addresses of the " +
                "vfiler. If you would like an IP " +
                "address to be left unconfigured, " +
                "leave its netmask blank.", "2") );
        ft.add( getSpacerRow("2") );

        ft.add( getConfigInfoTable(servlet, request) );

        Tag centered = new Tag( "center" );
        centered.add( ft );
        v.add( centered );

        return v;
    }
}

/*
 * Host option page for read-only access: supplies option type 2 and the label, description, help
 * link and the ro_hosts and ro_hosts_all parameter names to its HostOptionPage base.
 */
package netapp.fv.nfs.wizard;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardServlet;

public class ReadOnlyPage extends HostOptionPage { 

    int getOptionType() {
        return 2;
    }

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
        // The index here must match getOptionType so the header names the same option.
        return super.getHeader(servlet, req) + " - " + Option.getName(2);
    }

    String getLabel() { 
        return "Read-Only Hosts:";
    }

    String getDescription() { 
        return "Enter the hosts that should have <b>read-only</b> access.";
    }	

    String getHelpURL() { 
        return "nfs/Add_Export/Fields/Read_Only_Hosts.htm";
    } 

    String getHostParameter() { 
        return "ro_hosts";
    }

    String getAllHostsParameter() { 
        return "ro_hosts_all";
    } 
  
}

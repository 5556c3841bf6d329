/*
 * Host option page for read-write access: supplies option type 3 and the label, description, help
 * link and the rw_hosts and rw_hosts_all parameter names to its HostOptionPage base.
 */
package netapp.fv.nfs.wizard;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardServlet;

public class ReadWritePage extends HostOptionPage { 

    int getOptionType() {
        return 3;
    }

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
        // The index here must match getOptionType so the header names the same option.
        return super.getHeader(servlet, req) + " - " + Option.getName(3);
    }

    String getLabel() { 
        return "Read-Write Hosts:";
    }

    String getDescription() { 
        return "Enter the hosts which should have <b>read-write</b> access.";
    }	

    String getHelpURL() { 
        return "nfs/Add_Export/Fields/Read_Write_Hosts.htm";
    } 

    String getHostParameter() { 
        return "rw_hosts";
    }

    String getAllHostsParameter() { 
        return "rw_hosts_all";
    } 
  
}

/*
 * Host option page for root access, option type 4, supplying label, description, help link and the
 * root_hosts parameter; unlike the read-only and read-write pages it keeps the inherited
 * getAllHostsParameter.
 */
package netapp.fv.nfs.wizard;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardServlet;

public class RootPage extends HostOptionPage { 

    int getOptionType() {
        return 4;
    }

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
        return super.getHeader(servlet, req) + " - " + Option.getName(4);
    }

    String getLabel() { 
        return "Root Hosts:";
    }

    String getDescription() { 
        return "Enter the hosts which should have <b>root</b> access.";
    }	

    String getHelpURL() { 
        return "nfs/Add_Export/Fields/Root_Hosts.htm";
    } 

    String getHostParameter() { 
        return "root_hosts";
    }
  
}

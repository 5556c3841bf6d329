/*
 * Holds a TCP address as an int IP, a port, a symbolic form and an optional Properties set;
 * printout writes each field, then each property key and value, to standard output.
 */
package netapp.daemons.ndmpd;

import java.util.Enumeration;
import java.util.Properties;

class SmTcpAddr {
    int ip_addr;
    int port;
    String symaddr;
    int pval_entries;
    Properties sm_pval;
    String[] pval_keys;
    String[] pval_vals;


    public void printout() {
        System.out.println("ip_addr = " + ip_addr);
        System.out.println("port = " + port);
        System.out.println("symaddr = " + symaddr);
        if (null != sm_pval) {
            Enumeration e = sm_pval.propertyNames();
            // The loop count comes from size(), and each step takes one name from the enumeration
            // and prints it with its value.
            for (int i=0; i < sm_pval.size(); i++) {
	        String s = (String) e.nextElement();
                System.out.println("key: " + s);
                System.out.println("value: " + sm_pval.getProperty(s));
            }
	}
    }
}

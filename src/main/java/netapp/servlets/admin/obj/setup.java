/*
 * Runs the setup wizard's save and apply steps for a storage system, as one request object.
 * `readOptions` turns the current transaction's parameters into an ordered list of option objects.
 * The action methods then store that list into the transaction, apply it, or both. `commitAction`
 * also writes a default rc file when none exists, applies and commits the options, and caches the
 * CIFS settings. It then starts a `DelayedChangeCommitter` thread with this object.
 * `commitChanges` does the later phase: it runs the rc file, ends console setup and, when a CIFS
 * option changed, runs `cifs setup` with the cached values.
 */
package netapp.servlets.admin.obj;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.option.AdminHostOption;
import netapp.servlets.admin.option.CifsOption;
import netapp.servlets.admin.option.CifsQuietOption;
import netapp.servlets.admin.option.DnsOption;
import netapp.servlets.admin.option.EmailAddressOption;
import netapp.servlets.admin.option.GatewayOption;
import netapp.servlets.admin.option.HTTPLicenseOption;
import netapp.servlets.admin.option.IfOption;
import netapp.servlets.admin.option.LanguageOption;
import netapp.servlets.admin.option.LicenseOption;
import netapp.servlets.admin.option.NisOption;
import netapp.servlets.admin.option.PasswordOption;
import netapp.servlets.admin.option.RegListOption;
import netapp.servlets.admin.option.RegOption;
import netapp.servlets.admin.validate.DomainValidator;
import netapp.servlets.admin.validate.EmailValidator;
import netapp.servlets.admin.validate.HostnameValidator;
import netapp.servlets.admin.validate.IfValidator;
import netapp.servlets.admin.validate.IpAddrListValidator;
import netapp.servlets.admin.validate.IpAddrValidator;
import netapp.servlets.admin.validate.LanguageValidator;
import netapp.servlets.admin.validate.LicenseValidator;
import netapp.servlets.admin.validate.NISDomainValidator;
import netapp.servlets.admin.validate.NISServerListValidator;
import netapp.servlets.admin.validate.NTDomainValidator;
import netapp.servlets.util.ApiObject;
import netapp.util.ChangeCommitterCallback;
import netapp.util.Credentials;
import netapp.util.DelayedChangeCommitter;
import netapp.util.EtcRc;
import netapp.util.ONTAP;
import netapp.util.ONTAPCmd;
import netapp.util.Registry;
import netapp.util.UTF8;
import netapp.util.Utilities;

/**
 * Instance fields carry state from `commitAction` over to `commitChanges`, which may run later on
 * another thread, so the CIFS flags and cache must be set before that thread starts.
 */
public class setup extends ApiObject implements ChangeCommitterCallback
{

    /**
     * Rebuilt by every `readOptions` call; insertion order is the order in which options are
     * stored and applied.
     */
    private Vector m_options;

    /**
     * Set only by `applyOptions`, when any `CifsOption` reports a change; reset at the start of
     * `commitAction`; `commitChanges` runs CIFS setup only when it is true.
     */
    private boolean m_cifs_changed = false;
    private boolean m_cifs_licensed = false;
    /**
     * Stays null until `cacheCIFSOptions` runs, and `setUpCIFS` then does nothing and returns
     * true.
     */
    private Properties m_cifs_options;
    /**
     * Keys into `m_cifs_options` only, not registry or transaction names.
     */
    private static String CIFS_HOSTNAME = "hostname";
    private static String CIFS_AUTHTYPE = "authtype";
    private static String CIFS_DOMAIN = "domain";
    private static String CIFS_DC = "dc";
    private static String CIFS_WINS_SERVERS = "wins_servers";
    private static String CIFS_NEW_PASSWORD = "new_password";
    private static String CIFS_DOMAIN_USER = "domain_user";
    private static String CIFS_DOMAIN_PASSWORD = "domain_password";
    private static String CIFS_ROOT_PASSWORD = "root_password";



    /**
     * `m_options` must already be built by `readOptions`, or this throws. Each option is stored
     * into the transaction before the transaction itself is saved once.
     */
    private void storeOptions()
    {
        Enumeration e;

        e = m_options.elements();
        if (null == transaction) return;
        while (e.hasMoreElements())
            ((netapp.servlets.admin.ApiOption) e.nextElement()).store();
        transaction.store();
    }



    /**
     * Applies options in list order, then commits the registry once for all of them. A commit
     * `IOException` is only logged at level 3, so callers still go on to report success.
     */
    private void applyOptions()
    {
        Enumeration e;
        ApiOption opt;

        e = m_options.elements();
        while (e.hasMoreElements()) {
            opt = (ApiOption) e.nextElement();
            opt.apply();
            if ((opt instanceof CifsOption) && opt.isChanged())
                m_cifs_changed = true;
        }

        try {
            Registry.commit();
        } catch(java.io.IOException ex) {
            ONTAP.syslog(3, "Unable to commit registry changes: " + ex.getMessage());
        }
    }



    /**
     * Option order matters because store and apply follow it; the interface options sit between
     * the email gateway and the routing gateway.
     */
    private void readOptions()
    {
        int i;

        m_options = new Vector();
        m_options.addElement(new PasswordOption(this, "options.password.root", "administrative password"));
        m_options.addElement(new RegOption(this, "options.timezone", "timezone", (netapp.servlets.admin.Validator) null));
        m_options.addElement(new LanguageOption(this, "options.lang", "language", new LanguageValidator()));
        m_options.addElement(new LicenseOption(this, "options.license.cifs", new LicenseValidator("CIFS")));
        m_options.addElement(new LicenseOption(this, "options.license.nfs", new LicenseValidator("NFS")));
        m_options.addElement(new HTTPLicenseOption(this, "options.license.http", new LicenseValidator("HTTP")));
        m_options.addElement(new HTTPLicenseOption(this, "options.license.cluster", new LicenseValidator("Cluster")));
        m_options.addElement(new EmailAddressOption(this, "options.snmp.contact", "administrative email address", new EmailValidator()));
        m_options.addElement(new RegOption(this, "options.snmp.location", "location", (netapp.servlets.admin.Validator) null));
        m_options.addElement(new RegListOption(this, "dns.server", "options.resolvconf.nameservers", "DNS servers", new IpAddrValidator("DNS server", cred)));
        /* The above is included to pull in dns.server options */
        m_options.addElement(new RegOption(this, "options.resolvconf.nameservers", "DNS servers", new IpAddrListValidator("DNS server", cred)));
        m_options.addElement(new DnsOption(this, "options.dns.domainname", "DNS domain", new DomainValidator()));
        m_options.addElement(new NisOption(this, "options.nis.domainname", "NIS domain", new NISDomainValidator()));
        m_options.addElement(new RegOption(this, "options.nis.servers", "NIS servers", new NISServerListValidator(cred)));
        m_options.addElement(new AdminHostOption(this, "options.admin.hosts", "administrative host", new IpAddrListValidator("Administrative host", cred)));
        m_options.addElement(new RegOption(this, "options.autosupport.mailhost", "email gateway", new IpAddrValidator("Email gateway", cred)));

        // Interfaces must be numbered from 1 without gaps: the loop stops at the first missing
        // `ifN.addr`. For example, with if1, if2 and if4 present, only if1 and if2 get options.
        for (i = 1; null != getTransactionParameter("if" + Integer.toString(i) + ".addr"); i++) {
            IfOption opt;
            opt = new IfOption(this, "if" + Integer.toString(i), new IfValidator());
            m_options.addElement(opt);
        }
        m_options.addElement(new GatewayOption(this, "options.gateways.1", "routing gateway", new IpAddrValidator("Routing gateway", cred)));
        m_options.addElement(new RegOption(this, "options.system.hostname", "system hostname", new HostnameValidator()));
        m_options.addElement(new CifsOption(this, "options.cifs.wins_servers", "options.cifs.wins_servers", "WINS servers", new IpAddrListValidator("WINS Server", cred)));
        m_options.addElement(new CifsOption(this, "options.cifs.domain", "status.cifs.config.ntdomain", "Windows domain", new NTDomainValidator()));
        m_options.addElement(new CifsQuietOption(this, "options.cifs.domain_user", "", "Windows 2000 administrator", null));
        m_options.addElement(new CifsQuietOption(this, "options.cifs.domain_password", "", "Windows 2000 administrator password", null));
        m_options.addElement(new CifsOption(this, "options.cifs.filername", "status.cifs.config.filername", "Filer name for Windows", null));
        m_options.addElement(new CifsOption(this, "options.cifs.authtype", "status.cifs.config.auth_option", "Windows authentication mode", null));
        // Registered with a null label, unlike every other option here.
        m_options.addElement(new RegOption(this, "nfs.utf8", null, (netapp.servlets.admin.Validator) null));
        m_options.addElement(new RegOption(this, "options.httpd.rootdir", "HTTP root directory", (netapp.servlets.admin.Validator) null));
    }



    /**
     * Writes the file only when it does not exist yet, so an existing rc file is never changed.
     * With no transaction nothing is written at all.
     */
    private void generateRc() throws java.io.IOException
    {
        File file;

        if (null == transaction) return;

        file = new File(EtcRc.filename);
        if (! file.exists()) {
            PrintWriter w;
            w = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)));
            w.println("#Auto-generated by Setup Wizard " + (new Date()).toString());
            w.println("");
            w.println("savecore");
            w.println("exportfs -a");
            // Same rule as `isNFSLicensed`: any registry value other than null or "off" adds the
            // `nfs on` line.
            if (isNFSLicensed())
                w.println("nfs on");
            // Closing flushes the buffered stream; without it the lines could stay in memory and
            // the file could end up empty.
            w.close();
        }
    }






    /**
     * Stores the options, then creates the rc file if needed. An IO failure is reported through
     * `error` and skips `success`.
     */
    public void generateRcAction()
    {
        readOptions();
        storeOptions();

        try {
            generateRc();
        } catch(java.io.IOException ex) {
            error(ex.getMessage());
            return;
        }
        success();
    }



    /**
     * Builds the options list and tells the client to go to `setupPage1` on success; nothing is
     * stored or applied.
     */
    public void defaultAction()
    {
        readOptions();

        outpairs.set("onsuccess", "setupPage1");
        success();
    }



    /**
     * Any registry error counts as unlicensed. For example, a value of "off" or null gives false,
     * and any other string gives true.
     */
    private static boolean isNFSLicensed()
    {
        String tmp=null;

        try {
            tmp = Registry.get("options.license.nfs");
        } catch(Exception e) {
            tmp=null;
        }

        if (null != tmp && !tmp.equals("off")) {
            return true;
        }
        return false;
    }


    /**
     * Terminates CIFS with a zero delay; exceptions propagate to the caller.
     */
    public static void stopCIFS(Credentials cred_) throws Exception
    {
        String args[] = {"cifs", "terminate", "-t", "0"};

        ONTAP.systemGrab(args, 2, cred_);
    }


    /**
     * Returns false only when the `cifs setup` command fails. A missing cache or a missing CIFS
     * license returns true at once. The command is built and run only when a non-empty domain is
     * cached; otherwise only the stty call happens.
     */
    private boolean setUpCIFS()
    {
	    String cifs_str = null;
        if (null == m_cifs_options)
            return true;

        if (! m_cifs_licensed)
            return true;

        // Any non-empty output from the stty command is treated as failure, but it is only logged
        // at level 6 and setup continues. Names are converted with `UnicodetoSGML` below.
        String grab = ONTAP.systemGrab("stty encoding sgml", 4, cred);
        if (null != grab && 0 < grab.length())
            ONTAP.syslog(6, "Unable to use SGML encoding.");

        Vector setupCmd = new Vector();
        setupCmd.addElement("cifs");
        setupCmd.addElement("setup");

        String s = m_cifs_options.getProperty(CIFS_HOSTNAME);
        if (null != s) {
            s = netapp.util.UTF8.UnicodetoSGML(s);
            setupCmd.addElement("-name");
            setupCmd.addElement(s);
        }

        // The auth type becomes the flag that precedes the domain. For example, authtype
        // "workgroup" and domain "SALES" give "-workgroup SALES"; with no authtype, "-domain
        // SALES".
        cifs_str = m_cifs_options.getProperty(CIFS_AUTHTYPE);
        if (null == cifs_str)
            cifs_str = "domain";

        s = m_cifs_options.getProperty(CIFS_DOMAIN);
        if (null != s && 0 != s.length()) {
            s = netapp.util.UTF8.UnicodetoSGML(s);
            setupCmd.addElement("-" + cifs_str);
            setupCmd.addElement(s);

            String dc = m_cifs_options.getProperty(CIFS_DC);
            if (null != dc && 0 != dc.length()) {
                dc = netapp.util.UTF8.UnicodetoSGML(dc);
                setupCmd.addElement("-dc");
                setupCmd.addElement(dc);
            }

            s = m_cifs_options.getProperty(CIFS_WINS_SERVERS);
            if (null != s && 0 != s.length()) {
                StringTokenizer tok = new StringTokenizer(s, ",");
                while (tok.hasMoreTokens()) {
                    setupCmd.addElement("-w");
                    setupCmd.addElement(tok.nextToken());
                }
            }
            // position of the new password in the command, so it can be hidden in the log
            int newPasswordIndex = -1;
            s = m_cifs_options.getProperty(CIFS_NEW_PASSWORD);
            // The flag is added for any non-empty value, but the value only when it has
            // non-whitespace characters. For example, "  " yields "-newpassword" alone. The index
            // recorded is the size before adding, which is exactly the position the password
            // takes.
            if (null != s && 0 != s.length()) {
		setupCmd.addElement("-newpassword");
		if (0 != s.trim().length()) {
		  newPasswordIndex = setupCmd.size();
		  setupCmd.addElement(s);
		}

            }
	    // Decided from the registry license, not from the transaction being committed.
	    if (!isNFSLicensed()) {
	      setupCmd.addElement("-NTFSonly");
	    }
            s = m_cifs_options.getProperty(CIFS_DOMAIN_USER);
            if (null != s && 0 != s.length()) {
                String user = UTF8.UnicodetoSGML(s);
                setupCmd.addElement("-adminuser");
                setupCmd.addElement(user);
            }

	    // the command used for logging has hidden password
            Vector setupStr = (Vector) setupCmd.clone();
            if (newPasswordIndex >= 0)
                setupStr.setElementAt("(hidden)", newPasswordIndex);

            s = m_cifs_options.getProperty(CIFS_DOMAIN_PASSWORD);
            if (null != s && 0 != s.length()) {
                setupCmd.addElement("-adminpasswd");
                setupCmd.addElement(s);
                setupStr.addElement("-adminpasswd");
                setupStr.addElement("(hidden)");
            }
            s = m_cifs_options.getProperty(CIFS_ROOT_PASSWORD);
            // A root password starting with "*" is not passed on, the same rule `cacheCIFSOptions`
            // applies.
            if (null != s && 0 != s.length() && !s.startsWith("*")) {
                setupCmd.addElement("-rootpasswd");
                setupCmd.addElement(s);
                setupStr.addElement("-rootpasswd");
                setupStr.addElement("(hidden)");
            }

            // CIFS is stopped before setup runs; a failure to stop is ignored and setup is still
            // attempted.
            try {
                stopCIFS(cred);
            } catch (Exception ex) {
            }
	
   	    String syslogString = "Setting up CIFS: ";
            // Logs the masked copy, never `setupCmd`, which holds the real passwords.
            ONTAP.syslog(6, syslogString + Utilities.quotizeCommand(setupStr));
            ONTAPCmd cmd = new ONTAPCmd();

            cmd.execute(setupCmd, 4, cred);


            String cifs_output = cmd.getOutput();
            // On failure the command output is logged at level 3 and false makes `commitChanges`
            // log its summary error and skip clearing the transaction.
            if (! cmd.isOk()) {
               String msg = "There was an error initializing CIFS";
                if (null != cifs_output)
                    msg += ": " + cifs_output;
                ONTAP.syslog(3, msg + ". Any syslog messages that appear after the message containing '" + syslogString + "' " + "might help to identify the problem. " + "Please correct the problem and try again.");

                return false;
            }
   	    String msg = "CIFS successfully initialized";
            if (null != cifs_output)
                msg += ": " + cifs_output;
            ONTAP.syslog(6, msg);

        }
        return true;
    }



    /**
     * Both CIFS flags are reset before any work so values from an earlier call cannot leak in. The
     * transaction is stored unless `storeTransaction` is exactly "false". An rc failure returns
     * without applying options or calling `success`. The background thread starts only after
     * options are applied and CIFS values cached, and `success` is sent without waiting for it.
     */
    public void commitAction()
    {
        String num;

        m_cifs_licensed = false;
        m_cifs_changed = false;
        readOptions();

        num = getParameter("storeTransaction");
        if (null == num || false == num.equals("false"))
            storeOptions();

        try {
            generateRc();
        } catch(java.io.IOException ex) {
            ONTAP.syslog(3, "error while generating /etc/rc: " + ex.getMessage());
            return;
        }

        applyOptions();
        cacheCIFSOptions();

        Thread thr = new Thread(new DelayedChangeCommitter(this));
        thr.start();

        success();
    }




    /**
     * Snapshots the CIFS values from the transaction, keeping only non-empty ones, for the later
     * `setUpCIFS` call.
     */
    private void cacheCIFSOptions()
    {
        m_cifs_options = new Properties();

        String val = getTransactionParameter("options.license.cifs");
        // Licensed when the transaction value is non-empty and not "off"; this is the only place
        // the flag becomes true.
        m_cifs_licensed = (null != val && 0 != val.length() && !"off".equals(val));

        String hostname = getTransactionParameter("options.cifs.filername");
        // Hostname falls back from the filer name to `system.hostname` in the transaction. The
        // registry is consulted only when that parameter is absent altogether, and a registry
        // error leaves no hostname cached.
        if (null == hostname || 0 == hostname.length()) {
            hostname = getTransactionParameter("options.system.hostname");
            if (null == hostname) {
                try {
                    hostname = Registry.get("options.system.hostname");
                } catch (Exception e) {
                    hostname = null;
                }
            }
        }
        if (null != hostname)
            m_cifs_options.setProperty(CIFS_HOSTNAME, hostname);

        val = getTransactionParameter("options.cifs.authtype");
        if (null != val && 0 != val.length()) {
            // Only these three values are kept; any other value is dropped and `setUpCIFS` then
            // uses "domain".
            if (val.equals("ntworkgroup") ||
                    val.equals("workgroup") ||
                    val.equals("domain"))
                m_cifs_options.setProperty(CIFS_AUTHTYPE, val);
        }

        val = getTransactionParameter("options.cifs.domain");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_DOMAIN, val);
        }

        val = getTransactionParameter("options.cifs.dc");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_DC, val);
        }

        val = getTransactionParameter("options.cifs.wins_servers");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_WINS_SERVERS, val);
        }

        val = getTransactionParameter("options.cifs.newpassword");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_NEW_PASSWORD, val);
        }

        val = getTransactionParameter("options.cifs.domain_user");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_DOMAIN_USER, val);
        }

        val = getTransactionParameter("options.cifs.domain_password");
        if (null != val && 0 != val.length()) {
            m_cifs_options.setProperty(CIFS_DOMAIN_PASSWORD, val);
        }

	// Taken from the administrative password option; values starting with "*" are not cached.
	val = getTransactionParameter("options.password.root");
        if (null != val && 0 != val.length() && !val.startsWith("*")) {
		m_cifs_options.setProperty(CIFS_ROOT_PASSWORD, val);
	}
        
    }


    /**
     * Runs rc first, and an IO failure there stops everything else. Console setup is then ended,
     * and CIFS setup runs only if a CIFS option changed. The transaction's "setup" entries are
     * removed only when every step succeeded, so after a failure they remain for another attempt.
     */
    public void commitChanges()
    {
        String msg = "Setup Wizard/QuickSetup completed with errors. Some changes may not have been applied. See most recent syslog messages for possible causes.";

        try {
            EtcRc.run(cred);
        } catch (java.io.IOException ex) {
            ONTAP.syslog(6, "Error running the /etc/rc file: " + ex.getMessage());
            ONTAP.syslog(3, msg);

            return;
        }

        ONTAP.killConsoleSetup();

        if (m_cifs_changed) {
            if (! setUpCIFS()) {
                ONTAP.syslog(3, msg);
                return;
            }
        }

        if (null != transaction)
            transaction.removeAll("setup");
        ONTAP.syslog(6, "Setup Wizard/QuickSetup completed successfully.");

        return;
    }



    /**
     * Ends console setup immediately, without reading or storing any options.
     */
    public void killSetupAction()
    {
        ONTAP.killConsoleSetup();
        success();
    }



    /**
     * Stores options and saves the transaction, reporting `error` if the save throws. `success` is
     * set only when no status has been set on `outpairs` yet, so an earlier error is kept.
     */
    public void getpageAction()
    {
        readOptions();
        storeOptions();
        if (null != transaction) {
            try {
                transaction.store();
            } catch(Exception ex) {
                error("Setup was unable to save the transaction.");
            }
        }

        if (null == outpairs.get("status"))
            success();
    }
}

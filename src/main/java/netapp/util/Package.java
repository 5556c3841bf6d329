package netapp.util;

import java.io.IOException;

/**
 * Base class for registry-driven packages.
 */
public abstract class Package {
    protected String m_name;
    protected String m_version;
    protected boolean m_verbose = false;

    public Package(String name, String version) {
	m_name = name;
	m_version = version;
    }

    public void setVerbose(boolean v) { m_verbose = v; }
    public void message(String m) {
	if (m_verbose) ONTAP.syslog(6, m);
    }
    
    /**
     * Might be overridden, but unlikely to need to be.
     */
    protected static String REGISTRY_BASE = "options.package.";    

    /**
     * By default, return a registry key that is the package name
     * followed by the version.
     */
    protected String registryKey() {
	return REGISTRY_BASE + m_name + "." + m_version;
    }
 
    /**
     * The package registry key, followed by the given suffix if it
     * is not null.
     */
    protected String registryKey(String suffix) {
	return registryKey() + ((null != suffix) ? "." + suffix : "");
    }

    /** 
     * A package is "setup" already if the appropriate key = on|true in
     * the registry.
     */
    public boolean isSetup() {
	String v = null;
	// Any exception from the registry is swallowed, so a missing or unreadable key counts as not
	// set up.
	try { v = Registry.get(registryKey("done")); } catch(Exception e) { }
	// Only the exact strings "on" or "true" count; "TRUE" or "yes" do not.
	if ((null != v) && (v.equals("on") || v.equals("true"))) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Method of last resort if the implementing class doesn't
     * override this method.
     */
    public boolean canBeSetup() { return true; }
    public boolean canBeUnSetup() { return true; }

    public boolean needsToBeSetup() {
	return canBeSetup() && !isSetup();
    }

    /**
     * Leave the given value in the registry key so the code won't try again.
     */
    public void recordSetupComplete(String val) {
	try {
	    // The key includes the version, e.g. name "ftp", version "1.0" gives
	    // "options.package.ftp.1.0.done", so a new version is set up again.
	    Registry.set(registryKey("done"), val);
	    Registry.commit();
	} catch (IOException e) {
	    // A failed set or commit is only logged, not rethrown, so the caller still sees setup as
	    // having run.
	    ONTAP.syslog(3, "Can't complete setup of " + 
			 m_name + " version " + m_version);
	}
    }

    public void recordSetupComplete() {
	recordSetupComplete("on");
    }

    /**
     *
     * Main method.  Return true if successful.
     *
     */
    public abstract boolean setup();
    public abstract boolean unsetup();
}

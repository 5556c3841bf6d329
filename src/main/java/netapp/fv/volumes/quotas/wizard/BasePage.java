/*
 * Shared base for the quota rule wizard pages. It defines the parameter names under which each
 * page stores its form values in the servlet session, and helpers that read those values back to
 * decide the wizard's path. Pages copy request fields into the session, then call skipTargetPage
 * to choose whether the target page is shown. They call clearTarget or clearLimits to drop stale
 * values. The static volume set is shared by every page instance and is filled only by
 * getVolumeInfo, which must run before anything iterates it.
 */
package netapp.fv.volumes.quotas.wizard;

import java.io.IOException;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.quotas.Quota;

/**
 * Base class for all Quota Wizard pages.
 * This class contains various commonly used parameters and methods
 * for use throughout the wizard.
 */
public abstract class BasePage extends WizardPage {
    /**
     * Request parameter whose non-blank value marks the wizard as editing an existing quota rather
     * than adding one; see isUpdating.
     */
    static final String PARAM_UPDATE = "update";

    static final String TYPE_USER = "user";
    static final String TYPE_GROUP = "group";
    static final String TYPE_TREE = "tree";

    static final String PARAM_ERROR = "error";
    
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_QTREE = "qtree";
    public static final String PARAM_DEFAULT = "default";
    public static final String PARAM_COMMENT = "comment";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_USER_MAP = "user_map";

    static final String PARAM_DISK_LIMIT_HARD = "disk_limit_hard";
    static final String PARAM_DISK_LIMIT_HARD_U = "disk_limit_hard_units";
    static final String PARAM_DISK_LIMIT_SOFT = "disk_limit_soft";
    static final String PARAM_DISK_LIMIT_SOFT_U = "disk_limit_soft_units";

    static final String PARAM_FILE_LIMIT_HARD= "file_limit_hard";
    static final String PARAM_FILE_LIMIT_HARD_U= "file_limit_hard_units";
    static final String PARAM_FILE_LIMIT_SOFT= "file_limit_soft";
    static final String PARAM_FILE_LIMIT_SOFT_U= "file_limit_soft_units";

    static final String PARAM_THRESHOLD = "threshold";
    static final String PARAM_THRESHOLD_U = "threshold_units";

    static final String VALUE_ALL_QTREES = "all_the_qtrees_choice";

    /**
     * Sorted set of Volume objects shared across all pages and requests; it stays null until
     * getVolumeInfo has run.
     */
    static TreeSet _volumes;

    public String getHeader (WizardServlet servlet, HttpServletRequest request) {
	return "Quota Rule Wizard";
    }

    /**
     * True only when the session holds exactly "on", the value a checked checkbox submits; an
     * absent or different value counts as not default.
     */
    boolean isDefault (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_DEFAULT);
	if (value != null && value.equals ("on"))
	    return true;
	else
	    return false;
    }
    
    /**
     * Returns an empty string when no type is stored, so the isType checks below can call equals
     * without a null check.
     */
    String getType (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_TYPE);
	if (value == null)
	    return "";
	else
	    return value;
    }

    boolean isTypeUser (WizardServlet servlet) {
	if (getType (servlet).equals (TYPE_USER))
	    return true;
	else
	    return false;
    }

    boolean isTypeGroup (WizardServlet servlet) {
	if (getType (servlet).equals (TYPE_GROUP))
	    return true;
	else
	    return false;
    }

    boolean isTypeTree (WizardServlet servlet) {
	if (getType (servlet).equals (TYPE_TREE))
	    return true;
	else
	    return false;
    }

    /**
     * Looks up the session volume by name and reports true only if it has more than one qtree. A
     * missing or empty volume name, or any exception from the lookup, yields false, so an unknown
     * volume is treated like one without qtrees.
     */
    boolean hasQTrees (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_VOLUME);
	if (value == null)
	    return false;
	if (value.length () == 0)
	    return false;
	try {
	    Volume vol = Volume.getVolumeByName (value);
	    if (vol.getQTrees ().size () > 1)
		return true;
	    else
		return false;
	} catch (Exception e) {}
	return false;
    }

    /**
     * Loads Volume information into the static volume set.
     */
    static void getVolumeInfo () throws IOException {
	Volume.refresh(true);
	_volumes = Volume.getVolumes ();
	return;
    }

    /**
     * Drops the target, user mapping and qtree choices, so values entered on an earlier pass do
     * not carry into a default quota.
     */
    static void clearTarget (WizardServlet servlet) {
	servlet.removeSessionParam (PARAM_TARGET);
	servlet.removeSessionParam (PARAM_USER_MAP);
	servlet.removeSessionParam (PARAM_QTREE);
    }

    static void clearLimits(WizardServlet servlet) {
	servlet.removeSessionParam (PARAM_DISK_LIMIT_HARD);
	servlet.removeSessionParam (PARAM_DISK_LIMIT_HARD_U);
	servlet.removeSessionParam (PARAM_DISK_LIMIT_SOFT);
	servlet.removeSessionParam (PARAM_DISK_LIMIT_SOFT_U);
	servlet.removeSessionParam (PARAM_THRESHOLD);
	servlet.removeSessionParam (PARAM_THRESHOLD_U);
	servlet.removeSessionParam (PARAM_FILE_LIMIT_HARD);
	servlet.removeSessionParam (PARAM_FILE_LIMIT_HARD_U);
	servlet.removeSessionParam (PARAM_FILE_LIMIT_SOFT);
	servlet.removeSessionParam (PARAM_FILE_LIMIT_SOFT_U);
    }

    /**
     * Decides whether the target page can be bypassed. For example, a default user quota on a
     * volume with at most one qtree skips it. A default tree quota always skips it. A non-default
     * tree quota on such a volume also skips it, but first stores "*" as the target so the rule
     * covers everything.
     */
    boolean skipTargetPage (WizardServlet servlet) {
	/** default quota on a volume without qtrees */
	if (isDefault (servlet) && !hasQTrees (servlet)) {
	    return true;
	}
	/** default tree quota */
	if (isDefault (servlet) && isTypeTree (servlet))
	    return true;
	/** tree quota on a volume without qtrees targets everything */
	else if (isTypeTree (servlet) && !hasQTrees (servlet)) {
	    servlet.setSessionParam (PARAM_TARGET, "*");
	    return true;
	}
	return false;
    }
    
    boolean isUpdating (HttpServletRequest request) {
	return !isNullOrBlank (request.getParameter (PARAM_UPDATE));
    }

    /**
     * Loads an existing quota into the session so the wizard pages show its values. Each limit is
     * stored as its reduced number plus a separate units string, matching the value and units
     * pairs the limits page reads back.
     */
    void copyQuotaToSession (Quota quota, WizardServlet servlet) {
	servlet.setSessionParam (PARAM_VOLUME, quota.getVolume ());
	servlet.setSessionParam (PARAM_TYPE, quota.getType ());
	servlet.setSessionParam (PARAM_QTREE, quota.getQTree ());
	servlet.setSessionParam (PARAM_TARGET, quota.getTarget (), true);
	servlet.setSessionParam (PARAM_DISK_LIMIT_HARD, 
				 quota.getDiskHardLimit ().getReducedLimit ());
	servlet.setSessionParam (PARAM_DISK_LIMIT_HARD_U, 
				 quota.getDiskHardLimit ().getUnits ());
	servlet.setSessionParam (PARAM_DISK_LIMIT_SOFT, 
				 quota.getDiskSoftLimit ().getReducedLimit ());
	servlet.setSessionParam (PARAM_DISK_LIMIT_SOFT_U, 
				 quota.getDiskSoftLimit ().getUnits ());
	servlet.setSessionParam (PARAM_THRESHOLD, 
				 quota.getThresholdLimit ().getReducedLimit ());
	servlet.setSessionParam (PARAM_THRESHOLD_U, 
				 quota.getThresholdLimit ().getUnits ());
	servlet.setSessionParam (PARAM_FILE_LIMIT_HARD, 
				 quota.getFileHardLimit ().getReducedLimit ());
	servlet.setSessionParam (PARAM_FILE_LIMIT_HARD_U, 
				 quota.getFileHardLimit ().getUnits ());
	servlet.setSessionParam (PARAM_FILE_LIMIT_SOFT, 
				 quota.getFileSoftLimit ().getReducedLimit ());
	servlet.setSessionParam (PARAM_FILE_LIMIT_SOFT_U, 
				 quota.getFileSoftLimit ().getUnits ());
    }
}

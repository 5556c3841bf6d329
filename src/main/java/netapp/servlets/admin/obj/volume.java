/*
 * Servlet actions that read a volume's form parameters, call netapp.util.Volume with the request's
 * credentials, and report the outcome as success or error output. Every public action method
 * begins by adding debug output and echoing its inputs. Each reads its required parameters with
 * getNonBlankParameter, and when one is missing it reports the problem and returns early. Several
 * actions first move the volume into a needed state through forceOnline, forceRestricted or
 * forceOffline, which read the current state from the Registry key "status.vols.<name>.state".
 * Most results go through handleResult, and createOrAddAction validates the disk-selection fields
 * before it dispatches to createVolume or addDisksToVolume.
 */
package netapp.servlets.admin.obj;

import java.util.StringTokenizer;
import java.util.Vector;

import netapp.util.Utilities;

/**
 * This servlet defines many verbs for manipulating volumes.
 */
                
public class volume extends netapp.servlets.util.ApiObject {
    /**
     * Both volume and maxfiles are required, so a request that only changes options is rejected.
     * Each option parameter present in the request is applied with its own call, and failures are
     * collected rather than stopping the loop, so later options are still attempted.
     */
    public void configureAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String name;
	String maxfiles;
	try {
	    name = getNonBlankParameter("volume");
	    maxfiles = getNonBlankParameter("maxfiles");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}

	// Pairs an option name with a flag saying that the form's value has the opposite sense of the
	// option and must be flipped before it is sent.
	class OptionChoice {
	    String _option;
	    boolean _isInverted;
	    OptionChoice(String o, boolean ii) {
		_option = o;
		_isInverted = ii;
	    }
	}

	// The array order is the order of the changeOption calls, and an option is sent only when its
	// parameter appears in the request.
	OptionChoice[] options = {
	    new OptionChoice("nosnapdir", true),
	    new OptionChoice("quotas", false),
	    new OptionChoice("nosnap", true),
	    new OptionChoice("no_atime_update", true),
	    new OptionChoice("raidsize", false),
	    new OptionChoice("minra", false),
	    new OptionChoice("nvfail", false),
	    new OptionChoice("snapmirrored", false),
	    new OptionChoice("maxdirsize", false),
	    new OptionChoice("create_ucode", false),
	    new OptionChoice("convert_ucode", false),
	};

	netapp.util.ApiStatus status;
	String errmsg = "";
	for (int i=0; i<options.length; i++) {
	    String p = options[i]._option;
	    String value = getParameter(p);
	    if (value != null) {
		// Matching is case-insensitive, so a form value "Off" for nosnapdir is sent as "on". Any
		// value other than on or off, such as a number, passes through unchanged.
		if (options[i]._isInverted) {
		    // inverted options: swap "on" and "off"
		    if (value.equalsIgnoreCase("off")) {
			value = "on";
		    }
		    else if (value.equalsIgnoreCase("on")) {
			value = "off";
		    }
		}
		// Each failure message is escaped with UnicodetoSGML and followed by a <br>, so several
		// failures appear on separate lines of one error.
		status = netapp.util.Volume.changeOption(name, p, value, cred);
		if (! status.isSuccessful()) {
		    errmsg = errmsg + netapp.util.UTF8.UnicodetoSGML(status.getMessage()) + "<br>";
		}
	    }
	}

	// maxfiles is set even when some option changes failed, and its failure is appended to the
	// same accumulated message.
	status = netapp.util.Volume.setMaxfiles(name, maxfiles, cred);
	if (! status.isSuccessful()) {
	    errmsg = errmsg + netapp.util.UTF8.UnicodetoSGML(status.getMessage()) + "<br>";
	}
	
	// The accumulated text already holds <br> markup, so nosgml is set alongside the error.
	if (! errmsg.equals("")) {
	    error(errmsg);
	    set("nosgml", "true");
	}
	else {
	    success("The options of volume " + name + " have been successfully modified.");
	}
    }

    /**
     * Returns true without any action when the Registry state is already "online" or is null.
     * Otherwise it asks Volume.online without force. On a Registry failure or an unsuccessful
     * online, it reports the error itself and returns false, so callers only need to return.
     */
    boolean forceOnline(String name) {
	String key = "status.vols." + name + ".state";
	String status = null;
	try {
	    status = netapp.util.Registry.get(key);
	}
	catch (Exception e) {
	    error("Could not determine volume's state");
	    return false;
	}

	netapp.util.ApiStatus s;
	if (status != null && !status.equals("online")) {
	    s = netapp.util.Volume.online(name, false, cred); // don't force
	    if (s.isSuccessful()) {
		return true;
	    }
	    else {
		error("Could not make volume " + name + " on-line");
		return false;
	    }
	}
	else {
	    return true;
	}
    }

    /**
     * Same pattern as forceOnline with "restricted" as the target state, using a non-forced
     * Volume.restrict. A null state also counts as success here.
     */
    boolean forceRestricted(String name) {
	String key = "status.vols." + name + ".state";
	String status = null;
	try {
	    status = netapp.util.Registry.get(key);
	}
	catch (Exception e) {
	    error("Could not determine volume's state");
	    return false;
	}

	netapp.util.ApiStatus s;
	if (status != null && !status.equals("restricted")) {
	    s = netapp.util.Volume.restrict(name, false, cred);
	    if (s.isSuccessful()) {
		return true;
	    }
	    else {
		error("Could not make volume " + name + " restricted ");
		return false;
	    }
	}
	else {
	    return true;
	}
    }

    /**
     * Same pattern with "offline" as the target; Volume.offline takes no force flag.
     */
    boolean forceOffline(String name) {
	String key = "status.vols." + name + ".state";
	String status = null;
	try {
	    status = netapp.util.Registry.get(key);
	}
	catch (Exception e) {
	    error("Could not determine volume's state");
	    return false;
	}

	netapp.util.ApiStatus s;
	if (status != null && !status.equals("offline")) {
	    s = netapp.util.Volume.offline(name, cred);
	    if (s.isSuccessful()) {
		return true;
	    }
	    else {
		error("Could not make volume " + name + " off-line ");
		return false;
	    }
	}
	else {
	    return true;
	}
    }

    /**
     * The pre-step runs only when force is exactly "true", so any other value, such as "yes",
     * skips bringing the volume online. A failure passes the status message through without the
     * SGML escaping that configureAction applies.
     */
    public void setrootAction() {
	addDebugOutput();
	addInputParametersToOutput();
	String vol;
	try {
	    vol = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}
	String force = getParameter("force");
	if (force != null && force.equals("true")) {
	    if (! forceOnline(vol)) {
		return;
	    }
	}
	netapp.util.ApiStatus status;
	status = netapp.util.Volume.setRoot(vol, cred);
	if (! status.isSuccessful()) {
	    error(status.getMessage());
	    return;
	}
	success("Volume " + vol + " will become the root volume on the next reboot.");
    }

    /**
     * On success, the output's volume value is replaced with the new name, so later output refers
     * to the renamed volume.
     */
    public void renameAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String vol;
	String newvol;
	try {
	    vol = getNonBlankParameter("volume");
	    newvol = getNonBlankParameter("newname");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}
	netapp.util.ApiStatus status = netapp.util.Volume.rename(vol, newvol, cred);
	if (status.isSuccessful()) {
	    set("volume", newvol);
	}
	handleResult(status, "Volume " + vol + " has been successfully renamed to " + newvol + ".");
    }

    /**
     * Returns normally unless the Registry reports inconsistent as exactly "true". In that case, a
     * missing or blank forceOnline parameter (which throws inside the inner try) and a value other
     * than "true" are both caught and replaced by the prompt message. A Registry failure becomes
     * its own message.
     */
    void checkForce(String volume) throws Exception {
	String inconsistent = "";
	try {
	    inconsistent = netapp.util.Registry.get("status.vols." + volume + 
						    ".inconsistent");
	}
	catch (Exception e) {
	    throw new Exception("Could not determine whether volume had a consistent file system.");
	}
	if (inconsistent != null && inconsistent.equals("true")) {
	    try {
		if (! getNonBlankParameter("forceOnline").equals("true")) {
		    throw new Exception();
		}
	    }
	    catch (Exception forceea) {
		// need to prompt user to force on-line action
		throw new Exception("Volume is inconsistent. Please re-try the operation to force the volume on-line.");
	    }
	}
    }
    
    /**
     * newstate is matched exactly against "online", "restricted" and "offline", and any other
     * value yields a status with code "4" and a usage message.
     */
    public void stateAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String vol;
	String newstate;
	try {
	    vol = getNonBlankParameter("volume");
	    newstate = getNonBlankParameter("state");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}

	netapp.util.ApiStatus status;
	if (newstate.equals("online")) {
	    try {
		checkForce(vol);
	    }
	    catch (Exception forcee) {
		error(forcee.getMessage());
		return;
	    }
	    // The final status on this path always comes from forceOnline further down, so the
	    // statuses assigned while checking the current state are replaced before use.
	    String s = null;
	    try {
		s = netapp.util.Volume.state(vol);
	    }
	    catch (Exception e) {
		status = new netapp.util.ApiStatus("4", "Could not determine volume status");
	    }
	    if (s != null && s.equals("online")) {
		status = new netapp.util.ApiStatus("0", "Volume " + vol + " is online");
	    }
	    else {
		// This forced online attempt's returned status is not examined; whether it worked is
		// judged afterward by forceOnline reading the Registry state.
		netapp.util.Volume.online(vol, true, cred);
	    }
	    boolean res = forceOnline(vol);
	    if (res) {
		status = new netapp.util.ApiStatus("0", "Volume " + vol + " has been successfully made on-line");
	    }
	    else {
		status = new netapp.util.ApiStatus("4", "Could not on-line volume " + vol);
	    }
	}
	else if (newstate.equals("restricted")) {
	    boolean res = forceRestricted(vol);
	    if (res) {
		status = new netapp.util.ApiStatus("0", "Volume " + vol + " has been successfully made restricted");
	    }
	    else {
		status = new netapp.util.ApiStatus("4", "Could not restrict volume " + vol);
	    }	    
	}
	else if (newstate.equals("offline")) {
	    // Unlike the other two states, offline calls Volume.offline directly, without checking the
	    // current state first.
	    status = netapp.util.Volume.offline(vol, cred);
	}
	else {
	    status = new netapp.util.ApiStatus("4", "Invalid requested state '" + newstate + "' - must be online, offline, or restricted.");
	}

	// The messages built in this method are non-null, so this generic text appears only when a
	// Volume.offline result carries a null message.
	handleResult(status, "Volume " + vol + " has been successfully made " + newstate + ".");
    }


    /**
     * With force exactly "true", the volume is taken offline before Volume.destroy is called, and
     * a failed offline stops the action.
     */
    public void destroyAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String vol;
	try {
	    vol = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}
	String force = getParameter("force");
	if (force != null && force.equals("true")) {
	    if (! forceOffline(vol)) {
		return;
	    }
	}
	netapp.util.ApiStatus status = netapp.util.Volume.destroy(vol, cred);
	handleResult(status, "Volume " + vol + " has been destroyed");	
    }


    /**
     * Parameter names and values shared by createOrAddAction, checkCreateOrAddSelections and the
     * create/add helpers.
     */
    private static final String VOL_OP_PARAM = "volOp";
    private static final String AUTO_OR_MANUAL_PARAM = "autoOrManual";
    private static final String NUM_DISKS_PARAM = "numdisks";
    private static final String DISK_SIZE_PARAM = "disksize";
    private static final String DISK_NAMES_PARAM = "disknames";
    private static final String FORCE_PARAM = "force";

    private static final String AUTO_SELECT = "automatic";
    private static final String MANUAL_SELECT = "manual";
    private static final String OP_CREATE = "create";
    private static final String OP_ADD = "add";
    private static final String OP_MIRROR = "mirror";

    private static final String FORCE_ONLINE = "forceOnline";
    /**
     * Compared as an exact string in manual mode, so any disksize value other than "0" counts as a
     * requested size.
     */
    private static final String DEFAULT_DISK_SIZE = "0"; // 0 means default

    private static final String NO_SGML_FLAG = "nosgml";

    /**
     * The parameter combination is validated first, and only then is volOp read and dispatched.
     * Any volOp other than create or add is reported as an invalid parameter.
     */
    public void createOrAddAction() {
	addDebugOutput();
	addInputParametersToOutput();

	try {
	    checkCreateOrAddSelections();
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error(e.getMessage());
	    return; 
	}
	catch (netapp.servlets.util.InvalidParameterException e1) {
	    error(e1.getMessage());
	    return;
	}

	try {
	    String volOp = getNonBlankParameter(VOL_OP_PARAM);

	    // mark this page as created by the ONTAP monitor so we
	    // know to include a link back to the monitor
	    set("monitor_link","true");

	    if (volOp.equals(OP_CREATE)) {
		createVolume();
	    }
	    else if (volOp.equals(OP_ADD)) {
		addDisksToVolume();
	    }
	    else {
		throw new netapp.servlets.util.RequiredParameterException(VOL_OP_PARAM);
	    }
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Invalid parameter: " + e.getMessage());
	}
    }


    /**
     * Automatic selection rejects disk names and the force checkbox. Manual selection rejects a
     * number of disks or a non-default disk size. Any other autoOrManual value is rejected
     * outright. nosgml is set before the automatic and manual-mode errors because those messages
     * contain <br> markup.
     */
    private void checkCreateOrAddSelections() 
	throws netapp.servlets.util.InvalidParameterException, 
	netapp.servlets.util.RequiredParameterException {
	

	// ensure VOL_OP_PARAM is present -- but we don't need to
	// use it, we'll simply choose the appropriate create/add method
	// once this method succeeds
	getNonBlankParameter(VOL_OP_PARAM);
	String autoOrManual = getNonBlankParameter(AUTO_OR_MANUAL_PARAM);
	String requestedNumDisks = getParameter(NUM_DISKS_PARAM);
	String requestedDiskSize = getParameter(DISK_SIZE_PARAM);
	String requestedDiskNames = getParameter(DISK_NAMES_PARAM);
	// Any InvalidParameterException thrown while reading the checkbox propagates out of this
	// method to createOrAddAction.
	boolean force = getCheckboxParameter(FORCE_PARAM);
	
	if (autoOrManual.equals(AUTO_SELECT)) {
	    // make sure no specific disk names and no force flag were
	    // supplied, because they don't work with automatic disk selection

	    // we don't check the number of disks requested, and just let
	    // the filer complain if the user requested an impossible
	    // number.

	    if (! Utilities.isNullOrBlank(requestedDiskNames)) {
		set(NO_SGML_FLAG, "true");

		throw new netapp.servlets.util.InvalidParameterException("You selected 'Automatic Disk Selection' but specified individual disks.<br>If you want to specify disks, please select 'Manual Disk Selection'.");
	    }
	    if (force) {
		set(NO_SGML_FLAG, "true");

		throw new netapp.servlets.util.InvalidParameterException("You selected 'Automatic Disk Selection' but also checked the<br>'Allow disks from multiple pools' checkbox, which only<br>applies to 'Manual Disk Selection'. If you want to specify<br>disks, please select 'Manual Disk Selection' and select<br>your disks. Otherwise, uncheck the 'Allow disks from<br>multiple pools' checkbox.");
	    }
	}
	else if (autoOrManual.equals(MANUAL_SELECT)) {
	    // with manual selection neither the number of disks nor a
	    // non-default disk size may be requested

	    boolean requestedNumDisksSet = false;
	    boolean requestedDiskSizeSet = false;

	    if (! Utilities.isNullOrBlank(requestedNumDisks)) {
		requestedNumDisksSet = true;
	    }
	    // Example: manual mode with numdisks "4" and disksize "0" marks only the count, producing
	    // "requested 4 disks of default size".
	    if (requestedDiskSize != null &&
		! requestedDiskSize.equals(DEFAULT_DISK_SIZE)) {
		requestedDiskSizeSet = true;
	    }

	    if (! requestedNumDisksSet & ! requestedDiskSizeSet) {
		// everything's fine
		return;
	    }

	    String sizestr = "default size";
	    if (requestedDiskSizeSet) {
		// The user's values are escaped here, because nosgml stops any later conversion of the
		// message; for example, disksize "36" becomes "size 36&nbsp;GB".
		sizestr = "size " + netapp.util.UTF8.UnicodetoSGML(requestedDiskSize) + "&nbsp;GB";
	    }
	    String ndstr = "disks";
	    if (requestedNumDisksSet) {
		ndstr = netapp.util.UTF8.UnicodetoSGML(requestedNumDisks) + " disks";
	    }
	    String msg = "You selected 'Manual Disk Selection' but requested " + ndstr + " of " + sizestr + "<br>If you want the filer to choose disks, please select 'Automatic Disk Selection'."; 
	    // the message contains markup, so it must not be converted
	    set(NO_SGML_FLAG, "true");

	    throw new netapp.servlets.util.InvalidParameterException(msg);
	}
	else {
	    throw new 
		netapp.servlets.util.InvalidParameterException("Parameter " + AUTO_OR_MANUAL_PARAM + " is invalid: " + autoOrManual);
	}
    }


    /**
     * Volume name and a numeric raidsize are required, while language and mirror are optional. A
     * positive numdisks selects the count-based create with disksize defaulting to 0. Otherwise, a
     * comma-separated list of disk names is required.
     */
    private void createVolume() {
        addDebugOutput();
        addInputParametersToOutput();

	String volName = null;
	int numDisks = 0;
	int diskSize = 0; // 0 means default
	String diskNames = null;
	int raidSize = 0;
        boolean force = false;
	boolean mirror = false;
	String language = null;

	try {
	    volName = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: Volume Name");
	    return; 
	}
	try {
	    raidSize = getRequiredNumericParameter("raidsize");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: Raid Group Size");
	    return;
	}
	try {
	    language = getNonBlankParameter("language");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
            // the language is optional
	}

	// Presence alone sets mirror to true; the parameter's value is not inspected.
	try {
	    // if parameter is present, it must be nonblank b/c that's how a checkbox
	    // works -- either nonblank or missing
	    getNonBlankParameter("mirror");
	    mirror = true;
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    mirror = false;
	}
	netapp.util.ApiStatus status;
	// A missing numdisks gives -1, and "0" or any negative value also falls through to the
	// disk-name path.
	numDisks = getNumericParameter("numdisks", -1);
	if (numDisks > 0) {
	    diskSize = getNumericParameter("disksize", 0);
	    status = netapp.util.Volume.create(volName,
					       numDisks, diskSize, 
					       raidSize, language, mirror, cred);
	}
	else {
	    try {
		diskNames = getNonBlankParameter("disknames");
	    }
	    catch (netapp.servlets.util.RequiredParameterException e) {
		error("Missing a required parameter: Number of Disks, or specific Disks to add");
		return; 
	    }
	    // force is read only on the disk-name path, and an invalid checkbox value is treated as
	    // unchecked.
	    try {
		force = getCheckboxParameter("force");
	    }
	    catch (netapp.servlets.util.InvalidParameterException e) {
		force = false;
	    }
	    status = netapp.util.Volume.create(volName,
					       makeDisklist(diskNames), raidSize, language,
					       force, mirror, cred);
	}

	handleResult(status, "Volume " + volName + " has been successfully created.");	
    }

    /**
     * Mirrors createVolume's choice between a disk count and disk names, but takes no raidsize,
     * language or mirror parameters.
     */
    private void addDisksToVolume() {
        addDebugOutput();
        addInputParametersToOutput();

	String volName = null;
	int numDisks = 0;
	int diskSize = 0; // 0 means default
	String diskNames = null;
        boolean force = false;

	try {
	    volName = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return; 
	}
	netapp.util.ApiStatus status;
	numDisks = getNumericParameter("numdisks", -1);
	if (numDisks > 0) {
	    diskSize = getNumericParameter("disksize", 0);
	    status = netapp.util.Volume.add(volName,
					    numDisks, diskSize, 
					    cred);
	}
	else {
	    try {
		diskNames = getNonBlankParameter("disknames");
	    }
	    catch (netapp.servlets.util.RequiredParameterException e) {
		error("Missing a required parameter: " + e.getMessage());
		return; 
	    }
	    try {
		force = getCheckboxParameter("force");
	    }
	    catch (netapp.servlets.util.InvalidParameterException e) {
		force = false;
	    }

	    status = netapp.util.Volume.add(volName,
					    makeDisklist(diskNames), force,
					    cred);
	}

	handleResult(status, "Volume " + volName + " has been successfully created.");	
    }


    /**
     * StringTokenizer skips empty tokens and keeps whitespace, so "a,,b" yields two entries and
     * "a, b" yields "a" and " b".
     */
    private static Vector makeDisklist(String names) {
	StringTokenizer st = new StringTokenizer(names, ",");
	Vector v = new Vector();
	while (st.hasMoreTokens()) {
	    String tmp = st.nextToken();
	    v.addElement(tmp);
	}
	return v;
    }


    /**
     * A non-null status message always takes precedence, and the supplied text is used only on
     * success when the message is null. On failure, the status message is passed to error as it
     * is.
     */
    private void handleResult(netapp.util.ApiStatus status, String success) {
	String msg = status.getMessage();
	if (status.isSuccessful()) {
	    if (msg == null) {
		msg = success;
	    }
	    success(msg);
	}
	else {
	    error(msg);
	}	
    }


    /**
     * Volume, new volume name and plex are all required, and the plex name is passed through
     * stripSlash before use. oldvol is used only for the optional force step and the success
     * message, since Volume.split receives the plex and new name.
     */
    public void splitAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String oldvol;
	String newvol;
	String plexname;
	try {
	    oldvol = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: Volume to Split");
	    return; 
	}
	try {
	    newvol = getNonBlankParameter("newVolume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: New Volume Name");
	    return; 
	}
	try {
	    plexname = getNonBlankParameter("volPlex");
	    plexname = netapp.util.Volume.stripSlash(plexname);
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: Plex to Split");
	    return; 
	}
	String force = getParameter("force");
	if (force != null && force.equals("true")) {
	    if (! forceOnline(oldvol)) {
		return;
	    }
	}
	netapp.util.ApiStatus status = netapp.util.Volume.split(plexname, newvol, cred);
	handleResult(status, "Plex " + plexname + " of volume " + oldvol + " has been successfully split.");
    }




    /**
     * Unlike the other actions, forceOnline runs here unconditionally. Because forceOnline reports
     * its own error on failure, a failure here produces a second error as well.
     */
    public void mirrorAction() {
	addDebugOutput();
	addInputParametersToOutput();

	String vol;
	try {
	    vol = getNonBlankParameter("volume");
	}
	catch (netapp.servlets.util.RequiredParameterException e) {
	    error("Missing a required parameter: Volume Name");
	    return; 
	}
	String disknames = getParameter("disknames");
        boolean result = forceOnline(vol);
        if (!result) {
	    error("Could not make volume " + vol + " on-line.");
	    return;
	}
	netapp.util.ApiStatus status;
	// Any disknames parameter present selects the overload that takes an explicit disk list;
	// otherwise, the overload without disks is called.
	if (disknames != null) {
	    status = netapp.util.Volume.mirror(vol, makeDisklist(disknames), cred);
	}
	else {
	    status = netapp.util.Volume.mirror(vol, cred);
	}
	handleResult(status, "Volume " + vol + " has been successfully mirrored.");
    }


}

package netapp.servlets.admin.obj;

import java.util.Vector;

import netapp.util.ApiStatus;

public class quota
        extends netapp.servlets.util.ApiObject {

    /**
     * All actions share the one Quota instance from getInstance().
     */
    private final netapp.util.Quota qObj = netapp.util.Quota.getInstance();

    private static final String QUOTA_PARAM_PREFIX = "QuotaParam";
    private static final String QUOTA_PARAM_CONTENTS = QUOTA_PARAM_PREFIX + "Contents";
    private static final String QUOTA_PARAM_CHANGEFORMAT = QUOTA_PARAM_PREFIX
            + "ChangeFormat";
    private static final String QUOTA_PARAM_ON = QUOTA_PARAM_PREFIX + "On";
    private static final String QUOTA_PARAM_OFF = QUOTA_PARAM_PREFIX + "Off";
    private static final String QUOTA_PARAM_RESTART = QUOTA_PARAM_PREFIX + "Restart";
    private static final String QUOTA_PARAM_RESIZE = QUOTA_PARAM_PREFIX + "Resize";

    /**
     * Updates the quota file
     * <p>
     *   Required inputs:
     *          <li>QUOTA_PARAM_CONTENTS - contents of the quota file
     *   Optional inputs:
     *          <li>QUOTA_PARAM_CHANGEFORMAT - if this parameter is non-blank, the quota
     *          file will be reformatted to the standard output.
     * <p>
     *   This calls the underlying Quota.updateQuotaFile function.  See the docs
     *   for that function for more information.
     */
    public void updateQuotaFileAction() {

        //Output control parameters
        addDebugOutput();
        addInputParametersToOutput();

        //Retrieve all the inputs needed to call the API function
        String fileContents = getParameter(QUOTA_PARAM_CONTENTS);
        // Any non-blank ChangeFormat value, even "no", turns reformatting on.
        boolean doChange = !netapp.util.Utilities.isNullOrBlank(getParameter(
                QUOTA_PARAM_CHANGEFORMAT));

        //Report success or failure to calling app
        handleApiResult(qObj.updateQuotaFile(fileContents, doChange),
                "The quota file was successfully updated");
    }

    /**
     * Performs the sequence of operations to update quotas:
     * <p>
     * <li> turn off all the quotas in the turnOffList if there are any
     * <li> restart all the quotas in the restartList if there are any
     * <li> turn on all the quotas in the turnOnList if there are any
     * <li> resize all the quotas in the resizeList if there are any
     * <p>
     * The operations will be performed in the given order regardless of what is
     * provided.
     */
    public void updateQuotasAction() {

        //Track failures across all operations
        boolean failed = false;
        // Collects messages from every step. A failing step does not stop later ones, and the
        // order is always off, restart, on, resize.
        String failureStr = "";

        //Print the debug and input parameter info
        addDebugOutput();
        addInputParametersToOutput();

        //Turn all the quotas in the turnOff list off
        String tempList = getParameter(QUOTA_PARAM_OFF);
        Vector turnOffList = netapp.util.Utilities.parseDelimitedList(tempList, ",");

        ApiStatus tempStatus;
        tempStatus = qObj.turnQuotasOff(turnOffList, cred);
        if (!tempStatus.isSuccessful()) {
            failed = true;
            failureStr += tempStatus.getMessage() + "\n";
        }

        //restart all the quotas in the restart list
        tempList = getParameter(QUOTA_PARAM_RESTART);
        Vector restartList = netapp.util.Utilities.parseDelimitedList(tempList, ",");
        tempStatus = qObj.restartQuotas(restartList, cred);
        if (!tempStatus.isSuccessful()) {
            failed = true;
            failureStr += tempStatus.getMessage() + "\n";
        }

        //Turn all the quotas in the turnOn list on
        tempList = getParameter(QUOTA_PARAM_ON);
        Vector turnOnList = netapp.util.Utilities.parseDelimitedList(tempList, ",");
        tempStatus = qObj.turnQuotasOn(turnOnList, cred);
        if (!tempStatus.isSuccessful()) {
            failed = true;
            failureStr += tempStatus.getMessage() + "\n";
        }

        //Resize all the quotas in the resizeList
        tempList = getParameter(QUOTA_PARAM_RESIZE);
        Vector resizeList = netapp.util.Utilities.parseDelimitedList(tempList, ",");
        tempStatus = qObj.resizeQuotas(resizeList, cred);
        if (!tempStatus.isSuccessful()) {
            failed = true;
            failureStr += tempStatus.getMessage() + "\n";
        }

        //Report success or failure to calling app
        ApiStatus finalStat;
        if (failed) {
            // Status "4" carries all step messages, one per line.
            finalStat = new ApiStatus("4", failureStr);
        } else {
            // On success failureStr is still empty, so the status message is "".
            finalStat = new ApiStatus("0", failureStr);
        }

        handleApiResult(finalStat,
                        "The quotas were successfully updated");
    }
}

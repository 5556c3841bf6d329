package netapp.servlets.admin.obj;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import netapp.util.ApiStatus;

/**
 * ApiObject class for manipulating licenses through the API.
 *
 */
public class license
        extends netapp.servlets.util.ApiObject {


    private static final String LICENSE_NAMES_PARAM = "nameList";
    private static final String LICENSE_VALUES_PARAM = "licenseList";
    private static final String LICENSE_REG_LOC = "options.license";

    /**
     * Pairs names and values by position from two comma lists, writing each to the registry under
     * options.license.<name>.
     */
    public void updateLicensesAction() {

        //Debug and Input parameter adding
        addDebugOutput();
        addInputParametersToOutput();

        // Loop over the zipped license names and codes List of(NameOfLicense, LicenseValue)
        // set the value in the registry if a value has been included
        // Report failed registry updates and warnings.
        Vector names = netapp.util.Utilities.parseDelimitedList(getParameter(LICENSE_NAMES_PARAM), ",");
        // A missing or empty list on either side still reports status "0" with "No Licenses
        // Specified".
        if (names != null && names.size() > 0) {
            Vector values = netapp.util.Utilities.parseDelimitedList(getParameter(LICENSE_VALUES_PARAM), ",");
            if (values != null && values.size() > 0) {
                String failedLicenses = "";
                String haluts = "";

                Enumeration namEnum = names.elements();
                Enumeration valEnum = values.elements();

                // Pairing stops at the shorter list, so extra names or values are ignored.
                while (namEnum.hasMoreElements()
                        && valEnum.hasMoreElements()) {

                    String name = (String) namEnum.nextElement();
                    String value = (String) valEnum.nextElement();

                    // A blank value ends the loop, and licenses written before it stay set.
                    if (netapp.util.Utilities.isNullOrBlank(value)) {
                        failedLicenses = failedLicenses +
                                "No license provided for " + name + "\n";
                        // Stop processing at the first missing license
                        break;

                    } else {
                        // For example, name "nfs" gives "options.license.nfs".
                        String locString = LICENSE_REG_LOC + "." + name;
                        try {
                            // A non-null return is a warning collected in haluts. It does not mark
                            // the update as failed.
                            String errorstr = netapp.util.Registry.setAndGetWarning(locString, value, cred);
                            if (errorstr != null) {
                                haluts = haluts + errorstr + "\n";
                            }
                        } catch (IOException ioe) {
                            // A failed write is recorded and the loop moves on to the next pair.
                            failedLicenses = failedLicenses +
                                    "Invalid code, unable to change " + name +
                                    " license to: " + value + " Error Message is: " +
                                    ioe.getMessage() + "\n";
                        }
                    }
                }

                ApiStatus apiStat = null;

                if (netapp.util.Utilities.isNullOrBlank(failedLicenses)) {
                    apiStat = new ApiStatus("0", haluts);
                } else {
                    // Any failure yields status "4", with failures listed before the collected
                    // warnings.
                    apiStat = new ApiStatus("4",
                                            failedLicenses + "\n" + haluts);
                }

                //Got all the info now assign success or failure messages
                handleApiResult(apiStat, "License update completed\n");
                return;
            } else {
                ApiStatus apiStat = new ApiStatus("0", "No Licenses Specified\n");
                //Got all the info now assign success or failure messages
                handleApiResult(apiStat, "License update completed\n");
                return;
            }
        } else {
            ApiStatus apiStat = new ApiStatus("0", "No Licenses Specified\n");
            //Got all the info now assign success or failure messages
            handleApiResult(apiStat, "License update completed\n");
            return;
        }
    }
}

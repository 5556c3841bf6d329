/*
 * Changes the state of a plex or destroys it through netapp.util.Plex, using the request's
 * credentials. Both actions pass the plex name through Volume.stripSlash, turn the returned
 * ApiStatus into a success or error response, and include the plex name and the status message in
 * that response.
 */
package netapp.servlets.admin.obj;

import netapp.util.ApiStatus;

public class plex
        extends netapp.servlets.util.ApiObject {

    private static final String NO_SGML_FLAG = "nosgml";

    public void stateAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String plex;
        String state;

        try {
            plex = netapp.util.Volume.stripSlash(getNonBlankParameter("plex"));
            state = getNonBlankParameter("state");
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }

        ApiStatus aStatus;

        if(state.equals("online")) {
            aStatus = netapp.util.Plex.online(plex, cred);
        } else if(state.equals("offline")) {
            aStatus = netapp.util.Plex.offline(plex, cred);
        } else {
            // Any state other than online or offline yields a failing status with code 4, so the
            // error branch below reports it without touching the plex.
            aStatus = new ApiStatus("4", "Invalid state value," +
                                    " must be online or offline.");
        }

        if(aStatus.isSuccessful()) {
            success("Plex " + plex + " has been successfully made " + state +
                    ".");
        } else {
            error("Failed to put plex " + plex + " " + state + ": " +
                  aStatus.getMessage());
        }
    }

    public void destroyAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String plex;

        try {
            plex = netapp.util.Volume.stripSlash(getNonBlankParameter("plex"));
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }

        String forceDestroy = getParameter("force");

        // Only the exact value true forces the offline step. Its status is ignored, so destroy
        // still runs and reports its own result if going offline fails.
        if (forceDestroy != null && forceDestroy.equals("true")) {
            //Have to take the plex offline
            netapp.util.Plex.offline(plex, cred);
        }

        ApiStatus aStatus = netapp.util.Plex.destroy(plex, cred);

        if(aStatus.isSuccessful()) {
            success("Plex " + plex + " has been destroyed.");
        } else {
            error("Failed to destroy plex " + plex + ": " + aStatus.getMessage());
        }
    }
}

/*
 * Base servlet for the LUN map pages. It holds the LUN name and index, plus the form, parameter
 * and servlet names that AddGroups and GroupList share to pass state between each other. getInfo
 * reads the LUN name from the request and looks up its index; subclasses call it before their own
 * lookups. persist marks the breadcrumb, LUN name and groups-to-unmap parameters to be carried
 * forward.
 */
package netapp.fv.vdisk.maps;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.util.VDisk;

public class Map extends FilerViewRightPaneServlet {

    protected String _vdiskName;
    protected String _vdiskIndex;

    protected static final String FORM_LUN_MAP  = "lunMapForm";
    protected static final String PARAM_VDISK_NAME = "vdiskName";
    protected static final String PARAM_ADD = "Add";
    protected static final String PARAM_UPDATE = "Apply";
    protected static final String PARAM_UNMAP_PREFIX = "unmap-";
    protected static final String PARAM_MAP_PREFIX = "map-";
    protected static final String PARAM_GROUPS_TO_ADD = "groupsToAdd";
    protected static final String PARAM_GROUPS_TO_UNMAP = "groupsToUnmap";
    protected static final String ADD_GROUPS_SERVLET =
        "/servlets/netapp.fv.vdisk.maps.AddGroups";
    protected static final String GROUP_LIST_SERVLET =
        "/servlets/netapp.fv.vdisk.maps.GroupList";

    protected void persist(HttpServletRequest req) {
        persist(req, "breadcrumb");
        persist(req, PARAM_VDISK_NAME);
        persist(req, PARAM_GROUPS_TO_UNMAP);
    }

    protected void getInfo(HttpServletRequest req) throws IOException {
        try {
            _vdiskName = req.getParameter(PARAM_VDISK_NAME);
            // The name comes straight from the request and is passed to getVdiskIndex as it is. An
            // IOException is rethrown with a fixed message.
            _vdiskIndex = VDisk.getVdiskIndex(_vdiskName);
        } catch (IOException e) {
            throw new IOException("getting LUN information");
        }
    }
}

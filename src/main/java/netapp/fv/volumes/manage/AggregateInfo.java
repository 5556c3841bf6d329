/*
 * Supplies the aggregate-specific parts of a storage container properties page: loading the chosen
 * aggregate, the page script and the action buttons. getInfo must run first, because it fills the
 * inherited _storConts, _storCont and _hasMirroring fields that the buttons read. The script
 * defines showRaid and showAggrVols, and the RAID and Show Volumes buttons call these from their
 * onclick handlers.
 */
package netapp.fv.volumes.manage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.StorageContainer;
import netapp.servlets.html.InputTag;
import netapp.util.License;

public class AggregateInfo extends StorageContainerInfo {

    static final String FORM_NAME = "aggrInfoForm";
    static final String AGGR_RENAME = "netapp.fv.volumes.manage" +
        ".AggregateRename";
    static final String VOL_LIST = "netapp.fv.volumes.manage" +
        ".VolumeList";
    static final String AGGR_MODIFY = "netapp.fv.volumes.modify" +
        ".AggrModifyWizard";

    static final String PARAM_LIST_FILTER = "listFilter";
    static final String VOLUMES = " Volumes";

    public String getTitle() {
        return "Aggregate Properties";
    }

    void addOptions( DFMTableTag t ) {
        Aggregate aggr = ( Aggregate )super._storCont;
    }

    /**
     * Requires a non-blank storageContainer parameter and forces a refresh so the lookup sees
     * current aggregates before resolving the name. A blank parameter or an unknown name throws
     * IOException with the reason.
     */
    void getInfo( HttpServletRequest req ) throws IOException {
        String storContParam = req.getParameter( "storageContainer" );

        if ( FilerViewServlet.isNullOrBlank( storContParam ) ) {
            throw new IOException( "Missing parameter: storageContainer" );
        }

        // make sure the aggregate list is refreshed
        Aggregate.refresh( true );

        // Get the aggregate list.
        super._storConts = Aggregate.getAggregates();

        // Get the aggregate by name
        super._storCont = Aggregate.getAggregateByName( storContParam );
        // If this check fails, _storCont stays null while _storConts is already set, and the
        // exception reports the name as given.
        if ( super._storCont == null ) {
            throw new IOException( "Unknown aggregate: "+storContParam );
        }

        // Check licenses.
        super._hasMirroring = License.hasLocalSyncMirror();
    }

    String getEnlargeButtonLabel() { return "Add Disks"; }

    public String getFormName() { return FORM_NAME; }

    /**
     * showRaid points the named form at the RAIDDetails servlet and submits it, so the form's
     * fields go with the request. showAggrVols opens the volume list filtered by the aggregate
     * name plus " Volumes", e.g. aggr0 gives listFilter=aggr0 Volumes.
     */
    public String getStorageScript() {
        String nm = getFormName();
        return
            "function showRaid() {\n" +
            "  document."+nm+".action = '"+"/servlets/"+
                "netapp.fv.volumes.manage.RAIDDetails"+"';\n" +
            "  document."+nm+".submit();\n" +
            "};\n\n" +

            "function showAggrVols(name) {\n" +
            "  window.location.href = '"+VOL_LIST+"?"+PARAM_LIST_FILTER+
            "=' + name + '"+VOLUMES+"';\n" +
            "};\n";
    }

    public String getRenameName() { return AGGR_RENAME; }
    public String getModifyName() { return AGGR_MODIFY; }

    InputTag getShowVolumesButton( StorageContainer sc ) {
        // Returns null when the container is not pure, so callers must handle a missing button.
        if (!sc.isPure())
            return null;
        
        InputTag input = new InputTag( "button", "Show Volumes" );
        input.setValue( "Show Volumes" );
        // The filter name comes from the loaded aggregate in _storCont, not from the sc argument.
        input.setAttribute( "onclick", "javascript:showAggrVols('"+
                            super._storCont.getName()+"');" );

        return input;
    }

    InputTag getShowStorageButton( StorageContainer sc ) {
        InputTag input = new InputTag( "button", "Show RAID" );
        input.setValue( "Show RAID" );
        input.setAttribute( "onclick", "javascript:showRaid();" );

        return input;
    }
}

/*
 * Renders a form for adding a snapshot to a volume, and creates the snapshot when the form is
 * posted back with the add button. getBody handles each request in order: getInfo refreshes volume
 * data and loads the request's volume and name into instance fields; create runs only if the add
 * parameter is present; then the form is rebuilt from those same fields, so the user's choices
 * reappear after a submission. These fields are shared by every request to this servlet instance,
 * and getBody is synchronized so that one request's values are not mixed with another's.
 */
package netapp.fv.volumes.snapshots.manage;

import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.snapshots.SnapShot;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;

/**
  Servlet for creating a snapshot.
*/
public class CreateSnapShot extends FilerViewRightPaneServlet
{
    /**
     * Set by getInfo on each request and read by getVolumeRow when building the drop-down.
     */
    TreeSet _volumes;       //volumes available for snapshot insertion

    /**
     * Taken from the request by getInfo; when no volume is sent, the root volume name is used
     * instead.
     */
    String _volumeName; //currently selected volume
    String _snapShotName;

    public static final String LABEL_NAME = "Snapshot Name:";

    static final String PARAM_VOLUME_NAME = "volume-name";
    static final String PARAM_SNAPSHOT_NAME = "snapshot-name";
    static final String PARAM_ADD = "add";

    public String getTitle()
    {
        return "Add Snapshot";
    }

    //type of stuff we'll be sending out
    protected String contentType()
    {
        return "text/html; charset=UTF-8";
    }

    FormRow getVolumeRow()
    {
        FormRow row = new FormRow();
        row.setLabel("Volume:");

        row.setDescription("Select the volume for which the snapshot " +
                                     " will be added.  Only online volumes are " +
                                     "displayed.");
        row.setHelpURL("volumes/Snapshots/Add/Fileds/Volume.htm");

        SelectTag volume = new SelectTag(PARAM_VOLUME_NAME);
        // Offline volumes are skipped, so they never appear as choices. The option whose name
        // equals _volumeName is marked selected, which is the root volume on a first visit.
        Iterator i = _volumes.iterator();
        while ( i.hasNext() ) {
            StorageContainer cont = (Volume) i.next();
            if ( cont.isOnline() == false ) {
                continue;
            }
            boolean selected = false;
            if ( cont.getName().equals(_volumeName) ) {
                selected = true;
            }
            volume.addOption(cont.getName(),selected);
        }
        row.add(volume);
        return row;
    }

    FormRow getNameRow()
    {
        FormRow row = new FormRow();
        row.setLabel(LABEL_NAME); //see static for this label
        row.setDescription("Enter the name of the new snapshot to be added.");
        row.setHelpURL("volumes/Snapshots/Add/Fileds/Snapshot_Name.htm");

        InputTag text = new InputTag("text",PARAM_SNAPSHOT_NAME);
        // On a first visit the parameter is absent and the box stays empty; after a post it shows
        // the name just submitted.
        if ( _snapShotName != null ) {
            text.setValue(_snapShotName);
        }
        row.add(text);

        return row;
    }

    void addButton(Tag tag)
    {
        Tag center = new Tag("center");
        tag.add(center);

        InputTag submit = new InputTag("submit",PARAM_ADD);
        submit.setValue("Add");
        center.add(submit);
    }

    /**
     * Builds a SnapShot from the values getInfo stored and returns its create outcome, which
     * getBody passes to addResult. getInfo must run first so that both fields are set.
     */
    Result create()
    {
        SnapShot snap = new SnapShot();
        snap.setName(_snapShotName.trim()); //trim leading and trailing spaces
        snap.setVolume(_volumeName);
        return snap.create();
    }

    void getInfo(HttpServletRequest request)
        throws java.io.IOException
    {
        Volume.refresh(true);//get fresh volume info
        _volumes = Volume.getVolumes(); //offline volumes are filtered out when listed

        _volumeName = request.getParameter(PARAM_VOLUME_NAME);

        _snapShotName = request.getParameter(PARAM_SNAPSHOT_NAME);
        if ( _volumeName == null ) {
            //default
            _volumeName = Volume.getRootVolumeName();
        }
    }

    public synchronized BodyTag getBody(HttpServletRequest request,HttpServletResponse response)
    {
        BodyTag body = super.getBody(request,response);

        try {
            getInfo(request);
        } catch ( Exception e ) {
            body.add(FilerViewServlet.getErrorTag(e));
            return body;
        }

        // The submit button's name; its presence tells a posted form apart from a first visit,
        // which only displays the form.
        String action = request.getParameter("add");
        if ( action != null ) {
            //this must be an add
            addResult(body,create());
        }

        Tag formTag = new FormTag(getResource());
        body.add(formTag);

        FormTable table = new FormTable();
        formTag.add(table);

        table.add(getVolumeRow());
        table.add(getNameRow());

        //submit button
        addButton(formTag);
        return body;
    }
}

/*
 * Shows a form for renaming one snapshot on one volume, and performs the rename when the form is
 * posted back with the rename button. getInfo requires the old name and the volume from the
 * request, and getBody stops with an error when either is missing; the new name defaults to the
 * old one. Hidden fields carry the old name and volume into the next post. After a successful
 * rename, _oldName is replaced by the new name, so the description, the hidden fields and any
 * later submission all refer to the snapshot under its new name. getBody is synchronized because
 * these request values live in instance fields.
 */
package netapp.fv.volumes.snapshots.manage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.snapshots.SnapShot;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.UTF8;

public class RenameSnapShot extends FilerViewRightPaneServlet
{
    String _oldName;
    String _newName;
    String _volume;

    public static final String PARAM_RENAME = "rename";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_OLD_NAME = "snapshot-old";
    public static final String PARAM_NEW_NAME = "snapshot-new";

    public String getTitle()
    {
        return "Rename Snapshot";
    }

    FormRow getNameRow()
    {
        FormRow row = new FormRow();
        row.setLabel("Snapshot Name:");

        // Both names come from the request and are passed through UTF8.UnicodetoSGML before being
        // placed inside the bold markup of the description.
        row.setDescription(new StringBuffer().
                           append("Enter the new name for snapshot <b>").
                           append(UTF8.UnicodetoSGML(_oldName)).
                           append("</b>").
                           append(" on volume ").
                           append("<b>").
                           append(UTF8.UnicodetoSGML(_volume)).
                           append("</b>").toString());

        row.setHelpURL("volumes/Snapshots/Add/Fileds/Snapshot_Name.htm");

        InputTag text = new InputTag("text",PARAM_NEW_NAME);
        // Never null here, because getInfo substitutes the old name when no new name was sent, so
        // a first visit shows the current name ready for editing.
        text.setValue(_newName);
        row.add(text);

        return row;
    }

    void addButtons(Tag tag)
    {
        //the only button is rename
        TableTag table = new TableTag();
        table.setSpacing("5");
        Tag column = table.newRow().newColumn();
        InputTag submit = new InputTag("submit",PARAM_RENAME);
        submit.setValue("Rename");
        column.add(submit);


        tag.add(table);
    }

    Result rename(Credentials creds)
    {
        SnapShot snapshot = new SnapShot();
        snapshot.setName(_oldName);
        snapshot.setVolume(_volume);

        // The credentials are built from the request in getBody, and the new name is trimmed, so
        // "daily.2 " is sent as "daily.2".
        Result r = snapshot.rename(_newName.trim(),creds);
        // If the outcome cannot be determined, _oldName stays as it was and the form keeps
        // addressing the snapshot by its previous name.
        try {
            if ( r.isOk() ) {
                _oldName = _newName.trim(); //set the old name to the new name
            }
        } catch ( ResultUnknownException ruex ) {
            /*ignore*/
        }
        return r;
    }

    void getInfo(HttpServletRequest request)
        throws java.io.IOException
    {
        _oldName = request.getParameter(PARAM_OLD_NAME);
        _newName = request.getParameter(PARAM_NEW_NAME);

        _volume = request.getParameter(PARAM_VOLUME);

        // These two checks make getBody show only an error, with no form, when the page is opened
        // without the snapshot and volume to rename.
        if ( _oldName == null ) {
            throw new java.io.IOException("Missing parameter: old name");
        }
        if ( _volume == null ) {
            throw new java.io.IOException("Missing parameter: volume");
        }

        if ( _newName == null ) {
            //restore the old name
            _newName = _oldName;
        }
    }

    public synchronized BodyTag getBody(HttpServletRequest request,
                           HttpServletResponse response)
    {
        BodyTag body = super.getBody(request,response);

        try {
            getInfo(request); //collects input
        } catch ( IOException ioe ) {
            body.add(FilerViewServlet.getErrorTag(ioe));
            return body;
        }

        //see what we got
        String action = request.getParameter(PARAM_RENAME);

        // The rename runs before the form is built, so the form already reflects any updated
        // _oldName.
        if ( action != null ) {
            //rename it
            addResult(body,rename(new Credentials(request)));
        }

        Tag center = new Tag("center");
        body.add(center);

        Tag formTag = new FormTag(getResource());
        center.add(formTag);

        FormTable t = new FormTable();
        formTag.add(t);

        // The hidden fields added after this row carry the current name and volume into the next
        // post, because only the new name is editable.
        t.add(getNameRow());

        //plant hidden fields
        ((FormTag)formTag).addHidden(PARAM_OLD_NAME,_oldName);
        ((FormTag)formTag).addHidden(PARAM_VOLUME,_volume);

        addButtons(formTag);

        return body;
    }



}

package netapp.fv.volumes.snapshots.manage;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.snapshots.SnapShot;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HtmlTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.UTF8;

/**
  Provide a display of available snapshots, along with information
  about each (date, size (cumulative, delta).  Also provide a
  view drop-down box that allows the user to select which snapshots
  are displayed on the list, by volume and/or by string.

    Conventions for lists of items being acted upon:  The names of
    form fields encode the volume and name: volume-3,snapshot-name-3,
    for example, for the third volume and name elements.  If a deletion,
    for instance, includes the 3d, 5th, 7th, and 10th elements, those
    elements are named delete-item with values 3, 5, 7, and 10.
*/
public class SnapShotList extends FilerViewRightPaneServlet
{
    //data
    TreeSet _snapshots;
    //all the snapshots known to the filer

    String _viewVolume;
    /**
     * Holds one of the VIEW_* snapshot labels; viewOption compares it with each label to keep the
     * choice selected.
     */
    String _viewSnapShot;
    /**
     * Substring a snapshot name must contain when the view is not All Snapshots. After getInfo it
     * is never null, and when empty it matches every name.
     */
    String _viewSubstring;

    /**
     * The select-all control from getSelectAllTag is given this name to find the form.
     */
    static final String FORM_NAME = "snaplist";//the name of the form that holds the
                                               //snapshots to be deleted

    //various text labels
    static final String VIEW_ALL_VOLUMES = "All Volumes";
    static final String VIEW_ALL_SNAPSHOTS = "All Snapshots";
    static final String VIEW_HOURLY_SNAPSHOTS = "Hourly";
    static final String VIEW_NIGHTLY_SNAPSHOTS = "Nightly";
    static final String VIEW_WEEKLY_SNAPSHOTS = "Weekly";
    static final String VIEW_STRING_SNAPSHOTS = "with string ...";

    static final String PARAM_VIEW = "view";
    static final String PARAM_VIEW_VOLUME = "volume";
    static final String PARAM_VIEW_SNAPSHOT = "snapshot";
    static final String PARAM_VIEW_SUBSTRING = "search-string";
    static final String PARAM_DELETE = "delete";
    static final String PARAM_DELETE_ITEM = "delete-item";

    //some constants for the form
    static final String PARAM_VOLUME_PREFIX = "volume-";
    /**
     * Hidden fields volume-k and snapshot-name-k pair with the delete-item checkbox whose value is
     * k.
     */
    static final String PARAM_NAME_PREFIX = "snapshot-name-";

    //return the title
    public String getTitle()
    {
        return "Manage Snapshots";
    }

    //form library
    AnchorTag snapshotAddLink()
    {
        AnchorTag a = new AnchorTag();
        a.setHref("/servlets/netapp.fv.volumes.snapshots.manage.CreateSnapShot");
        a.add("[Add Snapshot]");
        return a;
    }

    void addTopLinks(Tag tag)
    {
        //jump to another page to add snapshots.
        Tag center = new Tag("center");

        TableTag table = new TableTag();
        table.setWidth("100%");
        tag.add(table);

        TableRowTag row = table.newRow();

        TableColumnTag column = row.newColumn();
        column.setAlign("center");
        column.setWidth("33%");
        column.setBGColor("#CECFD6");
        column.add(snapshotAddLink());

        column = row.newColumn();
        column.setWidth("33%");
        column.add("&nbsp;");

        column = row.newColumn();
        column.setWidth("33%");
        column.add("&nbsp;");
    }

    /**
     * The option matching the current view is marked selected, so the choice survives the round
     * trip. getInfo must have set _viewSnapShot first.
     */
    OptionTag viewOption(String option)
    {
        boolean match = _viewSnapShot.equals(option);
        OptionTag ret = new OptionTag(option,match);
        ret.add(option);
        return ret;
    }

    void addViewSelect(HttpServletRequest request,
                       Tag tag)
    {
        //drop-down boxes that permit the selection
        //of snapshots by volume or name.

        TableTag table = new TableTag();

        TableRowTag tr = table.newRow();
        TableColumnTag td = tr.newColumn();
        td.setAlign("right");
        td.add("View Volume ");

        Tag td1 = tr.newColumn();
        SelectTag select = new SelectTag(PARAM_VIEW_VOLUME);
        select.addOption(VIEW_ALL_VOLUMES); //all volumes as an option;
        // A failure while listing volumes is only printed to the console. The drop-down keeps All
        // Volumes and any volumes added before the failure.
        try {
            Iterator i = Volume.getVolumes().iterator(); //get known volumes
            while ( i.hasNext() ) {
                Volume v = (Volume) i.next();
                if ( v.isOnline() == false ) {
                    continue;
                }
                select.addOption(v.getName(),
                                 v.getName().equals(_viewVolume) );
            }
        } catch ( Exception e ) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
        td1.add(select);

        tr = table.newRow();
        td = tr.newColumn();
        td.setAlign("right");
        td.add("View Snapshots ");

        td1 = tr.newColumn();

        select = new SelectTag(PARAM_VIEW_SNAPSHOT);

        select.add(viewOption(VIEW_ALL_SNAPSHOTS));
        select.add(viewOption(VIEW_HOURLY_SNAPSHOTS));
        select.add(viewOption(VIEW_NIGHTLY_SNAPSHOTS));
        select.add(viewOption(VIEW_WEEKLY_SNAPSHOTS));
        select.add(viewOption(VIEW_STRING_SNAPSHOTS));

        td1.add(select);

        InputTag text = new InputTag("text",PARAM_VIEW_SUBSTRING);
        text.setSize(10);
        {
            String sval = request.getParameter(PARAM_VIEW_SUBSTRING);
            if ( sval != null ) {
                text.setValue(sval,true);
            }
        }

        tr.newColumn().add(text);

        InputTag input = new InputTag("submit",PARAM_VIEW);
        input.setValue("View");
        tr.newColumn().add(input);

        Tag font = new Tag("font");
        font.setAttribute("size","-1");

        Tag center = new Tag("center");
        center.add(table);
        font.add(center);
        tag.add(font);
    }

    AnchorTag configureLink(String sVolume)
    {
        String url = "/servlets/netapp.fv.volumes.snapshots.configure.Configure";

        AnchorTag a = new AnchorTag();
        url += "?volume="+sVolume;
        a.setHref(url);

        a.add(sVolume);
        return a;
    }

    /**
     * Relative href, so it resolves against this page's URL. Both parameters are URL-encoded and
     * the link text is SGML-escaped, because snapshot names are user-entered text.
     */
    AnchorTag renameLink(SnapShot ss)
    {
        AnchorTag a = new AnchorTag();
        String url = "netapp.fv.volumes.snapshots.manage.RenameSnapShot";
        url +="?"+RenameSnapShot.PARAM_OLD_NAME+"="+
            URLEncoder.encode(ss.getName()) +
            "&"+ RenameSnapShot.PARAM_VOLUME +"="+
            URLEncoder.encode(ss.getVolume());
        a.setHref(url);

        a.add(UTF8.UnicodetoSGML(ss.getName()));
        return a;
    }

    /**
     * The volume filter applies unless All Volumes is chosen. The name filter is a case-sensitive
     * substring test, skipped for All Snapshots; an empty substring passes every name because
     * indexOf returns 0.
     */
    boolean isOnList(SnapShot ss)
    {
        //should this snapshot be listed on the screen?
        if ( _viewVolume.equals(VIEW_ALL_VOLUMES) == false ) {
            if ( ss.getVolume().equals(_viewVolume) == false ) {
                return false;
            }
        }
        if ( _viewSnapShot.equals(VIEW_ALL_SNAPSHOTS) == false ) {
            if ( ss.getName().indexOf(_viewSubstring) == -1 ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Divides by 1024 per step up to TB, then limits fraction digits by magnitude so the figure
     * stays short. For example, 150000 KB is 146.48 MB and prints as 146.5&nbsp;MB; 1536 KB prints
     * as 1.5&nbsp;MB.
     */
    String units(long v)
    {
        //convert a KB value to larger units and add &nbsp;
        //the number of digits shown shrinks as the value grows
        double x = v;
        String unit = "KB";

        if ( x >= 1024 ) {
            x /= 1024;
            unit = "MB";
        }
        if ( x >= 1024 ) {
            x /= 1024;
            unit = "GB";
        }
        if ( x >= 1024 ) {
            x /= 1024;
            unit = "TB";
        }
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        if ( x >= 1000 ) {
            df.setMaximumFractionDigits(0);
            df.setMaximumIntegerDigits(4);
        }
        else if ( x >= 100 ) {
            df.setMaximumFractionDigits(1);
            df.setMaximumIntegerDigits(3);
        }
        else if ( x >= 10 ) {
            df.setMaximumFractionDigits(2);
            df.setMaximumIntegerDigits(2);
        }
        else {
            df.setMaximumFractionDigits(3);
            df.setMaximumIntegerDigits(1);
        }

        return df.format(x)+"&nbsp;"+unit;
    }

    /**
     * k counts only the listed rows, in TreeSet order. It must advance exactly as in
     * addNamesToForm, so that checkbox value k matches the hidden fields with suffix k.
     */
    void addSnapShotRows(DFMTableTag list)
    {
        int k = 1;
        Iterator i = _snapshots.iterator();
        while ( i.hasNext() ) {
            SnapShot ss = (SnapShot) i.next();
            if ( isOnList(ss) == false ) {
                continue;
            }

            TableRowTag tr = list.tr();
            tr.setBGColor("#ddffdd");
            TableColumnTag tc = tr.newColumn();
            tc.setAlign("center");

            InputTag input = new InputTag("checkbox",PARAM_DELETE_ITEM);
            input.setValue(Integer.toString(k));
            tc.add(input);

            //the volume is a configuration link
            tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(configureLink(ss.getVolume()));

            //the name is a change link
            tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(renameLink(ss)); //the rename link handles taking us to the correct place

            tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(ss.getDate(true));

            //total
            tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(units(ss.getTotal()));

            //cumulative
            tc = tr.newColumn();
            tc.setAlign("center");
            tc.add(units(ss.getCumulative()));

            tc = tr.newColumn();
            tc.setAlign("center");
            String dep = ss.getDependency();

            // A busy snapshot gets Busy appended, after a separator when a dependency is already
            // shown. With neither, the status reads normal.
            if ( ss.getIsBusy() ) {
                if ( dep != null && dep.length() != 0 ) {
                    dep += "&nbsp;-&nbsp;";
                }
                dep += "Busy";
            }
            if ( dep == null || dep.length() == 0 ) {
                dep = "normal";
            }
            tc.add(dep);
            k++;
        }
    }

    void addSnapShotList(Tag tag)
    {
        DFMTableTag list = new DFMTableTag();
        list.setWidth("100%");
        DFMTableRowTag tr = list.trHeader();

        tr.th().add("&nbsp;");
        tr.th().add("Volume");
        tr.th().add("Name");
        tr.th().add("Date");
        tr.th().add("Used");
        tr.th().add("Total");
        tr.th().add("Status");

        //list all the snapshots that will be viewed
        addSnapShotRows(list);

        tag.add(list);
    }

    void addButtons(Tag tag)
    {
        //the following buttons are supported
        //  delete
        //  refresh

        TableTag table = new TableTag();
        table.setWidth("100%");
        table.setCellpadding("5");
        tag.add(table);

        TableRowTag tr = table.newRow();
        Tag td = tr.newColumn();
        td.add(FilerViewServlet.getSelectAllTag(FORM_NAME));

        TableColumnTag tc = tr.newColumn();
        tc.setAlign("right");

        InputTag button = new InputTag("submit",PARAM_DELETE);
        button.setValue("Delete");
        button.setConfirm("Delete Snapshots?");
        tc.add(button);

        tag.add("<p>\n");

        //throw on a refresh button
        button = new InputTag("submit","refresh");
        // Refresh submits without the view parameter, so getInfo fetches fresh volume and snapshot
        // lists.
        button.setValue("Refresh");
        tag.add(button);
    }

    /**
     * Writes hidden volume and name fields for each listed snapshot. deleteEntries then maps
     * checked values back to the snapshots on the page the user saw, not to a new listing.
     */
    void addNamesToForm(FormTag form)
    {
        //we track elements that are being displayed by their sequential order
        //in the list
        int k = 1;
        Iterator i = _snapshots.iterator();
        form.add("\n<!-- enumeration of snapshot info -->\n");
        while ( i.hasNext() ) {
            SnapShot ss = (SnapShot) i.next();
            if ( isOnList(ss) == false ) {
                continue;
            }
            form.addHidden(PARAM_VOLUME_PREFIX+k,ss.getVolume(),true);
            form.add("\n");
            form.addHidden(PARAM_NAME_PREFIX+k,ss.getName(),true);
            form.add("\n");
            k++;
        }
    }

    //action processing

    Result deleteEntries(HttpServletRequest request)
    {
        //delete each selected snapshot
        // using parameters from the page; namely, volume name
        // and snapshot name, which correspond to mapping the
        // order provided relative to the snapshots enumerated above.
        //the volume name is PARAM_VOLUME_PREFIX + i
        //the snapshot name is PARAM_NAME_PREFIX + i
        Result retv = new Result();
        // Starts as success. Any failed or unknown sub-result turns it to failed, but every
        // selected deletion is still attempted.
        retv.setOk();

        //at least one must be selected
        String[] choices = request.getParameterValues(PARAM_DELETE_ITEM);
        // If no checkbox is ticked, nothing is deleted and a failure is reported.
        if ( choices == null || choices.length == 0 ) {
            retv.setFailed();
            retv.append("No entries selected.");
            return retv;
        }

        //look up volume and name of each selected item
        int i = 0;
        for ( ; i < choices.length; i++ ) {
            String seq = choices[i];

            String sVolume =request.getParameter(PARAM_VOLUME_PREFIX+seq);
            String sName = request.getParameter(PARAM_NAME_PREFIX+seq);

            SnapShot ss = new SnapShot();
            ss.setVolume(sVolume);
            ss.setName(sName);

            Result subResult = ss.delete();

            // The output of each deletion is collected so that all messages are shown together.
            retv.append(subResult.getOutput());
            try {
                if ( subResult.isOk() == false ) {
                    retv.setFailed();
                }
            } catch ( ResultUnknownException e ) {
                retv.setFailed();
            }
        }
        return retv;
    }

    //body calls

    void getInfo(HttpServletRequest request)
        throws java.io.IOException
    {
        // Pressing View sends the view parameter, and the cached volume and snapshot lists are
        // reused. Any other request, including a delete, fetches fresh lists.
        boolean fresh = true;   //refresh unless only the view changed
        String val = request.getParameter(PARAM_VIEW);
        if ( FilerViewServlet.isNullOrBlank(val) == false ) {
            fresh = false; //old values
        }

        Volume.refresh(fresh);
        SnapShot.refresh(fresh);

        _snapshots = SnapShot.getSnapShots();

        _viewVolume = request.getParameter(PARAM_VIEW_VOLUME);
        if ( FilerViewServlet.isNullOrBlank(_viewVolume) ) {
            _viewVolume = VIEW_ALL_VOLUMES;
        }

        _viewSnapShot = request.getParameter(PARAM_VIEW_SNAPSHOT);
        if ( FilerViewServlet.isNullOrBlank(_viewSnapShot) ) {
            _viewSnapShot = VIEW_ALL_SNAPSHOTS;
        }
        // The fixed views map to the substrings hourly, nightly and weekly; only "with string ..."
        // reads the text box.
        if ( _viewSnapShot.equals(VIEW_HOURLY_SNAPSHOTS) ) {
            _viewSubstring = "hourly";
        } else if ( _viewSnapShot.equals(VIEW_NIGHTLY_SNAPSHOTS) ) {
            _viewSubstring = "nightly";
        } else if ( _viewSnapShot.equals(VIEW_WEEKLY_SNAPSHOTS) ) {
            _viewSubstring = "weekly";
        } else if ( _viewSnapShot.equals(VIEW_STRING_SNAPSHOTS) ) {
            _viewSubstring = request.getParameter(PARAM_VIEW_SUBSTRING);
        }

        // A blank value becomes empty here, so the trim below never sees null.
        if ( FilerViewServlet.isNullOrBlank(_viewSubstring) ) {
            _viewSubstring = ""; //no substring ==> everything goes for the match
        }
        _viewSubstring = _viewSubstring.trim(); //take off leading and trailing spaces
    }

    public ScriptTag getScript(HttpServletRequest request,
                               HttpServletResponse response)
    {
        // Client-side helper that ticks or clears checkboxes. With a null prefix, every checkbox
        // in the form is affected.
        ScriptTag script = super.getScript(request,response);
        //checks or unchecks the checkboxes of a form
        script.add("function setChecked(theform,checked,prefix) {\n" +
                   "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
                   "    // if this element is a checkbox, and it begins\n" +
                   "    // with prefix (if prefix is given), set it to checked\n" +
                   "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
                   "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
                   "      theform.elements[i].checked = checked;\n" +
                   "    }\n"+
                   "  }\n"+
                   "}\n");
        return script;
    }

    //what should be on the page?
    public synchronized BodyTag getBody(HttpServletRequest request,
                                        HttpServletResponse response)
    {
        BodyTag body = super.getBody(request,response);//boilerplate

        Result r = null;

        // Deletion runs before getInfo so that the listing which follows is refreshed without the
        // removed snapshots. Its result is shown only if getInfo succeeds.
        String action = request.getParameter(PARAM_DELETE);
        if ( FilerViewServlet.isNullOrBlank(action) == false ) {
            r = deleteEntries(request);
        }

        try {
            getInfo(request); //collects some parameter info
        }
        catch (Exception e ) {
            body.add(FilerViewServlet.getErrorTag(e));
            return body;
        }

        if ( r != null ) {
            addResult(body,r); //result template for deletion action
        }
        //now, we'll make the form we're working with.

        Tag formTag = new FormTag(getResource());
        ((FormTag)formTag).setName(FORM_NAME);
        body.add(formTag);

        addTopLinks(formTag); //links to the basic pages for both
        //snapshot operations and others
        formTag.add("<p>\n");

        addViewSelect(request,formTag);
        formTag.add("<p>\n");

        // The hidden fields and the table rows both come from the same filtered list built by
        // getInfo in this request, so their numbering agrees.
        addNamesToForm((FormTag)formTag); //adds snapshot name and volume info to forms
        Tag center = new Tag("center");
        formTag.add(center);

        addSnapShotList(center);    //adds snapshots in center
        addButtons(center);
        return body;
    }

    public void service(HttpServletRequest request,
                        HttpServletResponse response)
        throws ServletException,
               java.io.IOException
    {
        // The whole page is built in memory and then written out. Usage is recorded only after the
        // output has been printed.
        response.setContentType(contentType());
        HtmlTag body = new HtmlTag();
        Tag  head = getHead(request,response);
        body.add(head);

        body.add(getBody(request,response));
        body.print(response.getOutputStream());
        recordUsage();
    }

}

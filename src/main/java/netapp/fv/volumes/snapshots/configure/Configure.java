package netapp.fv.volumes.snapshots.configure;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.snapshots.SnapShot;
import netapp.fv.volumes.snapshots.SnapShotSchedule;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ZapiNotFoundException;

/**
  * This class represents the <tt>volumes/Snapshots/Configure</tt> FilerView page.
  */
public class Configure extends FilerViewRightPaneServlet {
    // parameters needed to preserve state
    TreeSet            _volumes;
    /**
     * The reserve and the three counts are kept as the raw submitted strings, so an invalid entry
     * is shown back in the form exactly as typed.
     */
    String             _volumeName;
    Volume             _theVolume;
    String             _reserve;
    String             _weekly,_daily,_hourly;
    SnapShotSchedule   _schedule = new SnapShotSchedule();

    /**
     * Reset on every request in getInfo. It is set in apply only when the default hourly schedule
     * is filled in.
     */
    boolean            _defaultProvided;

    boolean            _scheduledSnapshots,_snapdirVisible;

    public static final String  PARAM_VOLUME = "volume";
    static final String  PARAM_RESERVE = "reserve";
    static final String  PARAM_WEEKLY  = "weekly";
    static final String  PARAM_DAILY   = "daily";
    static final String  PARAM_HOURLY  = "hourly";
    static final String  PARAM_APPLY   = "apply";
    static final String  PARAM_SCHEDULE = "schedule";
    static final String  PARAM_SCHEDULED_SNAPSHOTS = "scheduled-snapshots";
    static final String  PARAM_SNAPDIR  = "snapshot-dir";

    static final String  FORM_NAME = "snapshotForm";
    static final String  JS_NAME   = "volumeChange";

    public String getTitle() { return "Configure Snapshots"; }

    /**
      * <b>Volume</b>: drop down set of volume names.
      */
    FormRow getVolumeRow() {
        FormRow row = new FormRow();
        row.setLabel("Volume:");
        row.setDescription("Select the volume for which snapshots will "+
                           " be configured.  Only online volumes are "+
                           "displayed.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Volume.htm");

        SelectTag select = new SelectTag(PARAM_VOLUME);
        row.add(select);

        Iterator loopy = _volumes.iterator();
        while ( loopy.hasNext() ) {
            Volume vol = (Volume)loopy.next();
            // Only online volumes are offered. If _volumeName names an offline volume, no option
            // is marked selected.
            if ( !vol.isOnline() ) { continue; } // skip volumes that are not online
            String name = vol.getName();
            select.addOption(name,name.equals(_volumeName));
        }

        // Upon a change of volume name,
        // submit the snapshot form so the form displays current values.
        select.setAttribute("onchange","javascript:volumeChange();");

        return row;
    }

    /**
      * <b>Snapshot Reserve</b>: space in volume reserved for snapshots.<br>
      * Displayed as a percent.
      */
    FormRow getReserveRow() {
        FormRow row = new FormRow();
        row.setLabel("Snapshot Reserve:");
        row.setDescription("Enter the size of volume's snapshot reserve, a "+
                           "percentage between 0 and 100.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Snapshot_Reserve.htm");

        InputTag reserve = new InputTag("text",PARAM_RESERVE);
        reserve.setSize(3);
        reserve.setValue(_reserve);
        row.add(reserve);
        row.add("%");
        return row;
    }

    /**
      * <b>Scheduled Snapshots</b>: enable or disable snapshots.
      */
    FormRow getScheduledRow() {
        FormRow row = new FormRow();
        row.setLabel("Scheduled Snapshots:");
        row.setDescription("Select to enable scheduled snapshots.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Scheduled_Snapshots.htm");

        SimpleInputTag sched = new InputTag("checkbox",PARAM_SCHEDULED_SNAPSHOTS);
        sched.setChecked(_scheduledSnapshots);
        row.add(sched);
        row.add("Scheduled");

        return row;
    }

    /**
      * <b>Snapshot Directory Visible</b>: option to enable or disable the visibility of the .snapshot directory.
      */
    FormRow getSnapdirRow() {
        FormRow row = new FormRow();
        row.setLabel("Snapshot Directory Visible:");
        row.setDescription("Select to make the <i>.snapshot</i> directory visible.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Snapshot_Directory_Visible.htm");

        SimpleInputTag snapdir = new InputTag("checkbox",PARAM_SNAPDIR);
        snapdir.setChecked(_snapdirVisible);
        row.add(snapdir);
        row.add("Directory");

        return row;
    }

    /**
      * <b>Number of Scheduled Snapshots to Keep</b>: text fields for the
      * weekly, nightly and hourly snapshot counts.
      */
    FormRow getCountRow() {
        FormRow row = new FormRow();

        row.setLabel("Number of Scheduled Snapshots to Keep:");
        row.setDescription("Enter the number of scheduled weekly, nightly, and hourly "+
                           "snapshots to keep.  These snapshots are created only if "+
                           "<b>Scheduled Snapshots</b> is selected.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Num_Sched_Snapshots_to_Keep.htm");

        // WEEKLY
        InputTag weeklyTag = new InputTag("text",PARAM_WEEKLY);
        weeklyTag.setSize(3);
        weeklyTag.setValue(_weekly);
        row.add(weeklyTag);
        row.add("&nbsp;");
        row.add("Weekly");
        row.add("<br>\n");

        // DAILY
        InputTag dailyTag = new InputTag("text",PARAM_DAILY);
        dailyTag.setSize(3);
        dailyTag.setValue(_daily);
        row.add(dailyTag);
        row.add("&nbsp;");
        row.add("Nightly");
        row.add("<br>\n");

        // HOURLY
        InputTag hourlyTag = new InputTag("text",PARAM_HOURLY);
        hourlyTag.setSize(3);
        hourlyTag.setValue(_hourly);
        row.add(hourlyTag);
        row.add("&nbsp;");
        row.add("Hourly");
        row.add("<br>\n");

        return row;
    }

    /**
      * <b>Hourly Snapshot Schedule</b>: the set of hours in which hourly snapshots
      * are to be taken.  Shown as an AM and a PM clock spanning both columns
      * of the given table, followed by a select-all control.
      */
    void addScheduleRow(TableTag calendar) {
        FormRow row = new FormRow();
        calendar.add(row);
        row.setLabel("Hourly Snapshot Schedule:");
        row.setDescription("Select the times at which hourly snapshots will occur.");
        row.setHelpURL("volumes/Snapshots/Configure/Fields/Hourly_Snapshot_Schedule.htm");

        TableColumnTag col = calendar.newRow().newColumn();
        col.setAlign("center");
        col.setColSpan(2);

        TableTag hours = new TableTag();
        col.add(hours);
        TableRowTag hrrow = hours.newRow();
        Tag         hrcol = hrrow.newColumn();

        // Each clock gets a 12-entry copy of the schedule, AM hours 0 to 11 and PM hours 12 to 23.
        boolean[] list = _schedule.getHourlyAMSchedule();
        hrcol.add(new SnapClock(SnapClock.AM, list));

        hrcol = hrrow.newColumn();
        list = _schedule.getHourlyPMSchedule();
        hrcol.add(new SnapClock(SnapClock.PM, list));

        col = calendar.newRow().newColumn();
        col.setAlign("left");
        col.setColSpan(2);
        col.add(FilerViewServlet.getSelectAllTag(FORM_NAME, SnapClock.PARAM_CLOCK));

        calendar.add(FormTable.tinyline());
    }

    /**
      * Adds the Apply button to the form.
      */
    void addButtons(Tag form) {
        Tag button = new Tag("center");
        form.add(button);

        InputTag apply = new InputTag("submit",PARAM_APPLY);
        apply.setValue("Apply");
        button.add(apply);
    }

    /**
      * Adds the form to the body of the page.
      */
    void addTableForm(Tag form) {
        form.add("\n");

        FormTable calendar = new FormTable();
        calendar.setWidth("100%");

        calendar.add(getVolumeRow());    /* Volume Name  */
        calendar.add(getReserveRow());   /* Snap Reserve */
        calendar.add(getSnapdirRow());
        calendar.add(getScheduledRow());

        calendar.add(getCountRow());
        addScheduleRow(calendar);

        form.add(calendar);
    }

    /**
      * Applies all of the configured snapshot values:
      * snapshot reserve, schedule, directory visibility
      * and the scheduled snapshots option.
      * <p>
      * Does some sanity checking between schedule/number
      * of hourly snapshots and adds status messages to the result
      * block.
      *
      * @param creds   user's credentials
      */
    Result apply(Credentials creds) throws IOException {
        Result result = new Result();
        int    reserve;

        // begin assuming success
        result.setOk();

        // check reserve
        try {
            reserve = Integer.parseInt(_reserve);
            if ( reserve < 0 || reserve > 100 ) {
                throw new NumberFormatException();
            }
        } catch ( NumberFormatException e ) {
            result.setFailed();
            result.append("\n");
            result.append("Snapshot Reserve: must be a number between 0 and 100");
            result.append("\n");
            return result;
        }

        // check weekly
        try {
            _schedule.setWeeklyCount(_weekly);
        } catch ( NumberFormatException e ) {
            result.setFailed();
            result.append("\n");
            result.append(e.getMessage());
            result.append("\n");
            return result;
        }

        // check daily
        try {
            _schedule.setDailyCount(_daily);
        } catch ( NumberFormatException e ) {
            result.setFailed();
            result.append("\n");
            result.append(e.getMessage());
            result.append("\n");
            return result;
        }

        // check hourly
        try {
            _schedule.setHourlyCount(_hourly);
        } catch ( NumberFormatException e ) {
            result.setFailed();
            result.append("\n");
            result.append(e.getMessage());
            result.append("\n");
            return result;
        }

        // Hours selected with a zero hourly count is rejected rather than saved.
        if ( _schedule.hasHourlySetting() && _schedule.getHourlyCount() == 0 ) {
            result.setFailed();
            result.append("\n");
            result.append("An Hourly Snapshot Schedule is selected,\n"+
                          "but the number of hourly snapshots to keep\n"+
                          "is zero.\n\n"+
                          "Choose a non-zero snapshot count or\n"+
                          "un-select the snapshot schedule.");
            result.append("\n");
            return result;
        }

        // The reverse case is accepted instead. A non-zero hourly count with no hours selected
        // gets the default hours 8,12,16,20, and the result stays OK with an added note.
        if ( !_schedule.hasHourlySetting() && _schedule.getHourlyCount() != 0 ) {
            _schedule.setDefaultHourlySchedule();
            _defaultProvided = true;
            result.append("\n");
            result.append("A default hourly schedule has been provided,\n"+
                          "because hourly snapshots were requested.");
            result.append("\n");
        }

        // This is only a warning and the result stays OK. The counts are still saved while
        // scheduled snapshots are off.
        if ( !_scheduledSnapshots &&
             (_schedule.getHourlyCount() != 0 ||
             _schedule.getDailyCount() != 0 ||
             _schedule.getWeeklyCount() != 0) ) {
            result.append("\n");
            result.append("Scheduled Snapshots will not be created.\n"+
                          "The schedule values will be kept for\n"+
                          "future use.");
            result.append("\n");
        }

        // Reached only after every check passed. Each outcome is merged into the same result, so
        // an earlier failure does not stop the later updates.
        result.merge(SnapShot.updateSnapshotReserve(_volumeName,  reserve,     creds));
        result.merge(SnapShot.updateSnapshotSchedule(_volumeName, _schedule,   creds));
        result.merge(_theVolume.setSnapshotDirOption(_snapdirVisible));
        result.merge(_theVolume.setScheduledSnapshotsOption(_scheduledSnapshots));

        return result;
    }

    /**
      * Retrieves information to be displayed: the volumes, the selected
      * volume's options, snapshot reserve and snapshot schedule.
      * Submitted form values take precedence when applying.
      */
    void getInfo(HttpServletRequest request) throws IOException, ZapiNotFoundException {
        String newschedule;
        boolean isApply;

        _defaultProvided = false;

        // Apply is detected by the submit button's parameter, which is present only when the Apply
        // button itself was pressed.
        isApply = !FilerViewServlet.isNullOrBlank(request.getParameter(PARAM_APPLY));

        Volume.refresh(true);
        _volumes = Volume.getVolumes();

        _volumeName = request.getParameter(PARAM_VOLUME);
        // With no volume parameter, the root volume is shown.
        if ( _volumeName == null ) {
            _volumeName = Volume.getRootVolumeName();
        }
        _theVolume = Volume.getVolumeByName(_volumeName);
        if ( _theVolume == null ) {
            // getBody shows this error and stops before building the form.
            throw new IOException("Could not retrieve information for volume '"+_volumeName+"'");
        }
        _scheduledSnapshots = !FilerViewServlet.isNullOrBlank(request.getParameter(PARAM_SCHEDULED_SNAPSHOTS));
        _snapdirVisible     = !FilerViewServlet.isNullOrBlank(request.getParameter(PARAM_SNAPDIR));

        // Browsers omit unchecked checkboxes, so a missing parameter means off. Checkbox state is
        // therefore taken from the request only on an apply that also carried the reserve field.
        // Otherwise it comes from the volume.
        if ( !isApply || request.getParameter(PARAM_RESERVE) == null ) {
            _snapdirVisible = _theVolume.hasSnapshotDir();
            _scheduledSnapshots = _theVolume.hasScheduledSnapshots();
        }

        _reserve = request.getParameter(PARAM_RESERVE);
        // if not from apply, or no param provided...
        if ( !isApply || _reserve == null ) {
            _reserve = Integer.toString(SnapShot.getSnapshotReserve(_volumeName));
        }

        // Snapshot Schedule
        // based on the CHECKED values of the snapclocks...
        newschedule = request.getParameter(SnapClock.PARAM_CLOCK);
        // All clock checkboxes share one name. When none is checked the parameter is absent, and
        // "" clears every hour.
        if ( isApply ) {
            if ( newschedule == null ) {newschedule = "";} // clear the schedule

            // otherwise, read the clocks and form the schedule string
            if ( !_defaultProvided ) {
                _schedule.setHourlySchedule(newschedule);
            }
        } else {
            // else, snapshot schedule from the volume
            _schedule = SnapShot.getSnapshotSchedule(_volumeName);
        }

        // counts - afterwards, default to volume values
        _weekly = request.getParameter(PARAM_WEEKLY);
        _daily  = request.getParameter(PARAM_DAILY);
        _hourly = request.getParameter(PARAM_HOURLY);
        // Count fields are ignored unless applying, so a volume change shows the new volume's
        // counts rather than the previous volume's entries.
        if ( !isApply ) {
            _weekly = null; _daily = null; _hourly = null;
        }
        if ( _weekly == null ) { _weekly = Integer.toString(_schedule.getWeeklyCount()); }
        if ( _daily == null )  { _daily  = Integer.toString(_schedule.getDailyCount()); }
        if ( _hourly == null ) { _hourly = Integer.toString(_schedule.getHourlyCount()); }

        // if not apply and zero hourly, clear schedule
        if ( !isApply && _hourly.equals("0") ) { _schedule.clearHourlySchedule(); }
    }

    /**
      * Adds the following scripts to the base resource script:
      * <ul>
      * <li>volumeChange - invoked when the volume name changes
      * <li>setChecked - sets the form checkboxes, optionally only those with a name prefix, on or off
      * </ul>
      */
    public ScriptTag getScript(HttpServletRequest request,
                               HttpServletResponse response) {
        ScriptTag script = super.getScript(request, response);

        String baseurl = getURL()+"?"+PARAM_VOLUME+"=";

        script.add("function volumeChange() {\n"+
                   "   document."+FORM_NAME+".submit();\n"+
                   "}\n");

        // A checkbox matches when its name begins with prefix. A null prefix matches every
        // checkbox in the form, including the Scheduled and Directory boxes.
        script.add("function setChecked(theform,checked,prefix) {\n"+
                   "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n"+
                   "    // if this element is a checkbox, and it begins\n"+
                   "    // with prefix (if prefix is given), set it to checked\n"+
                   "    if ( (theform.elements[i].type == \"checkbox\") &&\n"+
                   "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n"+
                   "      theform.elements[i].checked = checked;\n"+
                   "    }\n"+
                   "  }\n"+
                   "}\n");

        return script;
    }

    /**
      * Creates the page's body.  Displays apply results and
      * the form to change/view values.
      */
    public BodyTag getBody(HttpServletRequest request,
                           HttpServletResponse response) {
        BodyTag body = super.getBody(request, response);

        try {
            // An IOException ends the page with only an error. ZapiNotFoundException shows its
            // message and the form is still built from whatever getInfo had set.
            getInfo(request);
        } catch ( IOException e ) {
            body.add(FilerViewServlet.getErrorTag(e));
            return body;
        } catch ( ZapiNotFoundException e ) {
            // not fatal: show the message and still display the form
            body.add(e.getMessage());
        }

        // handle the form
        if ( request.getParameter(PARAM_APPLY) != null ) {
            Result result;

            try {
                 result = apply( new Credentials(request) );
            } catch ( IOException e ) {
                body.add(FilerViewServlet.getErrorTag(e));
                return body;
            }

            FilerViewRightPaneServlet.addResult(body,result);
        }

        FormTag form = new FormTag(getResource());
        form.setName(FORM_NAME);
        body.add(form);

        addTableForm(form);
        addButtons(form);

        return body;
    }
}

/*
 * Applies a snapshot schedule to a volume and replies with an error code. readBody reads the
 * volume path, the week, day and hour values, a list of hours, a day-of-week value, a time of day
 * and a snapshot path. It sets error code 9 when the path fails to parse, the day-of-week is
 * nonzero, or the snapshot path is nonempty. execute calls SnapCmd.sched only when no error was
 * flagged, and always writes the header and error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

class NdmpdMessageSnapSetScheduleReply extends SnapCmdExtMsg {

    private int errcode;
    private String volname;
    private String pathname;
    private String snappath;
    private short week;
    private short day;
    private short hour;
    private short time_of_day;
    private int hourLength;
    private int hourlist[];
    private int day_of_week;

    protected NdmpdMessageSnapSetScheduleReply(int sequence,
					   NdmpdInput input, NdmpdOutput output) {
	super(sequence);
	errcode = 0;
        method = 0x2050010B;
        name = "NDMP_SNAP_SET_SCHEDULE";
	this.input = input;
	this.output = output;
    }

    protected void readBody() throws IOException {
	try {
	    // If the path fails to parse, volname is left unset but reading continues, so the rest of
	    // the body is still consumed.
	    volname = parseVolPath(pathname = input.getString(), true);
	}
	catch (NdmpInternalException nde) {
	    errcode = 9;
	}
	week = input.getShort();
	day = input.getShort();
	hour = input.getShort();
	hourLength = (int) input.getLong();
	// hourLength is taken from the request as given; a value of 0 gives an empty list, and
	// writeLog then prints no "@" part.
	hourlist = new int[hourLength];
	for (int i = 0; i < hourLength; i++)
	    hourlist[i] = input.getShort();
	day_of_week = (int) input.getLong();
	if (0 != day_of_week)
	    errcode = 9;
	time_of_day = input.getShort();
	snappath = input.getString();
	if (!snappath.equals(""))
	    errcode = 9;
    }

    protected void execute() throws IOException {
	if (0 == errcode) {
	    try {
		SnapCmd.sched(volname, week, day, hour, hourlist);
	    }
	    catch (waflException e) {
		// A WAFL failure is turned into a reply error code instead of propagating, so a reply is
		// still sent.
		errcode = SnapCmdExtCons.getErrcode(e.getError());
	    }
	}
	synchronized (output) {
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}
    }

    protected void writeLog(NdmpDebug logger) {
	// For week 0, day 2, hour 6 and hours 8 and 12, this builds "0 2 6@8,12".
	String sched = week + " " + day + " " + hour;
	if (0 != hourLength) {
	    sched += ("@" + hourlist[0]);
	    for (int i = 1; i < hourLength; i++)
		sched += ("," + hourlist[i]);
	}
	logger.println(50, "pathname: " + pathname);
	logger.println(50, "Sched: " + sched);
	logger.println(30, "Error code: " + SnapCmdExtCons.ErrStrings(errcode));
    }
}

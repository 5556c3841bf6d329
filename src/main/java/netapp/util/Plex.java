/*
 * Issues volume commands through ONTAP.systemGrab and turns the returned console text into an
 * ApiStatus.
 */
package netapp.util;

import java.util.Vector;

public class Plex
{
/**
 * Gives status "0" with the output when the output contains expected, and "0" with no text when
 * the output is empty. Otherwise it gives "4" with the output, including when the output is null.
 */
private static ApiStatus doCmdAndExpect(String cmd, 
					String expected,
					Credentials credss)
{
    String rspvals  = ONTAP.systemGrab(cmd, credss); 
    if ((rspvals != null) && (rspvals.indexOf(expected) >= 0))
	return new ApiStatus("0", rspvals);
    else if ((rspvals != null) && (rspvals.equals("")))
	return new ApiStatus("0");
    else
	return new ApiStatus("4", rspvals);
}

private static ApiStatus doCmdAndExpect(Vector cmdv, 
					String expected,
					Credentials credss)
{
    // The Vector forms join the command words with Utilities.quotizeCommand before running them.
    return doCmdAndExpect(Utilities.quotizeCommand(cmdv), expected, credss);
}

private static ApiStatus doCmd(Vector cmdv, Credentials credss)
{
    return doCmd(Utilities.quotizeCommand(cmdv), credss);
}

/*****************
 Volume routines 
 *****************/

public static ApiStatus online(String volname, Credentials credss)
{
    Vector v = new Vector();
    v.addElement ("vol");
    v.addElement ("online");
    v.addElement(volname);
    return doCmdAndExpect(v, "is now online", credss);
}

public static ApiStatus offline(String volname, Credentials credss)
{
    Vector v = new Vector();
    v.addElement ("vol");
    v.addElement ("offline");
    v.addElement(volname);
    return doCmdAndExpect(v, "is now offline", credss);
}

public static ApiStatus destroy(String volname, Credentials credss)
{
    Vector v = new Vector();
    v.addElement ("vol");
    v.addElement ("destroy");
    v.addElement(volname);
    // The words are vol, destroy, the volume name, then -f, in that order.
    v.addElement ("-f");
    return doCmdAndExpect(v, "destroyed", credss);
}


/*****************
 Private routines 
 *****************/

private static ApiStatus doCmd(String cmd, Credentials credss)
{
    String rspvals = ONTAP.systemGrab(cmd, credss); 
    return doCmdResult(rspvals);
}

private static ApiStatus doCmd(String cmd, int rspvalsize, Credentials credss)
{
    // The size argument is passed straight through to systemGrab.
    String rspvals = ONTAP.systemGrab(cmd, rspvalsize, credss); 
    return doCmdResult(rspvals);
}

/**
 * No expected text is checked here, so any non-empty output yields "4" carrying that output, as
 * does null.
 */
private static ApiStatus doCmdResult(String rspvals)
{
    // succeed even if we expected output, but didn't get it
    if ((rspvals != null) && (rspvals.equals("")))
	return new ApiStatus("0");

    // otherwise, just return the output
    else
	return new ApiStatus("4", rspvals);
}

}

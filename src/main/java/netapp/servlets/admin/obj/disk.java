/*
 * Runs disk administration commands for the servlet: each action runs a disk command through
 * ONTAP.systemGrab with the request credentials and turns the returned text into an HTML message
 * passed to success(), or to error() for any exception. Disk names and command output are escaped
 * with UTF8.UnicodetoSGML before they are embedded in the markup, and the nosgml flag is then set
 * so the markup is kept as written. The fail, remove and unfail actions need a non-blank disk
 * parameter, while the scrub and swap actions take none; a swap not reported as prepared is
 * cancelled through the unswap helper that unswapDiskAction also uses.
 */
package netapp.servlets.admin.obj;

import java.io.IOException;

import netapp.servlets.util.ApiObject;
import netapp.util.ONTAP;
import netapp.util.UTF8;

/**
 * ApiServlet management object for disk operations: fail, remove, unfail,
 * scrub and swap.
 */
public class disk extends ApiObject
{

	/** DISK PARAMETER FOR SERVLET */
	private static final String DISK_PARAMETER = "disk";

	/** NO SGML FLAG */
	private static final String NO_SGML_FLAG = "nosgml";

	/**
	 Fail a disk
	 */
	public void failAction()
	{
		addInputParametersToOutput();
		String disk = "";
		try {
			// Any exception while reading the parameter ends the action before a command runs, so
			// no command is issued without a disk name.
			disk = getNonBlankParameter(DISK_PARAMETER);
		} catch (Exception exc) {
			error("Missing a parameter: " + exc.getMessage());
			return;
		}

		try {
			// The disk name is its own element of the argument array rather than part of a single
			// command string.
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "fail", "-f", disk },
					2,
					cred);
			String msg = "<b>Disk '" + UTF8.UnicodetoSGML(disk) + "' marked 'broken'</b>";
			// Output is appended only when non-empty; e.g. output "done" yields the bold message
			// followed by ":<br>done".
			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk fail:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Remove a disk
	 */
	public void removeAction()
	{
		addInputParametersToOutput();
		String disk = "";
		try {
			disk = getNonBlankParameter(DISK_PARAMETER);
		} catch (Exception exc) {
			error("Missing a parameter: " + exc.getMessage());
			return;
		}

		try {
			// Same flow as failAction, with 'disk remove -f' as the command.
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "remove", "-f", disk },
					2,
					cred);
			String msg = "<b>Disk '" + UTF8.UnicodetoSGML(disk) + "' marked 'broken'</b>";
			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk remove:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Unfail a disk
	 */
	public void unfailAction()
	{
		addInputParametersToOutput();
		String disk = "";
		try {
			disk = getNonBlankParameter(DISK_PARAMETER);
		} catch (Exception exc) {
			error("Missing a parameter: " + exc.getMessage());
			return;
		}

		try {
			// Unlike fail and remove, unfail is run without -f.
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "unfail", disk },
					2,
					cred);
			String msg = "<b>Disk '" + UTF8.UnicodetoSGML(disk) + "' Unfailed</b>";
			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk unfail:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Start a disk scrub
	 */
	public void startScrubAction()
	{
		addInputParametersToOutput();
		try {
			// The argument list is fixed; no request parameter is read.
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "scrub", "start" },
					2,
					cred);
			String msg = "<b>Disk scrub started</b>";
			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk scrub start:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Stop an active disk scrub
	 */
	public void stopScrubAction()
	{
		addInputParametersToOutput();
		try {
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "scrub", "stop" },
					2,
					cred);
			String msg = "<b>Disk scrub stopped</b>";
			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk scrub stop:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Start a disk swap; cancels it again if it could not be prepared
	 */
	public void swapDiskAction()
	{
		addInputParametersToOutput();
		try {
			String str =
				ONTAP.systemGrab(
					new String[] { "disk", "swap" },
					2,
					cred);
			String msg = "<b>Disk swap started</b>";

			if (str != null && str.length() != 0) {
				// Non-empty output lacking "has been prepared" counts as failure: the swap is
				// cancelled via unswap() and both outputs appear in the error. Null or empty
				// output skips this check and reports success.
				if (str.indexOf("has been prepared") < 0) {
					msg = "<b>Disk swap failed to start</b>";
					msg += ":<br>" + UTF8.UnicodetoSGML(str);
					msg += "<br>Cancelling disk swap";
					// If unswap() throws here, the outer catch reports a disk swap error and the
					// first command's output is not shown.
					msg += "<br>" + UTF8.UnicodetoSGML(unswap());

					error(msg);
					return;
				}
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk swap:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}

	/**
	 Helper to cancel disk swap
	 */

	private String unswap() throws IOException
	{
		// Exceptions propagate to the caller's catch, so each caller reports a failed unswap in
		// its own error text.
		return ONTAP.systemGrab(new String[] { "disk", "unswap" }, 2, cred);
	}

	/**
	 Cancel a disk swap
	 */
	public void unswapDiskAction()
	{
		addInputParametersToOutput();
		try {
			String str = unswap();
			String msg = "<b>Disk unswap executed</b>";

			if (str != null && str.length() != 0) {
				msg += ":<br>" + UTF8.UnicodetoSGML(str);
			}
			success(msg);
		} catch (Exception exc) {
			error("<b>Error during disk unswap:</b><br>" + UTF8.UnicodetoSGML(exc.getMessage()));
		}
		set(NO_SGML_FLAG, "true"); /* dont doing nasty SGML translation */
	}
}

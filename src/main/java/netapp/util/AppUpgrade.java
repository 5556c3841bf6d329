/*
 * Runs a staged upgrade on one or more remote hosts over HTTP. main reads the flags and then takes
 * either a list file of hosts or a single host, password and zip name, and calls doUpgrade for
 * each target. doUpgrade uploads the zip through AppUpload, then asks AppApi to run /util/upgrade
 * and /util/download, and optionally /util/reboot. It stops at the first step whose reply status
 * is not "0". The static flags verbose, extraVerbose and reboot are set only by main and read by
 * doUpgrade, so they apply to every host in a run.
 */
package netapp.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class is invoked to actually "upgrade" a new release
 * on a remote box
 *
 * It can be called either as a one-liner ...
 *   AppUpgrade {host} {password} {upgradefile}
 *
 * or as a series of lines in an upgrade file:
 *   AppUpgrade {upgrade-list-file-name}
 *
 **/

public class AppUpgrade
{
	public	static	boolean	verbose = true;
	public  static  boolean extraVerbose = false;
	public  static  boolean reboot = false;

	public static void main (String args[])
	{
		int index;
		String	arg, host, password, upgradeName, zipFileName, upgradeListFile;
			DataInputStream dataInputStream;	// used to read lines of upgrade file
			FileInputStream inputStream;

		inputStream = null;
		dataInputStream = null;
		zipFileName = null;

		index = 0;
		while (index < args.length && (arg = args [index]).startsWith ("-")) {
			index++;
			if (arg.equals ("-f"))
				zipFileName = args [index++];
			else if (arg.equals ("-b"))
				reboot = true;
			else if (arg.equals ("-q"))
				verbose = false;
			else if (arg.equals ("-x"))
				extraVerbose = true;
		}

		// After the flags, one remaining argument selects the list-file form and exactly three
		// select the single-host form; any other count prints usage and exits with status 1.
		if (index + 1 == args.length) {
			// upgrade list form....
			upgradeListFile = args [index];

			try {
			inputStream = new FileInputStream (upgradeListFile);
			dataInputStream = new DataInputStream (inputStream);
			} catch (IOException e) {
				System.err.println ("IOException opening upgrade list (" + upgradeListFile + ") msg=" + e.getMessage ());
				System.exit (1);
			}

			try {
				// A failure on one host is only printed, and the loop goes on to the next line;
				// only an IOException from reading the list ends the run.
				processUpgradeFile (dataInputStream, zipFileName);
				dataInputStream.close ();
			} catch (IOException e) {
				System.err.println ("IOException reading upgrade lines (" + upgradeListFile + ") msg=" + e.getMessage ());
				System.exit (1);
			}
		}

		// one-liner form...
		else if (index + 3 == args.length) {
			host = args [index++];
			String arch = null;
			password = args [index++];
			upgradeName = args [index++];
			String r = doUpgrade (host, arch, password, upgradeName);
			if (r != null) {
				System.err.println ("Error while upgrading host=" + host
					+ ", msg=" + r);
			}
		}

		// unknown form...
		else
			usage ();
	}

	static void usage ()
	{
		System.err.println ("Usage: AppUpgrade {upgrade-list-file}");
		System.err.println ("          -or-");
		System.err.println ("       AppUpgrade {host} {password} {upgradefile}");
		System.exit (1);
	}

	static void processUpgradeFile (DataInputStream dis, String fixedZipName) 
		throws IOException
	{
		String line, host, arch, password, upgradeName, r;
		StringTokenizer st;

		for ( ;; ) {
			if ((line = dis.readLine ()) == null)
				break;
			// Each line has the form host:arch:password:zipfile. StringTokenizer skips empty
			// fields, so "h:a::z.zip" yields password "z.zip" and no zip name.
			st = new StringTokenizer (line, ":");
			if (!st.hasMoreTokens ())
				continue;

			host = st.nextToken ();
			// Lines starting with '#' are comments, and blank lines have no tokens, so both are
			// skipped.
			if (host.startsWith ("#"))
				continue;

			arch = null;
			if (st.hasMoreTokens ())
				arch = st.nextToken ();
			password = "";
			if (st.hasMoreTokens ())
				password = st.nextToken ();

			upgradeName = null;
			if (st.hasMoreTokens ())
				upgradeName = st.nextToken ();
			if (arch == null) {
				System.err.println ("No architecture on line: " + line);
				continue;
			}
			// A -f zip name wins over the name on the line and a note is printed; if neither is
			// given, that host is skipped.
			if (upgradeName == null)
				upgradeName = fixedZipName;
			else if (fixedZipName != null) {
				System.err.println ("\nNOTE: command-line -f option (" + fixedZipName + ")\n"
					+ "\tis overriding upgrade file (" + upgradeName + ").");
				upgradeName = fixedZipName;
			}

			if (upgradeName == null) {
				System.err.println ("No default zip file for host=" + host
					+ ", you must" + " provide a -f option!");
				continue;
			}

			r = doUpgrade (host, arch, password, upgradeName);
			if (r != null) {
				System.err.println ("Error while upgrading host=" + host
					+ ", msg=" + r);
			}
		}
	} // processUpgradeFile


	/**
	 * A reply with no status field counts as a failure, just like any status other than
	 * AppApi.SUCCESS.
	 */
	static boolean hasError (Pairs p)
	{
		String status = p.get ("status");
		if (status == null || !status.equals (AppApi.SUCCESS))
			return true;
		return false;
	}

	static String errorOf (Pairs p)
	{
		String s = p.get ("message");
		if (s == null)
			return "No message";
		return s;
	}

	/**
	 * Returns null on success, or the message of the first failed step; the steps after it are not
	 * run.
	 */
	static String doUpgrade (String host, String arch, String password, String file)
	{
		Pairs p, cmd;
		String user = "root";	// what user to use to upgrade

		if (verbose)
			System.out.println ("\n*** Starting upgrade of host=" + host + " with zipfile=" + file);

		if (verbose) 
			System.out.println ("Uploading...");
		// The same string is used as the local source and the remote target name, so /util/upgrade
		// is later given the name the file was uploaded under.
		p = AppUpload.upload (host, user, password, file, file);
		if (extraVerbose)
			System.out.println ("uploading api returns p=" + p);
		if (hasError (p)) {
			return errorOf (p);
		}
		if (verbose) 
			System.out.println ("Successfully uploaded.");

		if (verbose) 
			System.out.println ("Unpacking...");
		cmd = new Pairs ();
		cmd.set ("api", "/util/upgrade");
		cmd.set ("file", file);
		p = AppApi.invoke (host, user, password, cmd);
		if (extraVerbose)
			System.out.println ("upgrade api returns p=" + p);
		if (hasError (p)) {
			return errorOf (p);
		}
		if (verbose) 
			System.out.println ("Successfully unpacked.");

		if (verbose) 
			System.out.println ("Downloading...");
		cmd = new Pairs ();
		cmd.set ("api", "/util/download");
		p = AppApi.invoke (host, user, password, cmd);
		if (extraVerbose)
			System.out.println ("download api returns p=" + p);
		if (hasError (p)) {
			return errorOf (p);
		}
		if (verbose) 
			System.out.println ("Successfully downloaded.");

		// Rebooting happens only when -b was given, and only after the download step has
		// succeeded.
		if (reboot) {
			if (verbose) 
				System.out.println ("Rebooting...");
			cmd = new Pairs ();
			cmd.set ("api", "/util/reboot");
			p = AppApi.invoke (host, user, password, cmd);
			if (extraVerbose)
				System.out.println ("reboot api returns p=" + p);
			if (hasError (p)) {
				return errorOf (p);
			}
			if (verbose) 
				System.out.println ("Reboot will occur in a few seconds.");
		}

		return null;
	}
}

/*
 * Manages configuration backup files for the servlet: save writes a backup through BackupConfig
 * into Parameters.backupDir, creating the directory when needed; list reports the directory
 * entries as numbered output pairs; restore unzips a named backup relative to the root directory;
 * delete removes a named backup. Named files are mapped to paths with BackupConfig.backupFilepath,
 * and failures are reported with code "2" for a missing parameter or "4" for a failed operation.
 */
package netapp.servlets.admin.obj;

import java.io.File;
import java.io.IOException;

import netapp.servlets.admin.BackupConfig;
import netapp.servlets.admin.Parameters;
import netapp.servlets.admin.UploadUtil;
import netapp.servlets.util.ApiObject;
import netapp.servlets.util.ApiServlet;

public class config extends ApiObject
{

	public void deleteAction()
	{
		String fileName = getParameter("file");
		if (fileName == null) {
			error("2", "No file parameter");
			return;
		}
		String backupFileName = BackupConfig.backupFilepath(fileName);

		File file = new File(backupFileName);
		if (!file.exists()) { // Woops, no file
			error("4", "File does not exist: " + fileName);
			return;
		}

		//delete the backup file
		file.delete();
		success();
	}

	public void restoreAction()
	{
		String fileName = getParameter("file");
		if (fileName == null) {
			error("2", "No file parameter");
			return;
		}
		String backupFileName = BackupConfig.backupFilepath(fileName);
		int numUnzipped = 0; // # of files unzipped
		try {
			// The size of the collection returned by unzipit is the count of extracted files; a
			// count of zero is reported as a failure below.
			numUnzipped = UploadUtil.unzipit(backupFileName, null, "/").size();
		} catch (IOException e) {
			if (ApiServlet.debug) {
				e.printStackTrace();
			} // end if
			error("4", "IOException while doing backup, msg=" + e.getMessage());
			return;
		} // end try

		if (numUnzipped == 0) {
			error("4", "No files were found in the backup");
		} else {
			success();
		}
	}

	public void listAction()
	{
		File backupDir = new File(Parameters.backupDir);

		if (!backupDir.exists()) {
			backupDir.mkdir();
		} // end if

		// Each name becomes its own output pair, e.g. two backups give list0 and list1, in the
		// unspecified order File.list returns them.
		String[] list = backupDir.list();

		// now make them name/value pairs
		for (int i = 0; i < list.length; i++) {
			set("list" + i, list[i]);
		}

		success();
	}

	public void saveAction()
	{
		// A missing or empty file parameter gets a generated name from BackupConfig.newBackupName;
		// the name is echoed as backupname so the caller learns which file was written.
		String backupName = getParameter("file");
		// empty filename means we want a new name
		if (backupName == null || backupName.equals(""))
			backupName = BackupConfig.newBackupName();

		set("backupname", backupName);
		String backupFileName = BackupConfig.backupFilepath(backupName);

		// make sure backup directory exists
		File backupDir = new File(Parameters.backupDir);

		// The directory is created before doBackup writes into it; mkdir creates only the last
		// path level.
		if (!backupDir.exists()) {
			backupDir.mkdir();
		} // end if

		try {
			BackupConfig.doBackup(backupFileName, null);
		} catch (IOException e) {
			if (ApiServlet.debug) {
				e.printStackTrace();
			} // end if
			error("4", "IOException while backing up config, msg=" + e.getMessage());
			return;
		} // end try

		// Success
		success();
		return;
	}//end saveAction

}

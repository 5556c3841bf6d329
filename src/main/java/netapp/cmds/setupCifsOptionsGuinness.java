/*
 * Renames three CIFS access-logging registry options to their audit equivalents on setup, and back
 * again on unsetup. Each row of options_migrate holds old name, new name, old default and new
 * default. A value equal to the source side's default becomes the other side's default, any other
 * value is carried over unchanged, and the source key is then deleted.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.ONTAP;
import netapp.util.Registry;

// -------------------------------------------------------------------
//	setupCifsOptionsGuinness
//
//	Migrate CIFS options to new names for Guinness.
// -------------------------------------------------------------------
class setupCifsOptionsGuinness extends netapp.util.Package
{
	public static void main(String args[])
	{ new Setup(args).setupPackage(new setupCifsOptionsGuinness()); }

	private static final String options_migrate[][]=
	{
		{ "options.cifs.access_logging.enable",
		  "options.cifs.audit.enable", "on", "on" },
		{ "options.cifs.access_logging.buffer_size",
		  "options.cifs.audit.membufsize", "4096", "65536" },
		{ "options.cifs.access_logging.file_name",
		  "options.cifs.audit.saveas",
		  "/etc/log/adtlog.evt", "/etc/log/adtlog.evt" }
	};

	public setupCifsOptionsGuinness()
	{ super("cifsoptions", "5.4"); }


	public boolean setup()
	{
		boolean rc=true;

		for (int i=0; i < options_migrate.length; i++)
		{
			String old_name=options_migrate[i][0];
			String new_name=options_migrate[i][1];
			String old_value=options_migrate[i][2];
			String new_value=options_migrate[i][3];

			try {
				String value=Registry.get(old_name);
				// Only options that are present are migrated, and a missing key stays absent; for
				// example, a buffer_size of 4096 becomes a membufsize of 65536, while 8192 is
				// copied as 8192.
				if (value != null) {
					if (value.equals(old_value))
						Registry.set(new_name, new_value);
					else
						Registry.set(new_name, value);
					Registry.delete(old_name);
				}
			} catch (IOException e) {
				// A failure on one row is logged and makes the result false, but the loop still
				// tries the remaining rows.
				ONTAP.syslog(4, "Unable to migrate "+old_name+" value to "+new_name+".");
				if (rc)
					rc=false;
			}
		}

		return rc;
	}

	public boolean unsetup()
	{
		boolean rc=true;

		for (int i=0; i < options_migrate.length; i++)
		{
			String old_name=options_migrate[i][0];
			String new_name=options_migrate[i][1];
			String old_value=options_migrate[i][2];
			String new_value=options_migrate[i][3];

			try {
				String value=Registry.get(new_name);
				if (value != null) {
					if (value.equals(new_value))
						Registry.set(old_name, old_value);
					else
						Registry.set(old_name, value);
					Registry.delete(new_name);
				}
			} catch (IOException e) {
				ONTAP.syslog(4, "Unable to migrate "+new_name+" value to "+old_name+".");
				if (rc)
					rc=false;
			}
		}

		return rc;
	}
}

/*
 * Macro that builds an HTML SELECT of time zones from the files under /etc/zoneinfo. addTimezones
 * walks the directory tree recursively and names each zone by its path relative to that root.
 * expand sorts the names and marks the default as selected, and main prints the same sorted list
 * one per line.
 */
package netapp.servlets.admin;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Registry;
import netapp.util.SortableVector;

public class TimezoneListMacro extends Macro {
    public static final String ZONEINFO_DIR = "/etc/zoneinfo";

    public TimezoneListMacro() {
        super("TimezoneList", true);
    }

    /**
     * Both filters skip names starting with a dot, so hidden files and directories never appear.
     */
    public static FilenameFilter onlyFiles = new FilenameFilter() {
	public boolean
	accept(File dir, String name)
	{
            // filter out dot files
            if (name.startsWith(".")) {
                return (false);
            }
	    return (new File(dir, name).isFile());
	}
    };

    public static FilenameFilter onlyDirectories = new FilenameFilter() {
	public boolean
	accept(File dir, String name)
	{
            // filter out dot files
            if (name.startsWith(".")) {
                return (false);
            }
	    return (new File(dir, name).isDirectory());
	}
    };

    private static void
    addTimezones(Vector zones, String dirStr, String prefix)
    {
        File dir = new File(dirStr); 
        if (null == dir || !dir.isDirectory()) return;
	int i;
	String files[] = dir.list(onlyFiles);
	for (i=0; i<files.length; i++) {
	    zones.addElement(prefix + files[i]);
	}
	String directories[] = dir.list(onlyDirectories);
	for (i=0; i<directories.length; i++) {
	    // Recursion extends the prefix, so a file New_York in subdirectory America becomes
	    // "America/New_York" with a '/' separator.
	    addTimezones(zones, 
			dirStr + File.separator + directories[i],
			prefix + directories[i] + File.separator);
	}
    }

    public void
    expand(Parser p, NestedPairs np, Writer w, Credentials c) throws IOException
    {
	// The default comes from the "default" argument, then the registry's options.timezone, then
	// "GMT"; a registry failure counts as no value.
	String def = np.getNoRecursion("default");
	String varname = np.getNoRecursion("varname", "options.timezone");
	if (null == def) {
            try {
                def = Registry.get("options.timezone");
            } catch (Exception e) {
                def = null;
            }
            if (null == def) def="GMT";
        }
	
	// should return a SELECT OPTION with all the zoneinfo files
	SortableVector zones = new SortableVector();
	addTimezones(zones, ZONEINFO_DIR, "");
	zones.sort();

	w.write("<SELECT NAME=\"" + varname + "\">\n");
	for (int i=0; i<zones.size(); i++) {
	    w.write("<OPTION ");
	    String zone = (String)zones.elementAt(i);
	    // Only an exact name match is selected.
	    if (def.equals(zone)) {
	        w.write(" SELECTED=1 ");
	    }
	    w.write(">" + zone + "\n");
	}
        w.write("</SELECT>\n");
    }

    public static void
    main(String args[])
    {
        SortableVector zones = new SortableVector();
        addTimezones(zones, ZONEINFO_DIR, "");
	zones.sort();
	for (int i=0; i<zones.size(); i++) {
            System.out.println((String)zones.elementAt(i));
	}
    }

}

/*
 * Writes a space-separated list of disk names read from the Registry. When vol or raidgroup is
 * missing, it walks every key under status.disks. and keeps those that end in .chan. When both are
 * present, it reads the comma-separated disks value of one RAID group, with or without plex in the
 * key. On both paths omitprefix, when given, is cut from the start of each name that begins with
 * it.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Registry;

public class DisklistMacro extends Macro {

    /**
     * This prefix is also cut from each matched key by length, so every walked key has to begin
     * with it.
     */
    static final String LOCAL_DISKS = "status.disks.";

    public DisklistMacro() {
        super("disklist", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String vol = pairs.getNoRecursion("vol");
        String plex = pairs.getNoRecursion("plex");
        String raidgroup = pairs.getNoRecursion("raidgroup");
        String prefix = pairs.getNoRecursion("omitprefix");

        // If either argument is missing, every disk is listed; plex alone has no effect here.
        if ((vol == null) || (raidgroup == null)) {
            // list all disks
            String diskList = "";
            String walk = Registry.walkinit(LOCAL_DISKS);
            String entry;
            // walknext returns null once the walk is finished.
            while ((entry = Registry.walknext(walk)) != null) {
                String disksuffix = ".chan";
                if (entry.endsWith(disksuffix)) {
                    // A key status.disks.d1.chan gives diskfull d1.chan and, after the suffix is
                    // cut, disk d1.
                    String diskfull = entry.substring(LOCAL_DISKS.length());
                    // Strip the trailing ".chan" suffix.
                    String disk =
                        diskfull.substring(0,
                                           diskfull.length() -
                                           disksuffix.length());
                    // omitprefix
                    if (prefix != null) {
                        // Names that do not start with the prefix are kept whole.
                        if (disk.startsWith(prefix)) {
                            disk = disk.substring(prefix.length());
                        }
                    }
                    // An empty list marks the first disk, so no leading space is added.
                    if (diskList.equals("")) {
                        diskList = disk;
                    }
                    else {
                        diskList += " " + disk;
                    }
                }
            }
            o.write(diskList);
            return;
        }

        String tmpDiskList;
        // With plex the key is status.vols.V.plex.P.raidgroup.R.disks; without it,
        // status.vols.V.raidgroup.R.disks.
        if (plex != null) {
            tmpDiskList =
                Registry.get("status.vols." + vol + ".plex." + plex +
                             ".raidgroup." + raidgroup + ".disks");
        }
        else {
            tmpDiskList =
                Registry.get("status.vols." + vol + ".raidgroup." +
                             raidgroup + ".disks");
        }

        if (prefix != null) {
            // The value is split on commas so the prefix can be tested against each name;
            // StringTokenizer drops empty fields between adjacent commas.
            StringTokenizer disks = new StringTokenizer(tmpDiskList, ",");
            StringBuffer diskBuffer = new StringBuffer();
            String delim = "";
            while (disks.hasMoreTokens()) {
                String disk = disks.nextToken();
                String diskPref = disk;
                if (disk.startsWith(prefix)) {
                    diskPref =
                        disk.substring(prefix.length());
                }
                diskBuffer.append(delim);
                diskBuffer.append(diskPref);
                // Commas stay between names here and are turned into spaces below.
                delim = ",";
            }
            tmpDiskList = diskBuffer.toString();
        }
        // Both paths end space-separated: "d1,d2" becomes "d1 d2".
        tmpDiskList = tmpDiskList.replace(',', ' ');
        o.write(tmpDiskList);
    }
}

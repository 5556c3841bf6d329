/*
 * Writes the size of the file named by filename as reported by waflFile.size, either in bytes or
 * in whole K, M or G units.
 */
package netapp.mml.macro;

import java.io.IOException;
import java.io.Writer;

import netapp.io.waflFile;
import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class FilesizeMacro extends Macro {

    public FilesizeMacro() {
        super("filesize", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String filename = pairs.getNoRecursion("filename");
        String units = pairs.getNoRecursion("units");

        waflFile wf = new waflFile(filename);
        long filelen = 0;
        if (wf != null) {
            if (units != null) {
                // Units are compared case-sensitively. Only K, M and G scale the size, each
                // dividing by a further 1024 with integer division, so 1536 bytes with K gives 1
                // and 1048575 bytes with M gives 0. Any other value, or no units, gives the size
                // in bytes.
                if (units.equals("K")) {
                    filelen = (wf.size() / 1024);
                }
                else if (units.equals("M")) {
                    filelen = (wf.size() / 1024 / 1024);
                }
                else if (units.equals("G")) {
                    filelen = (wf.size() / 1024 / 1024 / 1024);
                }
                else {
                    filelen = wf.size();
                }
            }
            else {
                filelen = wf.size();
            }
            // Only the number is written, with no unit suffix.
            o.write(Long.toString(filelen));
        }
        else {
            o.write("No such file.");
        }
    }
}

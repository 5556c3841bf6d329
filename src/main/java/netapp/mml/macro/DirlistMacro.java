/*
 * Writes the names of the entries in the directory given by dirname, joined by single spaces, in
 * the order File.list returns them.
 */
package netapp.mml.macro;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

public class DirlistMacro extends Macro {

    public DirlistMacro() {
        super("dirlist", false);
    }

    public void expand(Parser parser, NestedPairs pairs, Writer o, Credentials c)
        throws IOException {

        String dirname = pairs.getNoRecursion("dirname");
        String otherdirs = "";

        File fh = new File(dirname);
        String direntries[] = fh.list();
        // File.list returns null when the path is not a readable directory, and then an empty
        // string is written.
        if (direntries != null) {
            for (int i = 0; i < direntries.length; i++) {
                String dirname2 = direntries[i];
                // An empty otherdirs marks the first name, so no leading space is added: entries a
                // and b give "a b".
                if (otherdirs.equals(""))
                    otherdirs = dirname2;
                else
                    otherdirs += " " + dirname2;
            }
        }
        o.write(otherdirs);
    }
}

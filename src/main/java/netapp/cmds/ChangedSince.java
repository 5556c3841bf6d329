package netapp.cmds;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import netapp.util.InodeFile;

/**
 * Prints the inode numbers of used inodes whose selected time stamp is newer
 * than a given time, or than the modification time of a given file.
 */
public class ChangedSince {
    static final int ATIME = 0;
    static final int MTIME = 1;
    static final int CTIME = 2;
    static final int CRTIME = 3;

    private static String usage()
    {
        return "Usage: ChangedSince [-a] [-c] [-cr] [-m] [-o outputfile] {time|file} {volume} {snapshot}";
    }
    public static void main(String []args) {
        int start = 0;
        long modified_time = -1;
        String outf = null;
        int time_type = MTIME;
        boolean display = false;

        while (start<args.length) {
            String s = args[start];
            if (!s.startsWith("-"))
                break;
            ++start;
            if (s.equals("-a"))
                time_type = ATIME;
            else if (s.equals("-c"))
                time_type = CTIME;
            else if (s.equals("-cr"))
                time_type = CRTIME;
            else if (s.equals("-d"))
                display = true;
            else if (s.equals("-m"))
                time_type = MTIME;
            else if (s.equals("-o"))
                outf = args[start++];
        }
        if (start + 3 > args.length) {
             System.err.println(usage());
             return;
        }
        String time = args[start++];
        String vol = args[start++];
        String snap = args[start++];

//
// Use the LMT of a file as the time.
//
        if (time.startsWith("/")) {
            File f = new File(time);
            modified_time = f.lastModified() / 1000;
            if (modified_time == 0) {
                System.err.println("File does not exist: " + time);
                return;
            }
            if (display) {
                System.out.println("file=" + time + " time=" + modified_time);
            }
        }
        else {
            try {
                modified_time = Long.parseLong(time);
            }
            catch (NumberFormatException e) {
                System.err.println("Bad time value: " + time);
                return;
            }
        }
        if (modified_time < 0)
        {
            System.err.println(usage());
            return;
        }
        InodeFile inf;
        try {
            inf = new InodeFile(vol,snap);
        }
        catch (FileNotFoundException e) {
            System.err.println("Can't open InodeFile for volume=" + vol + " snapshot=" + snap +
                            ", msg=" + e.getMessage());
            return;
        }
        OutputStream out;
        if (outf == null)
            out = System.out;
        else {
            try {
                FileOutputStream fout = new FileOutputStream(outf);
                out = new BufferedOutputStream(fout);
            }
            catch (IOException e) {
                System.err.println("Unable to open: " + outf + " msg=" + e.getMessage());
                return;
            }
            
        }
        for (int i = 0; ; ++i) {
            try {
                inf.readNext();
            }
            catch (EOFException e) {
                break;
            }
            catch (IOException e) {
                System.out.println("Exception reading inode file, msg=" + e.getMessage());
                break;
            }
            if (inf.currentIsUsed()) {
                if (i >= 96) {
                    boolean printit = false;
                    if (time_type == MTIME) {
                        if (inf.currentMtime_seconds() > modified_time) {
                            printit = true;
                        }
                    }
                    else if (time_type == ATIME) {
                        if (inf.currentAtime_seconds() > modified_time) {
                            printit = true;
                        }
                    }
                    else if (time_type == CTIME) {
                        if (inf.currentCtime_seconds() > modified_time) {
                            printit = true;
                        }
                    }
                    else if (time_type == CRTIME) {
                        if (inf.currentCrtime_seconds() > modified_time) {
                            printit = true;
                        }
                    }
                    if (printit) {
                        String s = Integer.toString(i) + "\n";
                        byte bytes[] = s.getBytes();
                        try {
                            out.write(bytes);
                        }
                        catch (IOException e) {
                            System.out.println("Exception writing output file, msg=" + e.getMessage());
                            break;
                        }
                    }
                }
            }
        }
        if (outf != null) {
            try {
                out.close();
            }
            catch (IOException e) {
                System.out.println("Exception closing output file, msg=" + e.getMessage());
            }
        }
    }
   
}

/*
 * Formats waflFile entries as long listing lines in the style of ls -l: type character, permission
 * string, link count, owner and group names, size, modification date and name. dir walks a
 * directory listing, file prints one entry and file_print returns one entry as a string. Each of
 * them first refreshes the cached passwd and group tables so numeric ids map to names. A failure
 * on one entry drops that entry instead of stopping the listing.
 */
package netapp.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import netapp.io.waflFile;

public class Ls {
    
    private Ls(){}

    private static final String [] permbits = { "---", "--x", "-w-", "-wx",
                                                "r--", "r-x", "rw-", "rwx" };

    /**
     * Column widths: link count is padded to 7, owner and group to 8, size to 10, all within the
     * 12-space table below.
     */
    private static int nlink_max=5;
    private static int uid_max=6;
    private static int gid_max=6;
    private static int size_max=10;

    /**
     * Octal setuid, setgid and sticky bits of the mode, shown by rwx through replacing x.
     */
    private static final int ISUID=0004000;
    private static final int ISGID=0002000;
    private static final int ISTXT=0001000;

    /**
     * Indexed by count, so spaces[n] holds n blanks; padding longer than 12 would run off the end.
     */
    private static final String [] spaces={"",
                                           " ",
                                           "  ",
                                           "   ",
                                           "    ",
                                           "     ",
                                           "      ",
                                           "       ",
                                           "        ",
                                           "         ",
                                           "          ",
                                           "           ",
                                           "            " };
    
    private static final String [] months = { "Jan","Feb","Mar","Apr","May","Jun",
                                              "Jul","Aug","Sep","Oct","Nov","Dec" };
    
    private static Pw passwd;
    private static Pw groups;

    private static long passwd_lastModified=-1;
    private static long groups_lastModified=-1;

    /**
     * Reloads each table only when its file's modification time is newer than the cached one; the
     * -1 start forces a first load even if lastModified reports 0 for an absent file.
     */
    private static void load_pwgr() {

        File tmp;

        tmp = new File("/etc/passwd");
        if (tmp.lastModified() > passwd_lastModified) {
            passwd = new Pw("/etc/passwd");
            passwd_lastModified = tmp.lastModified();
        }

        tmp = new File("/etc/group");
        if (tmp.lastModified() > groups_lastModified) {
            groups  = new Pw("/etc/group"); 
            groups_lastModified = tmp.lastModified();
        }

    }

    /**
     * Sorts in place and returns the same array: each pass moves array[i] right past smaller
     * neighbours into the already sorted tail; e.g. c,a,b becomes a,c,b and then a,b,c.
     */
    private static String[] sort(String[] array){

        String t="";
        int i,j;
        
        for (i=array.length-1;i>=0;i--)
            for (j=i;j<array.length-1;j++)
                if (array[j].compareTo(array[j+1]) > 0) {
                    t=array[j];
                    array[j]=array[j+1];
                    array[j+1]=t;
                }

        return array;
    }

    public static void dir(PrintWriter pout, waflFile x) {
        load_pwgr();
        DirList files;

        try {
            files = new DirList(x);
        } catch (IOException stale) {
            return; 
        }
   
        while(files.hasMoreElements()){
            String file = (String) files.nextElement();
            String rdlink=null;
            waflFile fh = new waflFile(x,file);
            try {
                if ( x.fh_flags() == 2 || x.fh_snapid() != 0 )
                    { fh.followLink=true; }
                else
                    { fh.followLink=false; }
                // A non-null link target replaces the size column with the target's length and is
                // appended after " -> ".
                rdlink = fh.readlink();
                // Each line ends with a carriage return before println adds its own line
                // separator.
                pout.println(
                    type(fh) + 
                    rwx(fh.perm()) + 
                    padLeft(fh.links(),nlink_max+2) + " " +
                    padRight(passwd.byid(fh.owner()),uid_max+2) +
                    padRight(groups.byid(fh.group()),gid_max+2) + 
                    padLeft(rdlink==null?fh.length():rdlink.length(),size_max) + " " +
                    date(fh.lastModified()) + " " +
                    file + (rdlink==null ? "\r" : " -> " + rdlink + "\r")
                );
            } catch (Exception e) {  }

        }

    }

    private static String padRight(String s,int len)
    {
        len-=s.length();
        if (len>0)
            return(s+spaces[len]);
        else
            return(s);
    }

    /**
     * Returns s unchanged when it already fills len, so long values push later columns right; e.g.
     * padLeft("42",7) gives five spaces then 42.
     */
    private static String padLeft(String s,int len)
    {
        len-=s.length();
        if (len>0)
            return(spaces[len]+s);
        else
            return(s);
    }

    private static String padLeft(long l,int len)
    {
        return(padLeft(String.valueOf(l),len));
    }

    private static String padLeft(int l,int len)
    {
        return(padLeft(String.valueOf(l),len));
    }


    /**
     * Prefixes a zero to one-character results, e.g. 7 becomes "07".
     */
    private static String twoDigits(int d) {
        String x = String.valueOf(d);
        if (x.length()==1) x = "0"+x;
        return x;
    }            

    /**
     * Shows the time of day for dates in the current year and the year otherwise, in the default
     * time zone and locale; the calendar first holds the current time, then is moved to the file's
     * time for comparison.
     */
    private static String date(long date) {

        Calendar myDate = new GregorianCalendar();
        Date then = new Date(date);
        int now_year  = myDate.get(Calendar.YEAR);
        int then_year;
        myDate.setTime(then);
        then_year = myDate.get(Calendar.YEAR);
        if (now_year == then_year)
            return (new SimpleDateFormat("MMM dd HH:mm")).format(then);
        else
            return (new SimpleDateFormat("MMM dd  yyyy")).format(then);
        
    }


    /**
     * Tests run in this order and the first match wins; a file matching none, or one whose checks
     * throw, gives '?'.
     */
    private static char type(waflFile fh) {
        try {
            return fh.isFifo() ? 'p' : fh.isCharDev() ? 'c' : fh.isBlockDev() ? 'b' : fh.isSymlink() ? 'l' : fh.isSocket() ? 's' : fh.isDirectory() ? 'd': fh.isFile() ? '-' : '?';
        } catch (Exception e) {
            return '?';
        }
    }

    /**
     * Each 3-bit group indexes permbits, and special bits swap x for s or t only where x is set;
     * e.g. 04755 gives rwsr-xr-x.
     */
    private static String rwx(int perm) {
        String x = permbits[(perm>>6)&7];
        String y = permbits[(perm>>3)&7];
        String z = permbits[perm&7];
        if ( (perm&ISUID) != 0 ) x = x.replace('x','s');
        if ( (perm&ISGID) != 0 ) y = y.replace('x','s');
        if ( (perm&ISTXT) != 0 ) z = z.replace('x','t');

        return x+y+z;
    }

    public static void file(PrintWriter pout,String file, waflFile fh) {

        load_pwgr();
        String rdlink=null;
        try {
            // Links are never followed here, and readlink is only called for symlinks.
            fh.followLink=false;
            if (fh.isSymlink()) {
                rdlink = fh.readlink();
            } else {
                rdlink = null;
            }
            
            // Unlike dir, adds a space before and after the group column.
            pout.println(
                type(fh) + 
                rwx(fh.perm()) + 
                padLeft(fh.links(),nlink_max+2) + " " +
                padRight(passwd.byid(fh.owner()),uid_max+2) +
                " "+padRight(groups.byid(fh.group()),gid_max+2) + " " +
                padLeft(rdlink==null?fh.length():rdlink.length(),size_max) + " " +
                date(fh.lastModified()) + " " +
                file + (rdlink==null ? "\r" : " -> " + rdlink + "\r")
                         );
        } catch (Exception e) { }

    }
         
    /**
     * Builds the same line as file without the trailing carriage return and returns it, or null if
     * any step throws.
     */
    public static String file_print(PrintWriter pout,String file, waflFile fh) {

        load_pwgr();
        String rdlink=null;
        try {
            fh.followLink=false;
            if (fh.isSymlink()) {
                rdlink = fh.readlink();
            } else {
                rdlink = null;
            }
            
            String string = type(fh) + rwx(fh.perm()) + padLeft(fh.links(),nlink_max+2) + " " + padRight(passwd.byid(fh.owner()),uid_max+2) + " " + padRight(groups.byid(fh.group()),gid_max+2) + " " + padLeft(rdlink==null?fh.length():rdlink.length(),size_max) + " " + date(fh.lastModified()) + " " + file + (rdlink==null ? "" : " -> " + rdlink); 

            return(string);
        } catch (Exception e) { 
            return(null);
        }

    }
         
}

/*
 * Model of a qtree on a filer, plus a static, process-wide cache of all qtrees. refresh fetches
 * the list through the qtree-list API and builds one QTree per entry. It stores them in one set
 * ordered by volume then name and also in per-volume sets; getQTrees and findQTree read that
 * cache, so refresh must run before getQTrees(String). create and update run qtree console
 * commands through ONTAP.systemGrab and fold each command's outcome into one Result. The class is
 * also its own Comparator, so a fresh QTree is passed to every TreeSet it builds.
 */
package netapp.fv.volumes.qtrees;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.Credentials;
import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Validate;
import netapp.util.Zapi;

public class QTree
    implements Comparator
{
    /***************************************************************************
     *  Storage for information about the objects.
     */

    String  _name;
    /**
     * Volume name; getFullPath puts it after "/vol/".
     */
    String  _volume;
    /**
     * Index into SECURITY_STYLES; the default of 0 means "Unix".
     */
    int     _securityStyle;
    /**
     * Kept as a boolean; getOplocks and getOplocksForCommand turn it into their two different word
     * forms.
     */
    boolean _oplocks;

    /***************************************************************************
     *  Set of all qtrees, and a Hashtable of qtree sets by volume.
     */

    private static TreeSet _qtrees       = null;
    /**
     * Maps a volume name to a TreeSet of its qtrees; refresh builds a new table on every full
     * load.
     */
    private static Hashtable _volumeQTrees = null;

    /***************************************************************************
     *  Other useful constants.
     */

    public static final String QTREE_LIST_API = "qtree-list";

    public final static int    STYLE_UNIX  = 0;
    public final static int    STYLE_MIXED = 1;
    public final static int    STYLE_NTFS  = 2;


    /**
     * Positions match the STYLE_ constants, and the same strings are sent as the style argument of
     * the qtree security command.
     */
    public final static String[] SECURITY_STYLES =
    {
        "Unix",
        "Mixed",
        "NTFS"
    };

    /***************************************************************************
     *  Static class accessors.
     */

    public static TreeSet getQTrees()
    {
        return (_qtrees);
    }

    /**
     * Returns null for a volume with no qtrees; refresh must have run first, since the table is
     * created there.
     */
    public static synchronized TreeSet getQTrees(String volume)
    {
        return ((TreeSet) _volumeQTrees.get(volume));
    }

    /***************************************************************************
     * Look up this QTree in the set of all known QTrees and return a
     * reference to the object if found.
     */

    public QTree findQTree()
        throws IOException
    {
        // Loads the cache only when it is empty; an existing list is not reloaded.
        refresh ();

        // Matching is by volume and name, so the result is the cached instance rather than this
        // one; the method returns null if no entry matches.
        for (QTree qt : (TreeSet<QTree>) _qtrees)
        {
            if (qt.getVolume().equals(getVolume()))
                if (qt.getName().equals(getName()))
                    return (qt);
        }

        return (null);
    }

    /***************************************************************************
     *  Basic name and path access methods.
     */

    public String getName()
    {
        return (_name);
    }

    public void setName(String s)
    {
        _name = s;
    }

    public String getVolume()
    {
        return (_volume);
    }

    public void setVolume(String s)
    {
        _volume = s;
    }

    /***************************************************************************
     *  Security style accessors.
     */

    public String getSecurityStyle()
    {
        // Maps the stored index back to its display string.
        return (SECURITY_STYLES[_securityStyle]);
    }

    public void setSecurityStyle(String s)
    {
        // Case is ignored, so "ntfs" sets index 2; an unknown value throws and leaves the old
        // index in place.
        for (int i = 0; i < SECURITY_STYLES.length; i++)
        {
            if (SECURITY_STYLES[i].equalsIgnoreCase(s))
            {
                _securityStyle = i;
                return;
            }
        }

        throw (new IllegalArgumentException
               ("Unexpected value for QTree " +
                "security style: " + s));
    }

    /***************************************************************************
     *  Oplocks status accessors.
     */

    public void setOplocks(boolean b)
    {
        _oplocks = b;
    }

    public void setOplocks(String s)
    {
        // Null counts as off; "on" and "enabled" set true, and "off" and "disabled" set false, in
        // any letter case; anything else throws.
        if (s == null)
            _oplocks = false;

        else if ("on".equalsIgnoreCase(s))
            _oplocks = true;

        else if ("off".equalsIgnoreCase(s))
            _oplocks = false;

        else if ("enabled".equalsIgnoreCase(s))
            _oplocks = true;

        else if ("disabled".equalsIgnoreCase(s))
            _oplocks = false;

        else
            throw (new IllegalArgumentException
                   ("Unexpected value for QTree " +
                    "oplocks: " + s));
    }

    /**
     * Display form: "on" or "off".
     */
    public String getOplocks()
    {
        if (_oplocks)
            return ("on");
        else
            return ("off");
    }

    /**
     * Argument form for the qtree oplocks command: "enable" or "disable".
     */
    String getOplocksForCommand()
    {
        if (_oplocks)
            return ("enable");
        else
            return ("disable");
    }

    public boolean hasOplocks()
    {
        return (_oplocks);
    }

    /***************************************************************************
     *  Build the path to the qtree.
     */

    public String getFullPath()
    {
        StringBuffer s = new StringBuffer ();

        s.append("/vol/");
        s.append(getVolume());

        // A null or empty name gives the volume path alone: volume "vol0" with name "q1" yields
        // "/vol/vol0/q1", and with no name it yields "/vol/vol0".
        if (getName()==null || getName().length()==0)
            ;
        else
        {
            s.append("/");
            s.append(getName());
        }

        return (s.toString());
    }

    /***************************************************************************
     *  Do the validate dance on a QTree name.
     */

    public static void validateName(String s)
        throws IllegalArgumentException
    {
        // Checks run in this order, and the first failure throws; s must not be null, because trim
        // is called on it.
        if (s.trim().length() == 0)
            throw (new IllegalArgumentException
                   ("qtree name cannot be blank"));
        else if (! Validate.isASCII(s))
            throw (new IllegalArgumentException
                   ("qtree name must contain only ASCII characters"));
        else if (Validate.hasNull(s))
            throw (new IllegalArgumentException
                   ("qtree name may not contain '\0' character"));
        else if (Validate.hasSlash(s))
            throw (new IllegalArgumentException
                   ("qtree name may not contain '/' character"));
    }

    /***************************************************************************
     *  Update commands for qtrees.
     */

    public Result updateOplocks(Credentials c)
    {
        Result r = new Result ();
        r.append("qtree oplocks update: ");
        r.setOk ();

        Vector cmd = new Vector ();
        cmd.add("qtree");
        cmd.add("oplocks");
        cmd.add(getFullPath());
        cmd.add(getOplocksForCommand());

        // Sends, for example, "qtree oplocks /vol/vol0/q1 enable".
        Result tmpResult = ONTAP.systemGrab(cmd,c);

        // Any output means failure unless it contains "arning", which matches both "Warning" and
        // "warning"; no output at all counts as success.
        if (tmpResult.hasOutput())
        {
            if (tmpResult.getOutput().indexOf("arning") != -1)
                tmpResult.setOk();
            else
                tmpResult.setFailed();
        }
        else
        {
            tmpResult.setOk();
            tmpResult.append("success\n");
        }

        // The command's result is merged into the one labelled "qtree oplocks update: ".
        r.merge(tmpResult);

        return (r);
    }

    public Result updateSecurityStyle(Credentials c)
    {
        Result r = new Result ();
        r.append("qtree security style update: ");
        r.setOk ();

        Vector cmd = new Vector ();
        cmd.add("qtree");
        cmd.add("security");
        cmd.add(getFullPath());
        // Sends the display string, for example "qtree security /vol/vol0/q1 NTFS".
        cmd.add(getSecurityStyle());

        Result tmpResult = ONTAP.systemGrab(cmd,c);

        if (tmpResult.hasOutput())
        {
            // Output containing a warning is not treated as a failure.

            if (tmpResult.getOutput().indexOf("arning") != -1)
                tmpResult.setOk();
            else
                tmpResult.setFailed();
        }
        else
        {
            tmpResult.setOk();
            tmpResult.append("success\n");
        }

        r.merge(tmpResult);

        return (r);
    }

    /***************************************************************************
     *  Create a qtree, then set its security style and oplocks through
     *  the qtree update methods.
     *
     *  Note that merging these independent results will result in the
     *  system seeing a partial failure if any piece of this does
     *  not go as expected...
     */

    public Result create(Credentials c)
    {
        Result r = new Result ();
        r.append("qtree create: ");
        r.setOk ();

        try
        {
            // An invalid name fails before any command is sent, and the exception message is
            // appended to the result.
            validateName(getName());
        }
        catch (IllegalArgumentException e)
        {
            r.setFailed();
            r.append(e.getMessage());
            return (r);
        }

        Vector cmd = new Vector ();
        cmd.add("qtree");
        cmd.add("create");
        cmd.add(getFullPath());

        Result tmpResult = ONTAP.systemGrab(cmd,c);

        // Unlike the update methods, any output from create counts as failure, even a warning.
        // tmpResult is returned on its own, so the security style and oplocks steps are skipped.
        if (tmpResult.hasOutput())
        {
            tmpResult.setFailed();
            return (tmpResult);
        }
        else
        {
            tmpResult.setOk();
            tmpResult.append("success\n");
        }

        try
        {
            // The create, security style and oplocks results are merged in that order; a
            // ResultUnknownException leaves r as it stood when the exception was thrown.
            r.merge(tmpResult);
            r.merge(updateSecurityStyle(c));
            r.merge(updateOplocks(c));

            // When every step succeeded, the collected output is cleared.
            if (r.isOk())
                r.clearOutput();
        }
        catch (ResultUnknownException e)
        {

        }

        return (r);
    }

    /***************************************************************************
     *  Update a qtree.
     */

    public Result update(Credentials c)
    {
        Result r = new Result ();
        r.append("qtree update: ");
        r.setOk ();

        try
        {
            // Applies both settings to an existing qtree; no name check runs on this path.
            r.merge(updateSecurityStyle(c));
            r.merge(updateOplocks(c));

            if (r.isOk())
                r.clearOutput();
        }
        catch (ResultUnknownException e)
        {

        }

        return (r);
    }

    /***************************************************************************
     *  Add a qtree entry to the hash of volume->qtrees sets.
     */

    private static synchronized void addToVolumeHash(QTree qt)
    {
        String key = qt.getVolume();

        // The set for a volume is created on first use, with a QTree as its comparator.
        TreeSet s = (TreeSet) _volumeQTrees.get(key);

        if (s == null)
        {
            s = new TreeSet (new QTree ());
            _volumeQTrees.put(key,s);
        }

        s.add (qt);
    }

    /***************************************************************************
     *  Get the full list of QTree objects from the filer.
     */

    public static synchronized void refresh(boolean force)
        throws IOException
    {
        // Without force, an already loaded cache is reused and the filer is not queried.
        if (force == false && _qtrees != null)
            return;

        TreeSet                 tmpList     = new TreeSet (new QTree ());
        if (_volumeQTrees == null)
            _volumeQTrees                   = new Hashtable ();
        NaElement               request     = new NaElement ("filer",QTREE_LIST_API);

        // The request goes through Zapi as "root"; a status other than "passed" throws an
        // IOException that carries the reason, and _qtrees keeps its old value.
        NaElement response = Zapi.api("root",request);

        String tmp = response.attr_get("status");

        if (! tmp.equals("passed"))
            throw (new IOException(response.attr_get("reason")));

        // A new table is started before parsing, and addToVolumeHash fills it; both methods are
        // static synchronized, so they lock the same class monitor.
        _volumeQTrees = new Hashtable ();

        Enumeration e    = response.child("qtrees").children().elements();

        while  (e.hasMoreElements())
        {
            NaElement qtree = (NaElement) e.nextElement();

            QTree q = new QTree ();

            q.setVolume(qtree.child("volume").contents_get());
            q.setName(qtree.child("qtree").contents_get());
            // An oplocks or security style string that the setters don't accept throws
            // IllegalArgumentException out of refresh.
            q.setOplocks(qtree.child("oplocks").contents_get());
            q.setSecurityStyle(qtree.child("security-style").contents_get());

            tmpList.add(q);

            addToVolumeHash (q);
        }

        // The full set is swapped in only after every entry has been parsed.
        _qtrees       = tmpList;
    }

    public static void refresh()
        throws IOException
    {
        refresh(false);
    }

    /***************************************************************************
     *  Implements the comparison routine for the TreeSet storing all QTree
     *  objects.
     */

    public int compare(Object o1, Object o2)
    {
        // Orders by volume, then by name within a volume; both values must be non-null in both
        // objects.
        QTree qtree1 = (QTree) o1;
        QTree qtree2 = (QTree) o2;

        String s1 = qtree1.getVolume();
        String s2 = qtree2.getVolume();

        int res = s1.compareTo(s2);

        if (res != 0)
            return (res);

        s1 = qtree1.getName();
        s2 = qtree2.getName();

        return (s1.compareTo(s2));
    }

    /***************************************************************************
     *  Dump this QTree's content in the form of a string.
     */

    public String toString()
    {
        // Gives, for example, "(path=/vol/vol0/q1,security_style=Unix,oplocks=off)".
        StringBuffer sb = new StringBuffer ();

        sb.append ("(path=");
        sb.append (getFullPath());
        sb.append (",security_style=");
        sb.append (getSecurityStyle());
        sb.append (",oplocks=");
        sb.append (getOplocks());
        sb.append (")");

        return (sb.toString());
    }

}

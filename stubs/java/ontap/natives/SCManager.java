/*
 * ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SCManager's natives: SnapRestore's licence, the
 * snapshots and qtrees of a volume (ontap.Snap, the storage model's status.vols.<vol>.qtree.*) walked
 * volume, snapshot, qtree as the callers iterate, and snapshot ids (the bytes of "<vol>/<snapshot>").
 */
package ontap.natives;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ontap.Snap;
import ontap.Storage;

public class SCManager {
    static final int NOT_FOUND = 0x20500101, INVALID_PATH = 0x20500103;

    /** A walk's state: its volume's snapshots and qtrees, and where it is. */
    static class Walk {
        String vol;
        List<File> snaps;
        List<String> qtrees = new ArrayList<>();
        int snap, qtree;
    }

    static final Map<Long, Walk> walks = new ConcurrentHashMap<>();
    static long handles = 1;

    public static boolean snapRestoreLicensed(Object self) {
        return ontap.Commands.hasLicence("snaprestore");
    }

    public static void scsetupqtreecnts0(Object self, String vol, Object sret) throws Exception {
        scsetupqtreecnts1(self, vol, null, null, true, sret);
    }

    /** Starts a walk of vol's snapshots (all, or snap) and their qtrees (all, or qtree). */
    public static void scsetupqtreecnts1(Object self, String vol, String snap, String qtree, boolean recursive, Object sret) throws Exception {
        if (!Storage.isVol(vol)) {
            Ext.set(sret, "errcode", INVALID_PATH);
            Ext.set(sret, "logString", "No volume named " + vol + ".\n");
            return;
        }
        Walk w = new Walk();
        w.vol = vol;
        w.snaps = new ArrayList<>(Snap.snapshots(vol));
        if (snap != null && !snap.isEmpty())
            w.snaps.removeIf(f -> !f.getName().equals(snap));
        if (snap != null && !snap.isEmpty() && w.snaps.isEmpty()) {
            Ext.set(sret, "errcode", NOT_FOUND);
            Ext.set(sret, "logString", "No snapshot named " + snap + ".\n");
            return;
        }
        String prefix = Storage.VOLS + vol + ".qtree.";
        for (String k : Registry.keys(prefix))
            if (qtree == null || qtree.isEmpty() || k.equals(prefix + qtree))
                w.qtrees.add(k.substring(prefix.length()));
        long h;
        synchronized (walks) {
            h = handles++;
        }
        walks.put(h, w);
        Ext.set(sret, "count", 1);
        Ext.set(sret, "slqHandle", h);
        Ext.set(sret, "iterHandle", h);
    }

    public static void sccleanupqtreecnts0(Object self, long handle) {
        walks.remove(handle);
    }

    public static void scsetupslq0(Object self, Object sret, Object slq) throws Exception {
        long h = (Long) Ext.get(sret, "slqHandle");
        Walk w = walks.get(h);
        Ext.set(slq, "volname", w.vol);
        Ext.set(slq, "count", w.snaps.size());
        Ext.set(slq, "sInfoHandle", h);
        Ext.set(slq, "iterHandle", h);
    }

    public static void scsetupqi0(Object self, Object slq, Object si) throws Exception {
        long h = (Long) Ext.get(slq, "sInfoHandle");
        Walk w = walks.get(h);
        File snap = w.snaps.get(w.snap++);
        w.qtree = 0;
        Ext.set(si, "snapname", snap.getName());
        Ext.set(si, "date", (int) (snap.lastModified() / 1000));
        Ext.set(si, "count", w.qtrees.size());
        Ext.set(si, "qInfoHandle", h);
        Ext.set(si, "iterHandle", h);
    }

    public static void scgetnextqi0(Object self, Object si, Object qi) throws Exception {
        Walk w = walks.get((Long) Ext.get(si, "qInfoHandle"));
        String q = w.qtrees.get(w.qtree++);
        Ext.set(qi, "name", q);
        Ext.set(qi, "contents", new File("/vol/" + w.vol + "/" + q).list() == null ? 0 : new File("/vol/" + w.vol + "/" + q).list().length);
        Ext.set(qi, "date", (int) (new File("/vol/" + w.vol + "/" + q).lastModified() / 1000));
        Ext.set(qi, "source", "");
    }

    /** Whether a single file of a snapshot can be restored: it must be there. */
    public static void scfilesfsrable0(Object self, String name, String dir, Object ret) throws Exception {
        if (!new File(dir, name).exists()) {
            Ext.set(ret, "errcode", NOT_FOUND);
            Ext.set(ret, "logString", dir + "/" + name + " not found.\n");
        }
    }

    public static void scsnapidtoname0(Object self, byte[] id, Object ret) throws Exception {
        String[] v = new String(id, "UTF-8").split("/", 2);
        if (v.length < 2 || !Storage.isVol(v[0]) || !new File("/vol/" + v[0] + "/.snapshot/" + v[1]).isDirectory()) {
            Ext.set(ret, "errcode", NOT_FOUND);
            Ext.set(ret, "logString", "No such snapshot.\n");
        } else
            Ext.set(ret, "snapname", "/vol/" + v[0] + "/.snapshot/" + v[1]);
    }

    /** name: /vol/<vol>/.snapshot/<snapshot>. */
    public static void scsnapnametoid0(Object self, String name, Object ret) throws Exception {
        String[] p = name.split("/");
        if (p.length != 5 || !p[1].equals("vol") || !p[3].equals(".snapshot") || !new File(name).isDirectory()) {
            Ext.set(ret, "errcode", NOT_FOUND);
            Ext.set(ret, "logString", "No snapshot " + name + ".\n");
        } else
            Ext.set(ret, "snapid", (p[2] + "/" + p[4]).getBytes("UTF-8"));
    }
}

/*
 * ONTAP stand-in: the bodies of netapp.util.Zapi's natives, ONTAPI's native half, answering
 * from the registry model. The context and its elements may come from any class loader
 * (each servlet loader has its own netapp.util), so they are used through reflection.
 */
package ontap.natives;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import ontap.Storage;

public class Zapi {
    static final int EAPINOTFOUND = 13005, EAPIMISSINGARGUMENT = 13006, EINVALIDINPUT = 13115;
    static final List<String> APIS = Arrays.asList("system-get-info", "system-get-version", "iscsi-service-status",
                                                   "fcp-service-status", "options-get", "options-set",
        "volume-list-info", "volume-options-list-info", "volume-set-option", "volume-get-filer-info", "volume-create",
        "volume-add", "volume-size", "volume-online", "volume-restrict", "volume-offline", "volume-destroy", "volume-rename",
        "volume-mirror", "volume-get-language", "volume-set-language", "volume-set-total-files", "aggr-list-info",
        "aggr-options-list-info", "aggr-set-option", "aggr-get-filer-info", "aggr-create", "aggr-add", "aggr-online",
        "aggr-restrict", "aggr-offline", "aggr-destroy", "aggr-rename", "aggr-mirror", "aggr-split", "disk-list-info",
        "quota-status", "quota-on", "quota-off", "quota-resize", "snapshot-list-info", "snapshot-create",
        "snapshot-delete", "snapshot-get-reserve", "snapshot-get-schedule", "qtree-list", "nfs-exportfs-list-rules",
        "nfs-exportfs-append-rules", "nfs-exportfs-modify-rule", "nfs-exportfs-delete-rules", "nfs-exportfs-load-exports",
        "vfiler-list-info", "vfiler-get-status", "vfiler-get-allowed-protocols");

    /** The APIs of licensed features (FCP, iSCSI, MultiStore), which a filer without the licence refuses. */
    static final java.util.Map<String, String> LICENSED = new java.util.HashMap<>();

    static {
        for (String a : "fcp-service-start fcp-service-stop".split(" "))
            LICENSED.put(a, "fcp");
        for (String a : ("iscsi-service-start iscsi-service-stop iscsi-node-get-name iscsi-node-set-name iscsi-target-alias-get-alias "
                         + "iscsi-target-alias-set-alias iscsi-target-alias-clear-alias iscsi-interface-list-info iscsi-interface-enable "
                         + "iscsi-interface-disable iscsi-tpgroup-create iscsi-tpgroup-destroy iscsi-tpgroup-list-info "
                         + "iscsi-tpgroup-interface-add iscsi-tpgroup-interface-delete iscsi-tpgroup-default-policy-get "
                         + "iscsi-tpgroup-default-policy-set iscsi-isns-get-info iscsi-isns-config iscsi-isns-start iscsi-isns-stop "
                         + "iscsi-isns-update iscsi-portal-list-info iscsi-initiator-list-info iscsi-session-list-info "
                         + "iscsi-initiator-auth-list-info iscsi-initiator-set-auth iscsi-initiator-delete-auth").split(" "))
            LICENSED.put(a, "iscsi");
        for (String a : ("vfiler-create vfiler-destroy vfiler-start vfiler-stop vfiler-setup vfiler-add-storage vfiler-remove-storage "
                         + "vfiler-add-ipaddress vfiler-remove-ipaddress vfiler-allow-protocol vfiler-disallow-protocol "
                         + "ipspace-list-info").split(" "))
            LICENSED.put(a, "multistore");
    }

    static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
                try {
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
        throw new RuntimeException("no method " + name);
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        return o.getClass().getField(name).get(o);
    }

    static String reg(String key, String def) {
        String v = Registry.getOrNull(key);
        return v == null ? def : v;
    }

    /** A child element of parent's class and namespace. */
    static Object element(Object parent, String name) throws ReflectiveOperationException {
        return parent.getClass().getConstructor(String.class, String.class).newInstance(call(parent, "namespace"), name);
    }

    public static boolean invokeApi1(Object ctx) {
        try {
            Object in = field(ctx, "in");
            Object out = field(ctx, "out");
            OutputStream stream = (OutputStream) field(ctx, "stream");
            if (out == null)
                out = call(in, "results_getInstance");
            answer((String) call(in, "name"), in, out);
            if (stream != null)
                stream.write(((String) call(out, "toString", (Object) null)).getBytes("UTF-8"));
            else
                ctx.getClass().getField("out").set(ctx, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void answer(String api, Object in, Object out) throws Exception {
        switch (api) {
        case "system-get-info": {
            Object info = element(out, "system-info");
            call(info, "child_add_string", "system-name", reg("options.system.hostname", ""));
            call(info, "child_add_string", "system-id", reg("status.system.id", ""));
            call(info, "child_add_string", "system-model", reg("status.system.model", ""));
            call(info, "child_add_string", "system-machine-type", reg("status.system.machine_type", ""));
            call(info, "child_add_string", "system-serial-number", reg("status.system.serial_number", ""));
            call(info, "child_add_string", "prod-type", reg("status.system.prod_type", "FAS"));
            call(info, "child_add_string", "supports-raid-array", reg("status.system.supports_raid_array", "false"));
            call(out, "child_add", info);
            break;
        }
        case "system-get-version":
            call(out, "child_add_string", "version", reg("status.version", ""));
            break;
        case "iscsi-service-status":
        case "fcp-service-status":
            call(out, "child_add_string", "is-available",
                 reg("status." + api.substring(0, api.indexOf('-')) + ".running", "false"));
            break;
        case "options-get":
        case "options-set": {
            String name = (String) call(in, "child_string", "name");
            if (name == null) {
                call(out, "results_set_failed", EAPIMISSINGARGUMENT, "name is missing");
                return;
            }
            String value = Registry.getOrNull("options." + name);
            if (value == null) {
                call(out, "results_set_failed", EINVALIDINPUT, "No such option " + name);
                return;
            }
            if (api.equals("options-set")) {
                value = (String) call(in, "child_string", "value");
                Registry.set("options." + name, value == null ? "" : value);
            } else {
                call(out, "child_add_string", "value", value);
                call(out, "child_add_string", "cluster-constraint", "none");
            }
            break;
        }
        default:
            if (LICENSED.containsKey(api)) {
                String feature = LICENSED.get(api);
                boolean licensed = ontap.Commands.hasLicence(feature);
                call(out, "results_set_failed", licensed ? Storage.EAPIERROR : 13008,
                     feature.toUpperCase() + (licensed ? ": the stand-in runs no such service" : " is not licensed"));
                return;
            }
            try {
                if (!volumeData(api, in, out) && !storage(api, in, out) && !exports(api, in, out))
                    call(out, "results_set_failed", EAPINOTFOUND, "Unable to find API: " + api);
            } catch (ontap.Storage.Refused e) {
                call(out, "results_set_failed", e.errno, e.getMessage());
            }
        }
    }

    /** A new child element of parent, added to it. */
    static Object add(Object parent, String name) throws ReflectiveOperationException {
        Object e = element(parent, name);
        call(parent, "child_add", e);
        return e;
    }

    static void put(Object e, String name, Object value) {
        call(e, "child_add_string", name, String.valueOf(value));
    }

    static String arg(Object in, String name) {
        return (String) call(in, "child_string", name);
    }

    /** The names of the disk-info elements under in's child of that name. */
    static List<String> diskNames(Object in, String name) {
        List<String> l = new java.util.ArrayList<>();
        Object disks = call(in, "child", name);
        if (disks != null)
            for (Object d : (java.util.Vector<?>) call(disks, "children"))
                l.add((String) call(d, "child_string", "name"));
        return l;
    }

    static int intArg(Object in, String name) {
        String v = arg(in, name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** The storage APIs, on the stand-in's model (ontap.Storage); false for an API it doesn't know. */
    static boolean storage(String api, Object in, Object out) throws Exception {
        String type = api.substring(0, api.indexOf('-'));
        boolean aggregate = type.equals("aggr");
        String tag = aggregate ? "aggregate" : "volume";
        String name = arg(in, tag);
        switch (api.substring(type.length())) {
        case "-list-info":
            if (api.equals("disk-list-info")) {
                Object details = add(out, "disk-details");
                for (String d : Storage.disks()) {
                    Object e = add(details, "disk-detail-info");
                    String raid = Storage.disk(d, "raid"), a = Storage.disk(d, "aggr");
                    put(e, "name", d);
                    put(e, "raid-state", raid.equals("spare") || raid.equals("broken") ? raid : "present");
                    put(e, "raid-type", raid.equals("broken") ? "pending" : raid);
                    if (a != null)
                        put(e, Storage.isTrad(a) ? "volume" : "aggregate", a);
                    put(e, "plex", Storage.disk(d, "plex") == null ? "" : Storage.disk(d, "plex"));
                    put(e, "shelf", Storage.disk(d, "shelf"));
                    put(e, "bay", Storage.disk(d, "bay"));
                    put(e, "port-name", Storage.disk(d, "chan"));
                    put(e, "pool", Storage.disk(d, "pool"));
                    put(e, "used-space", Storage.disk(d, "size"));
                    put(e, "physical-space", Storage.disk(d, "size"));
                    put(e, "serial-number", Storage.disk(d, "serial"));
                    put(e, "checksum-compatibility", "block");
                }
                return true;
            }
            if (!type.equals("volume") && !aggregate)
                return false;
            Storage.check(name == null || (aggregate ? Storage.isAggr(name) : Storage.isVol(name)), Storage.EVOLUMEDOESNOTEXIST,
                          "No " + tag + " named " + name + " exists");
            Object list = add(out, aggregate ? "aggregates" : "volumes");
            for (String n : aggregate ? Storage.aggrs() : Storage.vols())
                if (name == null || name.equals(n))
                    listInfo(add(list, aggregate ? "aggr-info" : "volume-info"), n, aggregate);
            return true;
        case "-options-list-info": {
            Storage.check(aggregate ? Storage.isAggr(name) : Storage.isVol(name), Storage.EVOLUMEDOESNOTEXIST,
                          "No " + tag + " named " + name + " exists");
            Object options = add(out, "options");
            String prefix = (aggregate ? Storage.AGGR_OPTS : Storage.VOL_OPTS) + name + ".";
            for (String k : Registry.keys(prefix)) {
                Object o = add(options, aggregate ? "aggr-option-info" : "volume-option-info");
                put(o, "name", k.substring(prefix.length()));
                put(o, "value", Registry.get(k));
            }
            return true;
        }
        case "-set-option": {
            String key = (aggregate ? Storage.AGGR_OPTS : Storage.VOL_OPTS) + name + "." + arg(in, "option-name");
            Storage.check(Registry.getOrNull(key) != null, EINVALIDINPUT, "Invalid option " + arg(in, "option-name"));
            Registry.set(key, arg(in, "option-value"));
            return true;
        }
        case "-get-filer-info": {
            put(out, "default-raidtype", reg("options.raid.default_raidtype", "raid4"));
            Object sizes = add(out, "raidgroup-size");
            for (String[] r : new String[][] { { "raid4", "8", "28", "2" }, { "raid_dp", "16", "28", "3" } }) {
                Object i = add(sizes, "raidgroup-size-info");
                put(i, "raidtype", r[0]);
                put(i, "default-size", r[1]);
                put(i, "maximum-size", r[2]);
                put(i, "minimum-size", r[3]);
            }
            put(out, "disk-types", reg("status.wafl.disk_types", ""));
            return true;
        }
        case "-create":
            if (arg(in, "containing-aggr-name") != null)
                Storage.createFlex(name, arg(in, "containing-aggr-name"), Storage.bytes(arg(in, "size")),
                                   arg(in, "language-code"), arg(in, "space-reserve"));
            else {
                String size = arg(in, "disk-size");
                Storage.create(name, !aggregate, diskNames(in, "disks"), intArg(in, "disk-count"),
                               size == null ? 0 : Long.parseLong(size) * 4096, intArg(in, "raid-size"),
                               arg(in, aggregate ? "raid-type" : "volume-raid-type"), arg(in, "language-code"));
                if ("true".equals(arg(in, "is-mirrored")))
                    Storage.mirror(name, diskNames(in, "mirror-disks"));
            }
            return true;
        case "-add": {
            String size = arg(in, "disk-size");
            Storage.add(name, diskNames(in, "disks"), intArg(in, "disk-count"), size == null ? 0 : Long.parseLong(size) * 4096);
            return true;
        }
        case "-size":
            put(out, "volume-size", Storage.size(Storage.resize(name, arg(in, "new-size"))));
            return true;
        case "-online":
        case "-restrict":
        case "-offline":
        case "-destroy": {
            String n = arg(in, aggregate ? "aggregate" : "name");
            if (api.endsWith("-destroy"))
                Storage.destroy(n, aggregate);
            else
                Storage.state(n, api.endsWith("-restrict") ? "restricted" : api.substring(type.length() + 1), aggregate);
            return true;
        }
        case "-rename":
            Storage.rename(name, arg(in, "new-" + tag + "-name"), aggregate);
            return true;
        case "-mirror":
            Storage.mirror(name, diskNames(in, "mirror-disks"));
            return true;
        case "-split":
            Storage.split(name, arg(in, "new-aggr-name"));
            return true;
        case "-get-language": {
            Storage.check(Storage.isVol(name), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + name + " exists");
            Storage.check("online".equals(Storage.vol(name, "state")), Storage.EVOLUMENOTONLINE, "Volume " + name + " is not online");
            String lang = Storage.vol(name, "lang");
            put(out, "language-code", lang);
            put(out, "language", lang + " (" + reg("etc.lang.description." + lang, lang) + ")");
            return true;
        }
        case "-set-language":
            Storage.check(Storage.isVol(name), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + name + " exists");
            Storage.check(Registry.getOrNull("etc.lang.description." + arg(in, "language-code")) != null, 13046,
                          "Invalid language " + arg(in, "language-code"));
            Registry.set(Storage.VOLS + name + ".lang", arg(in, "language-code"));
            return true;
        case "-set-total-files": {
            Storage.check(Storage.isVol(name), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + name + " exists");
            long n = Long.parseLong(arg(in, "requested-total-files"));
            Storage.check(n >= Storage.num(Storage.VOLS + name + ".filesused"), EINVALIDINPUT,
                          "The new maximum number of files is smaller than the number of files in use");
            Registry.set(Storage.VOLS + name + ".filestotal", String.valueOf(n));
            return true;
        }
        }
        return false;
    }

    /** The APIs of what a volume holds: snapshots, qtrees, quotas (ontap.Snap, ontap.Qtree). */
    static boolean volumeData(String api, Object in, Object out) throws Exception {
        String v = arg(in, "volume"), snap = arg(in, "snapshot");
        if (!api.equals("qtree-list") && api.matches("(snapshot|quota)-.*"))
            Storage.check(Storage.isVol(v), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + v + " exists");
        switch (api) {
        case "snapshot-list-info": {
            Object list = add(out, "snapshots");
            long cumulative = 0;
            for (java.io.File f : ontap.Snap.snapshots(v)) {
                long kb = new java.io.File(f, "inofile").length() / 1024;
                cumulative += kb;
                Object e = add(list, "snapshot-info");
                put(e, "name", f.getName());
                put(e, "access-time", f.lastModified() / 1000);
                put(e, "total", kb);
                put(e, "cumulative-total", cumulative);
                put(e, "busy", false);
                put(e, "dependency", "");
            }
            return true;
        }
        case "snapshot-create":
        case "snapshot-delete":
            ontap.Snap.run(api.endsWith("create") ? 13020 : 13021, "snap", api.substring(9), v, snap);
            return true;
        case "snapshot-get-reserve":
            put(out, "percent-reserved", Storage.vol(v, "snap.reserve"));
            return true;
        case "snapshot-get-schedule": {
            String[] w = Storage.vol(v, "snap.sched").split("[ @]");
            put(out, "weeks", w[0]);
            put(out, "days", w[1]);
            put(out, "hours", w[2]);
            put(out, "which-hours", w.length > 3 ? w[3] : "");
            return true;
        }
        case "qtree-list": {
            Object list = add(out, "qtrees");
            for (String vol : Storage.vols())
                if ((v == null || v.equals(vol)) && "online".equals(Storage.vol(vol, "state")))
                    for (var q : ontap.Qtree.qtrees(vol).entrySet()) {
                        Object e = add(list, "qtree-info");
                        put(e, "volume", vol);
                        put(e, "qtree", q.getKey());
                        put(e, "security-style", q.getValue()[0]);
                        put(e, "oplocks", q.getValue()[1]);
                        put(e, "status", "normal");
                    }
            return true;
        }
        case "quota-status":
            put(out, "status", reg(Storage.VOLS + v + ".quota", "off"));
            put(out, "substatus", "none");
            put(out, "quota-errors", reg(Storage.VOLS + v + ".quota_errors", ""));
            return true;
        case "quota-on":
        case "quota-off":
        case "quota-resize":
            ontap.Qtree.quota(api.substring(6), v);
            return true;
        }
        return false;
    }

    static final String[][] HOST_OPTIONS = { { "ro", "read-only" }, { "rw", "read-write" }, { "root", "root" } };

    /** The NFS export APIs over /etc/exports (ontap.Exports), and the filer's only vFiler, vfiler0. */
    static boolean exports(String api, Object in, Object out) throws Exception {
        java.util.LinkedHashMap<String, String> exports = api.startsWith("nfs-exportfs-") ? ontap.Exports.read() : null;
        switch (api) {
        case "nfs-exportfs-list-rules": {
            Object rules = add(out, "rules");
            for (java.util.Map.Entry<String, String> e : exports.entrySet())
                rule(add(rules, "exports-rule-info"), e.getKey(), e.getValue());
            return true;
        }
        case "nfs-exportfs-append-rules":
        case "nfs-exportfs-modify-rule": {
            Object rules = call(in, "child", api.endsWith("append-rules") ? "rules" : "rule");
            Storage.check(rules != null, EAPIMISSINGARGUMENT, "rules are missing");
            for (Object r : (java.util.Vector<?>) call(rules, "children")) {
                String path = arg(r, "pathname");
                Storage.check(api.endsWith("append-rules") || exports.containsKey(path), Storage.EAPIERROR,
                              "No export of " + path);
                exports.put(path, options(r));
            }
            ontap.Exports.write(exports);
            return true;
        }
        case "nfs-exportfs-delete-rules": {
            Object paths = call(in, "child", "pathnames");
            for (Object p : paths == null ? new java.util.Vector<>() : (java.util.Vector<?>) call(paths, "children"))
                Storage.check(exports.remove(arg(p, "name")) != null, Storage.EAPIERROR, "No export of " + arg(p, "name"));
            ontap.Exports.write(exports);
            return true;
        }
        case "nfs-exportfs-load-exports":
            return true;
        case "vfiler-list-info": {
            String name = arg(in, "vfiler");
            Storage.check(name == null || name.equals("vfiler0"), 13071, "No vfiler named " + name);
            Object v = add(add(out, "vfilers"), "vfiler-info");
            put(v, "name", "vfiler0");
            put(v, "ipspace", "default-ipspace");
            add(v, "vfnets");
            Object store = add(add(v, "vfstores"), "vfstore-info");
            put(store, "path", "/vol/" + reg("status.wafl.rootvolume", "vol0"));
            put(store, "status", "online");
            put(store, "is-etc", true);
            return true;
        }
        case "vfiler-get-status":
            Storage.check("vfiler0".equals(arg(in, "vfiler")), 13071, "No vfiler named " + arg(in, "vfiler"));
            put(out, "status", "running");
            return true;
        case "vfiler-get-allowed-protocols": {
            Storage.check("vfiler0".equals(arg(in, "vfiler")), 13071, "No vfiler named " + arg(in, "vfiler"));
            Object list = add(out, "allowed-protocols");
            for (String p : new String[] { "nfs", "cifs", "rsh", "iscsi" })
                put(add(list, "protocol-info"), "protocol", p);
            return true;
        }
        }
        return false;
    }

    /** An exports-rule-info of a line's options: ro/rw/root[=host:-host...], sec=..., anon=..., actual=..., nosuid. */
    static void rule(Object e, String path, String options) throws Exception {
        put(e, "pathname", path);
        for (String o : options.isEmpty() ? new String[0] : options.split(",")) {
            String k = o.replaceAll("=.*", ""), v = o.contains("=") ? o.substring(o.indexOf('=') + 1) : null;
            if (k.equals("actual") || k.equals("anon"))
                put(e, k.equals("actual") ? "actual-pathname" : "anon", v);
            else if (k.equals("nosuid"))
                put(e, "nosuid", true);
            else if (k.equals("sec")) {
                Object sec = add(e, "sec-flavor");
                for (String f : v.split(":"))
                    put(add(sec, "sec-flavor-info"), "flavor", f);
            } else
                for (String[] h : HOST_OPTIONS)
                    if (k.equals(h[0])) {
                        Object hosts = add(e, h[1]);
                        for (String name : v == null ? new String[] { null } : v.split(":")) {
                            Object host = add(hosts, "exports-hostname-info");
                            if (name == null)
                                put(host, "all-hosts", true);
                            else {
                                put(host, "name", name.replaceFirst("^-", ""));
                                if (name.startsWith("-"))
                                    put(host, "negate", true);
                            }
                        }
                    }
        }
    }

    /** The options of a line of an exports-rule-info. */
    static String options(Object r) {
        java.util.List<String> o = new java.util.ArrayList<>();
        if (arg(r, "actual-pathname") != null)
            o.add("actual=" + arg(r, "actual-pathname"));
        if (arg(r, "anon") != null)
            o.add("anon=" + arg(r, "anon"));
        if ("true".equals(arg(r, "nosuid")))
            o.add("nosuid");
        Object sec = call(r, "child", "sec-flavor");
        if (sec != null) {
            java.util.List<String> f = new java.util.ArrayList<>();
            for (Object i : (java.util.Vector<?>) call(sec, "children"))
                f.add(arg(i, "flavor"));
            o.add("sec=" + String.join(":", f));
        }
        for (String[] h : HOST_OPTIONS) {
            Object hosts = call(r, "child", h[1]);
            if (hosts == null)
                continue;
            java.util.List<String> names = new java.util.ArrayList<>();
            boolean all = false;
            for (Object i : (java.util.Vector<?>) call(hosts, "children"))
                if ("true".equals(arg(i, "all-hosts")))
                    all = true;
                else if (arg(i, "name") != null)
                    names.add(("true".equals(arg(i, "negate")) ? "-" : "") + arg(i, "name"));
            o.add(h[0] + (all || names.isEmpty() ? "" : "=" + String.join(":", names)));
        }
        return String.join(",", o);
    }

    /** One volume-info or aggr-info of the model. */
    static void listInfo(Object e, String n, boolean aggregate) throws Exception {
        String a = aggregate ? n : Storage.vol(n, "aggr");
        long total = aggregate ? Storage.aggrSize(n) : Storage.num(Storage.VOLS + n + ".sizetotal.bytes");
        long used = aggregate ? Storage.aggrUsed(n) : Storage.num(Storage.VOLS + n + ".sizeused.bytes");
        put(e, "name", n);
        put(e, "type", aggregate ? Storage.aggr(n, "type") : Storage.vol(n, "type"));
        put(e, "state", aggregate ? Storage.aggr(n, "state") : Storage.vol(n, "state"));
        put(e, "uuid", aggregate ? Storage.aggr(n, "uuid") : Storage.vol(n, "uuid"));
        put(e, "size-total", total);
        put(e, "size-used", used);
        put(e, "size-available", total - used);
        put(e, aggregate ? "size-percentage-used" : "percentage-used", total == 0 ? 0 : used * 100 / total);
        String files = aggregate ? (Storage.isVol(n) ? Storage.VOLS + n : null) : Storage.VOLS + n;
        put(e, "files-used", files == null ? 0 : Storage.num(files + ".filesused"));
        put(e, "files-total", files == null ? 0 : Storage.num(files + ".filestotal"));
        put(e, "raid-status", Storage.raidStatus(a));
        put(e, "raid-size", reg(Storage.AGGR_OPTS + a + ".raidsize", ""));
        put(e, "disk-count", Storage.disksOf(a, null).size());
        put(e, "checksum-style", "block");
        if (!aggregate) {
            put(e, "containing-aggregate", a);
            if (!Storage.isTrad(n))
                put(e, "space-reserve", reg(Storage.VOL_OPTS + n + ".guarantee", "volume"));
            return;
        }
        Object plexes = add(e, "plexes");
        for (String p : Storage.plexes(n)) {
            Object pi = add(plexes, "plex-info");
            put(pi, "name", "/" + n + "/" + p);
            put(pi, "is-online", !"offline".equals(Storage.aggr(n, "plex." + p + ".state")));
            Object rgs = add(pi, "raid-groups");
            for (String rg : Storage.raidGroups(n, p)) {
                Object ri = add(rgs, "raid-group-info");
                put(ri, "name", "/" + n + "/" + p + "/" + rg);
                Object disks = add(ri, "disks");
                for (String d : Storage.disksOf(n, p))
                    if (rg.equals(Storage.disk(d, "rg")))
                        put(add(disks, "disk-info"), "name", d);
            }
        }
        Object vols = add(e, "volumes");
        for (String v : Storage.volsOf(n))
            put(add(vols, "contained-volume-info"), "name", v);
    }

    public static boolean isapic0(String fullname) {
        return fullname.startsWith("filer:") && (APIS.contains(fullname.substring(6)) || LICENSED.containsKey(fullname.substring(6)));
    }

    public static boolean haspriv0(String user, String priv) {
        return "root".equals(user);
    }
}

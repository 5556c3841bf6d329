/*
 * ONTAP stand-in: the filer's network, a model in the registry, as the project's callers read it
 * (netapp.util.NetworkInterface, Vif, Vlan, IfShouldShowMacro): interfaces status.if.<if>.* (type 6 =
 * ethernet, vif, vlan or vlan-physical; up on/off; addr "address,netmask,broadcast,"; mediatype, mtusize,
 * mtusize_default, flowcontrol, wins, trusted, partneraddr), a vif's links status.vif.<vif>.link.<if>.state,
 * the default route status.route.default and routed status.routed. The console's ifconfig, vif, vlan,
 * route, routed and ping act on it; no interface of this machine is touched, and ping sends nothing: the
 * filer's own addresses answer.
 */
package ontap;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import netapp.util.Registry;

public class Net {
    static final String IF = "status.if.";

    static String get(String key) {
        return ontap.natives.Registry.getOrNull(key);
    }

    /** The interfaces of the model. */
    static TreeSet<String> interfaces() throws Exception {
        TreeSet<String> l = new TreeSet<>();
        for (String k : ontap.natives.Registry.keys(IF))
            if (k.endsWith(".type"))
                l.add(k.substring(IF.length(), k.length() - 5));
        return l;
    }

    /** An address as ifconfig takes it: numeric, or a name of /etc/hosts (`hostname` is the filer's name). */
    static String address(String a) throws Exception {
        a = a.replace("`hostname`", netapp.util.ONTAP.getHostName());
        if (a.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String b : a.split("\\."))
                if (Integer.parseInt(b) > 255)
                    return null;
            return a;
        }
        return netapp.util.EtcHosts.getHostByName(a);
    }

    /** ifconfig [-a | <if> [address] [netmask m] [broadcast b] [mediatype t] [mtusize n] [flowcontrol f] [[-]wins] [trusted|untrusted] [partner p|-partner] [up|down]] */
    static int ifconfig(String[] a, Session s) throws Exception {
        if (a.length < 2 || a[1].equals("-a")) {
            for (String i : interfaces())
                show(i, s);
            return 0;
        }
        String i = a[1], p = IF + i + ".";
        if (get(p + "type") == null) {
            s.err.println("ifconfig: " + i + ": no such interface");
            return 1;
        }
        if (a.length == 2) {
            show(i, s);
            return 0;
        }
        String[] addr = (get(p + "addr") == null ? ",,," : get(p + "addr") + ",,,").split(",", -1);
        String up = null;
        for (int k = 2; k < a.length; k++) {
            String w = a[k];
            if (w.matches("up|down"))
                up = w.equals("up") ? "on" : "off";
            else if (w.matches("wins|-wins|trusted|untrusted"))
                Registry.set(p + w.replace("-", "").replace("un", ""), w.matches("wins|trusted") ? "on" : "off");
            else if (w.equals("-partner"))
                Registry.delete(p + "partneraddr");
            else if (w.matches("netmask|broadcast|mediatype|mtusize|flowcontrol|partner") && k + 1 < a.length) {
                String v = a[++k];
                if (w.matches("netmask|broadcast") && address(v) == null) {
                    s.err.println("ifconfig: " + v + ": bad value");
                    return 1;
                }
                if (w.equals("netmask"))
                    addr[1] = v;
                else if (w.equals("broadcast"))
                    addr[2] = v;
                else
                    Registry.set(p + (w.equals("partner") ? "partneraddr" : w), v);
            } else {
                String v = address(w);
                if (v == null) {
                    s.err.println("ifconfig: " + w + ": bad value");
                    return 1;
                }
                addr[0] = v;
                if (up == null)
                    up = "on";
            }
        }
        if (!addr[0].isEmpty())
            Registry.set(p + "addr", addr[0] + "," + addr[1] + "," + addr[2] + ",");
        if ("on".equals(up) && addr[0].isEmpty() && !"vlan-physical".equals(get(p + "type"))) {
            s.err.println("ifconfig: " + i + ": no address configured");
            return 1;
        }
        if (up != null)
            Registry.set(p + "up", up);
        return 0;
    }

    /** ifstat -a | <if>: an interface's traffic: the loopback's of this machine for those on 127.0.0.1, none for others. */
    static int ifstat(String[] a, Session s) throws Exception {
        long[] lo = Stats.netBytes("lo");
        long in = lo[0], out = lo[1];
        for (String i : interfaces())
            if (a.length > 1 && (a[1].equals("-a") || a[1].equals(i))) {
                boolean local = String.valueOf(get(IF + i + ".addr")).startsWith("127.");
                s.out.println("-- interface  " + i + "  (" + ("on".equals(get(IF + i + ".up")) ? "up" : "down") + ") --");
                s.out.println("RECEIVE   Total bytes: " + (local ? in : 0));
                s.out.println("TRANSMIT  Total bytes: " + (local ? out : 0));
            }
        return 0;
    }

    static void show(String i, Session s) {
        String p = IF + i + ".";
        String[] addr = (String.valueOf(get(p + "addr")) + ",,,").split(",", -1);
        s.out.println(i + ": flags=<" + ("on".equals(get(p + "up")) ? "UP" : "DOWN") + "> mtu "
                      + (get(p + "mtusize") != null ? get(p + "mtusize") : get(p + "mtusize_default")));
        if (!addr[0].isEmpty() && !addr[0].equals("null"))
            s.out.println("\tinet " + addr[0] + (addr[1].isEmpty() ? "" : " netmask " + addr[1])
                          + (addr[2].isEmpty() ? "" : " broadcast " + addr[2]));
        if (get(p + "mediatype") != null)
            s.out.println("\tmediatype " + get(p + "mediatype"));
    }

    /** vif create single|multi <vif> <if>... | vif destroy <vif> | vif status [<vif>] */
    static int vif(String[] a, Session s) throws Exception {
        if (a.length >= 5 && a[1].equals("create") && a[2].matches("single|multi")) {
            String v = a[3];
            if (get(IF + v + ".type") != null) {
                s.err.println("vif: interface " + v + " already exists");
                return 1;
            }
            for (int k = 4; k < a.length; k++) {
                String l = a[k], t = get(IF + l + ".type");
                if (t == null || !t.equals("6") && !t.equals("vif")
                    || ontap.natives.Registry.keys("status.vif.").stream().anyMatch(key -> key.endsWith(".link." + l + ".state"))) {
                    s.err.println("vif: " + l + " is not an unused network interface");
                    return 1;
                }
                if ("on".equals(get(IF + l + ".up"))) {
                    s.err.println("vif: " + l + " is up; configure it down first");
                    return 1;
                }
            }
            Registry.set(IF + v + ".type", "vif");
            Registry.set(IF + v + ".up", "off");
            Registry.set(IF + v + ".mtusize_default", "1500");
            Registry.set("status.vif." + v + ".xmitpolicy", a[2]);
            for (int k = 4; k < a.length; k++)
                Registry.set("status.vif." + v + ".link." + a[k] + ".state", "up");
            return 0;
        }
        if (a.length == 3 && a[1].equals("destroy")) {
            if (!"vif".equals(get(IF + a[2] + ".type"))) {
                s.err.println("vif: " + a[2] + ": no such vif");
                return 1;
            }
            if ("on".equals(get(IF + a[2] + ".up"))) {
                s.err.println("vif: " + a[2] + " is up; configure it down first");
                return 1;
            }
            Registry.deleteTree(IF + a[2] + ".");
            Registry.deleteTree("status.vif." + a[2] + ".");
            return 0;
        }
        if (a.length <= 3 && a.length > 1 && a[1].equals("status")) {
            for (String i : interfaces())
                if ("vif".equals(get(IF + i + ".type")) && (a.length == 2 || a[2].equals(i))) {
                    List<String> links = new ArrayList<>();
                    for (String k : ontap.natives.Registry.keys("status.vif." + i + ".link."))
                        links.add(k.substring(("status.vif." + i + ".link.").length(), k.length() - 6));
                    s.out.println(i + ": " + get("status.vif." + i + ".xmitpolicy") + " " + String.join(" ", links)
                                  + ("on".equals(get(IF + i + ".up")) ? " up" : " down"));
                }
            return 0;
        }
        s.err.println("usage: vif create single|multi <vif> <interface> ... | vif destroy <vif> | vif status [<vif>]");
        return 2;
    }

    /** vlan create|add <if> <tag>... | vlan delete [-q] <if> [<tag>] */
    static int vlan(String[] a, Session s) throws Exception {
        int k = a.length > 2 && a[2].equals("-q") ? 3 : 2;
        if (a.length <= k || !a[1].matches("create|add|delete")) {
            s.err.println("usage: vlan create|add <interface> <tag> ... | vlan delete [-q] <interface> [<tag>]");
            return 2;
        }
        String i = a[k], t = get(IF + i + ".type");
        if (t == null || !t.equals("6") && !t.equals("vif") && !t.equals("vlan-physical")
            || a[1].equals("add") && !t.equals("vlan-physical") || a[1].equals("delete") && !t.equals("vlan-physical")) {
            s.err.println("vlan: " + i + ": no such " + (a[1].equals("create") ? "interface" : "vlan interface"));
            return 1;
        }
        if (a[1].equals("delete")) {
            for (String v : interfaces())
                if (v.startsWith(i + "-") && (a.length == k + 1 || v.equals(i + "-" + a[k + 1])))
                    Registry.deleteTree(IF + v + ".");
            if (interfaces().stream().noneMatch(v -> v.startsWith(i + "-")))
                Registry.set(IF + i + ".type", get(IF + i + ".vlan_parent_type"));
            return 0;
        }
        for (int j = k + 1; j < a.length; j++)
            if (!a[j].matches("\\d+") || Integer.parseInt(a[j]) < 1 || Integer.parseInt(a[j]) > 4094) {
                s.err.println("vlan: " + a[j] + ": a tag is 1 to 4094");
                return 1;
            }
        if (!t.equals("vlan-physical")) {
            Registry.set(IF + i + ".vlan_parent_type", t);
            Registry.set(IF + i + ".type", "vlan-physical");
        }
        for (int j = k + 1; j < a.length; j++) {
            Registry.set(IF + i + "-" + a[j] + ".type", "vlan");
            Registry.set(IF + i + "-" + a[j] + ".up", "off");
            Registry.set(IF + i + "-" + a[j] + ".mtusize_default", get(IF + i + ".mtusize_default"));
        }
        return 0;
    }

    /** route add|delete default <gateway> [metric] */
    static int route(String[] a, Session s) throws Exception {
        if (a.length < 4 || !a[1].matches("add|delete") || !a[2].equals("default") || address(a[3]) == null) {
            s.err.println("usage: route add|delete default <gateway> [metric]");
            return 2;
        }
        if (a[1].equals("add"))
            Registry.set("status.route.default", address(a[3]));
        else
            Registry.delete("status.route.default");
        return 0;
    }

    /** routed on|off|status */
    static int routed(String[] a, Session s) throws Exception {
        if (a.length == 2 && a[1].matches("on|off"))
            Registry.set("status.routed", a[1]);
        else if (a.length == 2 && a[1].equals("status"))
            s.out.println("RIP snooping is " + ("on".equals(get("status.routed")) ? "on" : "off")
                          + ", default gateway " + get("status.route.default"));
        else {
            s.err.println("usage: routed on|off|status");
            return 2;
        }
        return 0;
    }

    /** ping <host> [count]: the filer's own addresses are alive; others don't answer. */
    static int ping(String[] a, Session s) throws Exception {
        if (a.length < 2) {
            s.err.println("usage: ping <host> [count]");
            return 2;
        }
        String addr = address(a[1]);
        if (addr == null) {
            s.err.println("ping: unknown host: " + a[1]);
            return 1;
        }
        for (String i : interfaces())
            if (String.valueOf(get(IF + i + ".addr")).startsWith(addr + ",")) {
                s.out.println(a[1] + " is alive");
                return 0;
            }
        s.out.println("no answer from " + a[1]);
        return 1;
    }
}

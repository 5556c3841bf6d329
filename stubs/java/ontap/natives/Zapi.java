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

public class Zapi {
    static final int EAPINOTFOUND = 13005, EAPIMISSINGARGUMENT = 13006, EINVALIDINPUT = 13115;
    static final List<String> APIS = Arrays.asList("system-get-info", "system-get-version", "iscsi-service-status",
                                                   "fcp-service-status", "options-get", "options-set");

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
            call(out, "results_set_failed", EAPINOTFOUND, "Unable to find API: " + api);
        }
    }

    public static boolean isapic0(String fullname) {
        return fullname.startsWith("filer:") && APIS.contains(fullname.substring(6));
    }

    public static boolean haspriv0(String user, String priv) {
        return "root".equals(user);
    }
}

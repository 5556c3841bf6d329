/*
 * ONTAP stand-in: what the natives of the NDMP extensions for licensed features answer. SnapMirror, SnapVault,
 * SAN (FCP/iSCSI), vFilers (MultiStore) and WORM volumes (SnapLock) need licences this filer doesn't have (and
 * none can be added), so each native refuses with the not-licensed result its caller already models. Also the
 * reflection these natives and SCManager's share on the ndmpd classes.
 */
package ontap.natives;

import java.lang.reflect.Constructor;

class Ext {
    static final int SM_NOT_LICENSED = 542114305, SV_NOT_LICENSED = 0x20500301, VFILER_NOT_LICENSED = 0x20500701,
        SAN_NOT_IMPLEMENTED = 1;

    /** An object of a netapp.daemons.ndmpd class, of self's loader, from the constructor that takes args. */
    static Object make(Object self, String cls, Object... args) {
        try {
            Class<?> c = self.getClass().getClassLoader().loadClass("netapp.daemons.ndmpd." + cls);
            for (Constructor<?> k : c.getDeclaredConstructors())
                if (k.getParameterCount() == args.length && fits(k.getParameterTypes(), args)) {
                    k.setAccessible(true);
                    return k.newInstance(args);
                }
            throw new NoSuchMethodException(cls + args.length);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++)
            if (types[i] == int.class ? !(args[i] instanceof Integer) : !types[i].isInstance(args[i]))
                return false;
        return true;
    }

    /** The same, with fields set instead. */
    static Object with(Object self, String cls, Object... fields) {
        Object o = make(self, cls);
        for (int i = 0; i < fields.length; i += 2)
            set(o, (String) fields[i], fields[i + 1]);
        return o;
    }

    /** The field of o's class (or a superclass's) of that name, made accessible. */
    static java.lang.reflect.Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        throw new RuntimeException("no field " + name);
    }

    static void set(Object o, String field, Object value) {
        try {
            field(o, field).set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object o, String field) {
        try {
            return field(o, field).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object sm(Object self) {
        return make(self, "SMReturnType", SM_NOT_LICENSED, 2, "SnapMirror is not licensed.\n");
    }

    static Object sv(Object self) {
        return make(self, "SVReturnType", SV_NOT_LICENSED, 2, "SnapVault is not licensed.\n");
    }
}

/* ONTAP stand-in: the bodies of netapp.cmds.ndmpc.metadata.NdmpMetaFileFactory's natives: ndmpcopy's dump-dates file, /etc/ndmpcopy_dumpdates (setting ontap.ndmpcopy.dumpdates). */
package ontap.natives;

public class NdmpMetaFileFactory {
    static String file() {
        return System.getProperty("ontap.ndmpcopy.dumpdates", "/etc/ndmpcopy_dumpdates");
    }

    /** The dump-dates file, opened: a new NdmpMetaDDateFile of the caller's loader. */
    public static Object createFile() throws ReflectiveOperationException {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .walk(s -> s.filter(f -> f.getClassName().startsWith("netapp.cmds.ndmpc.")).findFirst()).get().getDeclaringClass();
        java.lang.reflect.Constructor<?> c = Class.forName("netapp.cmds.ndmpc.metadata.NdmpMetaDDateFile", true, caller.getClassLoader())
            .getDeclaredConstructor(String.class, int.class);
        c.setAccessible(true);
        return c.newInstance(file(), NdmpMetaDDateFile.open());
    }

    public static void deleteFile(String path) {
        new java.io.File(path).delete();
    }
}

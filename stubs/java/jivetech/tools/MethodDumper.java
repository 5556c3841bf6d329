/*
 * Stand-in for jivetech.tools.MethodDumper, the filer JIT's disassembler (Jive Technology; not
 * to be had). This JVM's JIT keeps no code it could dump: it says so for the method asked for.
 */
package jivetech.tools;

public class MethodDumper {
    /** args: arch, class, method. */
    public static void main(String[] args) throws Exception {
        Class<?> c = Class.forName(args[1]);
        for (java.lang.reflect.Method m : c.getDeclaredMethods())
            if (m.getName().equals(args[2]))
                System.out.println(m + ": no " + args[0] + " code (the JIT of this JVM keeps none to dump)");
    }
}

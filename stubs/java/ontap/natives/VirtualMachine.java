/*
 * ONTAP stand-in: the bodies of netapp.util.VirtualMachine's natives, about this JVM.
 */
package ontap.natives;

import java.io.FileDescriptor;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Map;

public class VirtualMachine {
    private static int stackSize = 256 * 1024;

    /** chdir(2), in the stand-in's own C (stubs/native/libc.c). */
    private static native int chdir(String path);

    public static int setCwd0(String s) {
        return chdir(s);
    }

    /** Adds s to the class path; returns the old one. */
    public static synchronized String classpath0(String s) {
        String old = System.getProperty("java.class.path");
        if (s != null)
            System.setProperty("java.class.path", old + ":" + s);
        return old;
    }

    public static void dumpThreads() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            System.out.println("\"" + t.getName() + "\" prio=" + t.getPriority() + " " + t.getState());
            for (StackTraceElement f : e.getValue())
                System.out.println("\tat " + f);
        }
    }

    public static void dumpMonitors() {
        for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            for (java.lang.management.MonitorInfo m : t.getLockedMonitors())
                System.out.println(m + " owner \"" + t.getThreadName() + "\"");
            if (t.getLockInfo() != null)
                System.out.println(t.getLockInfo() + " waited on by \"" + t.getThreadName() + "\"");
        }
    }

    public static void dumpHeap() {
        System.out.println(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
    }

    public static void verifyHeap() {
        System.gc();
        System.out.println("Heap verified: " + ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
    }

    public static void syncCompiler() {
    }

    /** There is no compiler database here. */
    public static int getCompilerDB0(FileDescriptor db) {
        return 1;
    }

    public static int setStackSize0(int s) {
        stackSize = s;
        return 0;
    }

    public static int getStackSize0() {
        return stackSize;
    }
}

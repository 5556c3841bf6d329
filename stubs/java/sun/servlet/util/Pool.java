/*
 * Stand-in for JSDK 2.0's sun.servlet.util.Pool (not on Maven Central):
 * a pool of reusable objects of one class.
 */
package sun.servlet.util;

import java.util.Vector;

public class Pool {
    private final String className;
    private final Vector free = new Vector();

    public Pool(String className) {
        this.className = className;
    }

    /** A freed object, or a new one. */
    public synchronized Object alloc() {
        if (!free.isEmpty()) {
            Object o = free.lastElement();
            free.removeElementAt(free.size() - 1);
            return o;
        }
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Pool: cannot make a " + className + ": " + e);
        }
    }

    public synchronized void free(Object o) {
        free.addElement(o);
    }
}

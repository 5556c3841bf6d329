package netapp.servlet;

/**
 * The thread group one servlet invocation runs in.
 */
class ServletGroup extends ThreadGroup {
    ServletGroup(String name) {
        super(name);
    }
}

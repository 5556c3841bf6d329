/*
 * Exposes registry operations as request actions: single and indexed reads and writes, delete,
 * load, commit, a cookie-based walk over keys, and regenerating rc settings from the registry.
 * Each action echoes debug data and its input parameters, then checks its required parameters,
 * failing with code "2". It then calls Registry and ends with success, or with code "4" carrying
 * the IOException message. A walk needs three calls in order: walkinit returns a cookie, walknext
 * is called repeatedly with it, and walkend closes it.
 */
package netapp.servlets.admin.obj;

import java.io.IOException;

import netapp.servlets.util.ApiObject;
import netapp.util.EtcRc;
import netapp.util.Registry;

public class registry extends ApiObject {

    /**
     * A key that is absent from the registry (Registry.get returns null) still succeeds; the
     * output then simply has no "value" pair.
     */
    public void getAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String key = getParameter("key");
        if (key == null) {
            error("2", "No key parameter");
            return;
        }
        try {
            String value = Registry.get(key);
            if (value != null) set("value", value);
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    /**
     * Reads key0, key1, ... and returns valueN for each. The loop stops at the first missing
     * index, so with key0, key1 and key3 only the first two are read. The first IOException stops
     * the action, and the error text names the failing key.
     */
    public void getnAction() {
        addDebugOutput();
        addInputParametersToOutput();
        if (getParameter("key0") == null) {
            error("2", "No key0 parameter");
            return;
        }
        // The loop has no bound of its own; it ends only at a missing keyN parameter or an
        // IOException.
        for (int index = 0; ; index++) {
            String key = getParameter("key" + Integer.toString(index));
            if (key == null) {
                success();
                return;
            }
            try {
                String value = Registry.get(key);
                if (value != null) set("value" + Integer.toString(index), value);
            } catch (IOException ioexception) {
                error("4", key + " : " + ioexception.getMessage());
                return;
            }
        }
    }

    /**
     * The write is done with the caller's credentials. A non-null warning from the registry is
     * returned as "message" and still counts as success.
     */
    public void setAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String key = getParameter("key");
        if (key == null) {
            error("2", "No key parameter");
            return;
        }
        String value = getParameter("value");
        if (value == null) {
            error("2", "No value parameter");
            return;
        }
        try {
            String warning = Registry.setAndGetWarning(key, value, cred);
            if (warning != null) set("message", warning);
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    /**
     * Writes indexed keyN/valueN pairs. Without lastKey, writing stops at the first missing keyN.
     * With lastKey, every index from 0 to lastKey is visited and gaps are skipped: lastKey=3 with
     * key0 and key2 writes both. Each warning goes to messageN under the index of its pair.
     */
    public void setnAction() {
        addDebugOutput();
        addInputParametersToOutput();
        if (getParameter("key0") == null) {
            error("2", "No key0 parameter");
            return;
        }
        // Only value0 is required here; at a later index, a key whose value is missing is skipped
        // without an error.
        if (getParameter("value0") == null) {
            error("2", "No value parameter");
            return;
        }
        // A negative last key means: stop at the first missing key
        int lastKey = -1;
        String lastKeyParam = getParameter("lastKey");
        if (lastKeyParam != null) try {
            lastKey = Integer.parseInt(lastKeyParam);
        } catch (NumberFormatException numberformatexception) {
            error("2", "Invalid lastKey parameter: " + lastKeyParam);
            return;
        }
        // When lastKey is negative, the condition is always true and only the break on a missing
        // key ends the loop.
        for (int index = 0; lastKey < 0 || index <= lastKey; index++) {
            String key = getParameter("key" + Integer.toString(index));
            if (key == null) {
                if (lastKey < 0) break;
                continue;
            }
            String value = getParameter("value" + Integer.toString(index));
            if (value != null) try {
                String warning = Registry.setAndGetWarning(key, value, cred);
                if (warning != null) set("message" + Integer.toString(index), warning);
            } catch (IOException ioexception) {
                error("4", ioexception.getMessage());
            }
        }

        success();
    }

    public void deleteAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String key = getParameter("key");
        if (key == null) {
            error("2", "No key parameter");
            return;
        }
        try {
            Registry.delete(key);
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    /**
     * The password may be null; it is passed to Registry.load unchanged, as commitAction does with
     * Registry.commit.
     */
    public void loadAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String password = getParameter("password");
        try {
            Registry.load(password);
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    public void commitAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String password = getParameter("password");
        try {
            Registry.commit(password);
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    /**
     * The prefix defaults to "" when omitted. The flags value is 1, or 9 when walktype is
     * "shallow". A null cookie from Registry.walkinit means the walk could not be started.
     */
    public void walkinitAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String prefix = getParameter("prefix");
        if (prefix == null) prefix = "";
        int flags = 1;
        String value = getParameter("walktype");
        if (value != null && value.equals("shallow")) flags |= 8;
        value = Registry.walkinit(prefix, flags);
        if (value == null) error("4", "Unable to create cookie"); else {
            set("cookie", value);
            success();
        }
    }

    /**
     * Needs the cookie from walkinit. Without repeat it returns one key as "key"; with repeat it
     * returns up to count keys as keyN. Unless walktype is shallow, each key's value is also read.
     * When the walk is exhausted, it succeeds with no key set.
     */
    public void walknextAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String cookie = getParameter("cookie");
        if (cookie == null) {
            error("2", "No cookie parameter");
            return;
        }
        boolean shallow = false;
        String value = getParameter("walktype");
        if (value != null && value.equals("shallow")) shallow = true;
        String repeat = getParameter("repeat");
        try {
            if (repeat != null) {
                int count;
                try {
                    count = Integer.parseInt(repeat);
                } catch (Exception exception) {
                    error("Unable to parse repeat parameters - " + exception.getMessage());
                    return;
                }
                // With repeat=5 and two keys left, key0 and key1 are set, and the third call
                // returns null and breaks out. A count of zero or less skips the loop and succeeds
                // with nothing set.
                for (int index = 0; index < count; index++) {
                    value = Registry.walknext(cookie);
                    if (value == null) {
                        if (index == 0) {
                            success();
                            return;
                        }
                        break;
                    }
                    String suffix = Integer.toString(index);
                    set("key" + suffix, value);
                    if (!shallow) {
                        // The walked key is replaced by its value here; the key has already been
                        // stored as keyN.
                        value = Registry.get(value);
                        if (value != null) set("value" + suffix, value);
                    }
                }

            } else {
                value = Registry.walknext(cookie);
                if (value != null) {
                    set("key", value);
                    if (!shallow) {
                        value = Registry.get(value);
                        if (value != null) set("value", value);
                    }
                }
            }
            success();
            return;
        } catch (IOException ioexception) {
            error("4", ioexception.getMessage());
            return;
        }
    }

    /**
     * Passes the cookie to Registry.walkend to close the walk that walkinit started.
     */
    public void walkendAction() {
        addDebugOutput();
        addInputParametersToOutput();
        String cookie = getParameter("cookie");
        if (cookie == null) error("2", "No cookie parameter"); else {
            Registry.walkend(cookie);
            success();
        }
    }

    /**
     * An IOException is reported by its message alone; any other exception also prints a stack
     * trace and is reported through toString.
     */
    public void updatercAction() {
        addDebugOutput();
        addInputParametersToOutput();
        try {
            EtcRc.updateFromRegistry();
            success();
        } catch (IOException ioexception) {
            error("4", "Exception while updating registry, msg=" + ioexception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            error("4", "Exception while updating registry, msg=" + exception.toString());
        }
    }
}

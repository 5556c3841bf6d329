package netapp.util;

import java.util.Comparator;

/**
 * Orders file names by plain string order.
 */
class Strcmp implements Comparator {
    public int compare(Object a, Object b) {
	return ((String) a).compareTo((String) b);
    }
}

package netapp.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration with no elements.
 */
public class NullEnumeration implements Enumeration {
    public boolean hasMoreElements() {
	return false;
    }

    public Object nextElement() {
	throw new NoSuchElementException();
    }
}

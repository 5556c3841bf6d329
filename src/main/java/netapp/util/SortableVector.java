package netapp.util;

import java.util.Vector;

/**
 * A Vector that sorts itself, by string order or by a Sorter.Comparer.
 */
public class SortableVector extends Vector {
    public void sort() {
	sort(Sorter.ascii_comparer);
    }

    public void sort(Sorter.Comparer c) {
	Object[] a = new Object[size()];
	copyInto(a);
	Sorter.sort(a, c);
	for (int i = 0; i < a.length; i++)
	    setElementAt(a[i], i);
    }
}

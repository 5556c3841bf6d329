package netapp.util;

import java.util.Vector;

/**
 * One name and id of /etc/passwd or /etc/group.
 */
class Ent {
    String name;
    int id;

    Ent(String name, int id) {
	this.name = name;
	this.id = id;
    }

    /** The entries of v, sorted by id. */
    static Ent[] sort(Vector v) {
	Ent[] a = new Ent[v.size()];
	v.copyInto(a);
	Sorter.sort(a, new Sorter.Comparer() {
		public int compare(Object x, Object y) {
		    return ((Ent) x).id - ((Ent) y).id;
		}
	    });
	return a;
    }

    /** The name of id in the sorted entries, or the id itself. */
    static String byid(Ent[] a, int id) {
	int lo = 0, hi = a.length - 1;
	while (lo <= hi) {
	    int mid = (lo + hi) >>> 1;
	    if (a[mid].id < id)
		lo = mid + 1;
	    else if (a[mid].id > id)
		hi = mid - 1;
	    else
		return a[mid].name;
	}
	return Integer.toString(id);
    }
}

package netapp.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  General purpose sort routines using QuickSort.
 */
public class Sorter {
    public interface Comparer {
	/** Compare two objects. Return less than 0 if object one is less
	    (greater) than object two, 0 if it is equal, and greater than 0 if
	    it is greater (less) than object two */
	public int compare(Object one, Object two) ;
    }

    public interface Comparable{
	/** Compare this object to an object of the same type. Return less than 0 if
	 *  the current object is less (greater) than object two, 0 if it is equal, 
	 *  and greater than 0 if it is greater (less) than object two
	 */
	public int compareTo(Object two);
    }

    /**
     * Casts both arguments to String, so non-string elements throw ClassCastException. The
     * comparison is case-sensitive, so "B" sorts before "a".
     */
    public static Comparer ascii_comparer = new Comparer(){
	public int compare(Object one, Object two){
	    return ((String)one).compareTo((String)two);
	}
    };

    /**
     * Elements must implement Sorter.Comparable, the nested interface, not java.lang.Comparable.
     */
    public static Comparer comparable_comparer = new Comparer(){
	public int compare(Object one, Object two){
	    return ((Comparable)one).compareTo(two);	    
	}
    };

    /** Sort list of strings ignoring case. */
    public static void sortIgnoreCase(String[] sortlist){
	sortIgnoreCase( sortlist, 0, sortlist.length-1, true);
    }
    
    /** Sort list of strings ignoring case. */
    public static void sortIgnoreCase(String[] sortlist, int from, int to, 
				      boolean up){
	
	if (null == sortlist || 2 > sortlist.length){
	    return;
	}
	// Create lowercase duplicates of original strings
	String[] duplicate = new String[sortlist.length];
	for(int j = 0; j < sortlist.length; j++){
	    // Every element must be non-null to be lowercased.
	    duplicate[j] = sortlist[j].toLowerCase();
	}
	// The lowercase copies are the sort keys and the originals move along as follow. sortlist ends
	// up ordered ignoring case while keeping its original spelling.
	sort(duplicate, sortlist, from, to, up, ascii_comparer);
	return;
    }

    /** Sort list of strings. */
    public static void sort(String[] sortlist){
	sort( sortlist, 0, sortlist.length-1, true, ascii_comparer);
    }
    
    /** Sort list of comparable objects. */
    public static void sort(Comparable[] sortlist){
	sort( sortlist, null, 0, sortlist.length-1, true);
    }

    /** Sort list of comparable objects. */
    public static void sort(Comparable[] sortlist, int from, int to, 
				      boolean up){
	sort( sortlist, null, from, to, up, comparable_comparer);
    }

    /** Sort list of comparable objects into order indicated. */
    public static void sort(Comparable[] sortlist, Object[] follow, boolean up){
	sort( sortlist, follow, 0, sortlist.length-1, up);
    }
    
    /** Sort list of comparable objects. */
    public static void sort(Comparable[] sortlist, Object[] follow,
				      int from, int to, boolean up){
	sort( sortlist, follow, from, to, up, comparable_comparer);
    }

    /** Sort list of objects */
    public static void sort(Object[] sortlist, Comparer comp){
	sort( sortlist, null, 0, sortlist.length-1, true, comp);
    }
    
    /** Sort list of objects */
    public static void sort(Object[] sortlist, int from, int to, 
				      boolean up, 
				      Comparer comp){
	sort( sortlist, null, from, to, up, comp);
    }
    
    /** Sort objects from hashtable */
    public static Object[] sort(Hashtable sortlist){
	return sort( sortlist, true, comparable_comparer);
    }

    /** Sort objects from hashtable */
    public static Object[] sort(Hashtable sortlist, boolean up){
	return sort( sortlist, up, comparable_comparer);
    }

    /** Sort objects from hashtable */
    public static Object[] sort(Hashtable sortlist, Comparer comp){
	return sort( sortlist, true, comp);
    }

    /** Sort objects from hashtable */
    public static Object[] sort(Hashtable sortlist, boolean up, Comparer comp){
	// Only the values are sorted and the keys are dropped. The enumeration order does not matter
	// because everything is sorted afterwards.
	Object[] ret = new Object[sortlist.size()];
	Enumeration e = sortlist.elements();
	for(int j = 0; e.hasMoreElements(); j++){
	    ret[j] = (Object) e.nextElement();
	}
	sort(ret, null, 0, ret.length-1, up, comp);
	return ret;
    }

    
    /** General sort. Elements of follow are moved along with sortlist. */
    public static void sort(Object[] sortlist, Object[] follow, int from,
			    int to, boolean up, 	
			    Comparer comp){
	
	// The size check looks at the whole array, not the from..to range. A one-element range still
	// runs the loop and is left unchanged.
	if (null == sortlist || 2 > sortlist.length){
	    return;
	}
	int i = from, j = to;
	// The middle element of the range is the pivot. The sort is not stable, so equal elements may
	// change their relative order.
	Object med = sortlist[(from + to) / 2];
	do {
	    // With up false every comparison is reversed, which gives descending order.
	    if( up ) {
		while (i < to && 0 < comp.compare(med, sortlist[i])) ++i;
		while (j > from && 0 > comp.compare(med, sortlist[j])) --j;
	    }
	    else {
		while (i < to && 0 > comp.compare(med, sortlist[i])) ++i;
		while (j > from && 0 < comp.compare(med, sortlist[j])) --j;
	    }
	    if (i < j) {
		Object s = sortlist[i];
		sortlist[i] = sortlist[j];
		sortlist[j] = s;
		// follow must have an entry for every index up to to. It receives exactly the same swaps,
		// so pairs stay aligned.
		if(null != follow){
		    s            = follow[i];
		    follow[i]    = follow[j];
		    follow[j]    = s;
		}
	    }
	    if (i <= j) {
		i++;
		j--;
	    }
	} while (i <= j);
	if (from < j) sort(sortlist, follow, from, j, up, comp);
	if (i < to) sort(sortlist, follow, i, to, up, comp);
    }
}

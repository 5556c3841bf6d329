package netapp.util;

import java.util.Enumeration;

/**
 * Pairs that fall back on a parent's pairs for names they don't hold.
 */
public class NestedPairs extends Pairs {
    private Pairs parent;
    protected String configName;

    public NestedPairs(Pairs parent) {
	this(parent, null);
    }

    public NestedPairs(Pairs parent, String configName) {
	this.parent = parent;
	this.configName = configName;
    }

    /** Pairs names[i]=values[i], with no parent. */
    public NestedPairs(String[] names, String[] values) {
	this((Pairs) null);
	for (int i = 0; names != null && i < names.length; i++)
	    set(names[i], values[i]);
    }

    public Pairs parent() {
	return parent;
    }

    public String get(String name) {
	String value = getNoRecursion(name);
	if (value == null && parent != null)
	    value = parent.get(name);
	return value;
    }

    public String get(String name, String def) {
	String value = get(name);
	return value == null ? def : value;
    }

    public String getNoRecursion(String name) {
	return super.get(name);
    }

    public String getNoRecursion(String name, String def) {
	String value = getNoRecursion(name);
	return value == null ? def : value;
    }

    public Enumeration getNamesNoRecursion() {
	return super.getNames();
    }

    public Enumeration getNames() {
	return getNames("");
    }

    public SortableVector getNamesVector(String substr) {
	SortableVector v = super.getNamesVector(substr);
	if (parent != null) {
	    Enumeration e = parent.getNames(substr);
	    while (e.hasMoreElements()) {
		Object name = e.nextElement();
		if (!v.contains(name))
		    v.addElement(name);
	    }
	}
	return v;
    }
}

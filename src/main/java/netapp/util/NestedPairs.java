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

    public Pairs parent() {
	return parent;
    }

    public String get(String name) {
	String value = getNoRecursion(name);
	if (value == null && parent != null)
	    value = parent.get(name);
	return value;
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

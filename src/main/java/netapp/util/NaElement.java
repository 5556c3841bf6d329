package netapp.util;

import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * An element of an ONTAPI request or reply: a name in a namespace,
 * attributes, text contents and child elements.
 * A reply is a "results" element whose "status" attribute is
 * "passed", or "failed" with an "errno" and a "reason".
 */
public class NaElement {
    private String ns;
    private String name;
    private String contents;
    private Vector attrNames = new Vector();
    private Vector attrValues = new Vector();
    private Vector children = new Vector();

    public NaElement(String ns, String name) {
	this.ns = ns;
	this.name = name;
    }

    public NaElement(String name) {
	this(null, name);
    }

    public NaElement(String ns, String name, Attributes atts) {
	this(ns, name);
	if (atts != null)
	    for (int i = 0; i < atts.getLength(); i++)
		attr_set(atts.getQName(i), atts.getValue(i));
    }

    public String name() {
	return name;
    }

    public String namespace() {
	return ns;
    }

    /* -------------------- attributes ----------------- */

    public String attr_get(String attr) {
	int i = attrNames.indexOf(attr);
	return i < 0 ? null : (String) attrValues.elementAt(i);
    }

    public void attr_set(String attr, String value) {
	int i = attrNames.indexOf(attr);
	if (i < 0) {
	    attrNames.addElement(attr);
	    attrValues.addElement(value);
	} else {
	    attrValues.setElementAt(value, i);
	}
    }

    /* -------------------- contents ------------------- */

    public String contents_get() {
	return contents;
    }

    public void contents_set(String s) {
	contents = s;
    }

    /* -------------------- children ------------------- */

    public Vector children() {
	return children;
    }

    public NaElement child(String childName) {
	for (Enumeration e = children.elements(); e.hasMoreElements();) {
	    NaElement c = (NaElement) e.nextElement();
	    if (c.name.equals(childName))
		return c;
	}
	return null;
    }

    public String child_string(String childName) {
	NaElement c = child(childName);
	return c == null ? null : c.contents_get();
    }

    public boolean child_boolean(String childName) {
	return "true".equals(child_string(childName));
    }

    public void child_add(NaElement c) {
	children.addElement(c);
    }

    public void child_add_string(String childName, String value) {
	NaElement c = new NaElement(ns, childName);
	c.contents_set(value);
	child_add(c);
    }

    public void child_add_boolean(String childName, boolean value) {
	child_add_string(childName, value ? "true" : "false");
    }

    public void child_add_boolean_true(String childName) {
	child_add_boolean(childName, true);
    }

    /* -------------------- results -------------------- */

    public NaElement results_getInstance() {
	NaElement r = new NaElement(ns, "results");
	r.results_set_passed();
	return r;
    }

    public void results_set_passed() {
	attr_set("status", "passed");
    }

    public void results_set_failed(int errno, String reason) {
	attr_set("status", "failed");
	attr_set("errno", Integer.toString(errno));
	attr_set("reason", reason);
    }

    public String results_reason() {
	return attr_get("reason");
    }

    public int results_get_errno() {
	try {
	    return Integer.parseInt(attr_get("errno"));
	} catch (NumberFormatException e) {
	    return 0;
	}
    }

    /* -------------------- XML ------------------------ */

    /**
     * The element as XML text, each line begun with indent (none if null).
     */
    public String toString(String indent) {
	StringBuffer sb = new StringBuffer();
	if (indent != null)
	    sb.append(indent);
	sb.append('<').append(name);
	for (int i = 0; i < attrNames.size(); i++)
	    sb.append(' ').append(attrNames.elementAt(i)).append("='")
		.append(escape((String) attrValues.elementAt(i))).append('\'');
	if (contents == null && children.isEmpty())
	    return sb.append("/>").toString();
	sb.append('>');
	if (contents != null)
	    sb.append(escape(contents));
	for (Enumeration e = children.elements(); e.hasMoreElements();) {
	    NaElement c = (NaElement) e.nextElement();
	    sb.append(c.toString(indent == null ? null : indent + "\t"));
	}
	return sb.append("</").append(name).append('>').toString();
    }

    public String toString() {
	return toString(null);
    }

    private static String escape(String s) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&apos;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
}

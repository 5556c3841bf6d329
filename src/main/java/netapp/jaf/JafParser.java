/*
 * Finds Java archives in the JAF root directory, reads the first .jaf entry of each into a tree of
 * nodes, then writes that tree into Registry keys. parse() walks the directory and passes each
 * .jaf entry to parse(Reader), which uses a stack to match tags and hangs each validated node
 * under its parent. One permanent RootNode holds packages from every archive, so all parse calls
 * add to the same tree. translate() must run after parsing: it clears the old etc.installed.
 * subtree, then each package writes its children's keys and then its own.
 */
package netapp.jaf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netapp.util.Log;
import netapp.util.NullEnumeration;
import netapp.util.ONTAP;
import netapp.util.Pairs;
import netapp.util.Registry;

class JafParser {

    /**
     * Read by the getData overrides: a value longer than limit minus one is cut to limit minus one
     * characters, so a 45-character option name keeps its first 39.
     */
    public static final int JAF_MAX_OPTSIZE = 40;
    public static final int JAF_MAX_CMDSIZE = 32;
    public static final int JAF_MAX_SVCSIZE = 32;
    public static final int JAF_MAX_HELPSIZE = 128;

    public static final String JAF_ROOTPATH = "/etc/java";

    static final String TAG_PACKAGE = "package";
    static final String TAG_OPTION = "option";
    static final String TAG_COMMAND = "command";
    static final String TAG_SERVICE = "service";
    static final String TAG_SNMP = "snmp";

    /**
     * Compared by exact equals against the bare file name, so a different case or a renamed copy
     * is still opened; parse() also skips secureadmin.zip or cd.jar depending on the appliance.
     */
    static final String[] JAFLESS_ARCHIVES = {
	// Standard archives that carry no .jaf file and are skipped.
	"classes.zip",
	"servlet.zip", 
	"redshift.zip",
	"rt.jar",
	"rt131.jar",
	"sslava.jar",
	"crimson.jar", 
	"jaxp.jar", 
	"jregex.jar", 
	"i18n.jar", 
    }; 

    static final String JAF_EXT = ".jaf";
    static final String ZIP_EXT = ".zip";
    static final String JAR_EXT = ".jar";

    /**
     * Carries the tokenizer's line at the point of failure; parse() prints lineno for the archive
     * entry that failed.
     */
    static class ParseException extends Exception {

	private final JafParser parser;
	int lineno;

	public ParseException(JafParser parser, int lineno) {
	    super();
	    this.parser = parser;
	    this.lineno = lineno;
	}

	public ParseException(JafParser parser, int lineno, String message) {
	    super(message);
	    this.parser = parser;
	    this.lineno = lineno;
	}
    }

    /**
     * Tag tree element: attributes go in as key/value strings while the tag is open, isValid is
     * checked when the tag closes, and translate writes the node's Registry keys.
     */
    interface Node {
	public void setParent(Node parent);
	public Node getParent();
	public void addChild(Node child);
	public Enumeration children();
	public void setData(String key, String value);
	public String getData(String key);
	public Enumeration names();
	public boolean isValid();
	public void translate(String appliance);
    }

    /**
     * Registry helpers here log an IOException instead of throwing, so one failed key does not
     * stop translation of the remaining nodes.
     */
    abstract class SimpleNode implements Node {

	protected Pairs pairs = new Pairs();

	public SimpleNode() {
	}

	public void setData(String key, String value) {
	    pairs.set(key, value);
	}

	public String getData(String key) {
	    return pairs.get(key);
	}

	public Enumeration names() {
	    return pairs.getNames();
	}

	public abstract boolean isValid();
	public abstract Enumeration children();
	public abstract void addChild(Node child);
	public abstract Node getParent();
	public abstract void setParent(Node parent);
	public abstract void translate(String appliance);

	protected void setName(String name1, String val) {
	    try {
		Registry.set(name1, val);
	    } catch (IOException e) {
		Log.error(e, "While setting key=" + name1 + " to value=" + val);
	    }
	}

	/**
	 * Writes nothing and returns false when the attribute is absent; it goes through getData, so a
	 * subclass's truncation applies to the stored value.
	 */
	protected boolean setAttribute(String root, String key) {
	    String val = getData(key);
	    if ( val == null)
		return false;
	    setAttribute(root, key, val);
	    return true;
	}

	/**
	 * Key shape: root "etc.installed.command.ls" with key "help" gives
	 * "etc.installed.command.ls.help!".
	 */
	protected void setAttribute(String root, String key, String val) {
	    String name1 = root + "." + key + "!";
	    try {
		Registry.set(name1, val);
	    } catch (IOException e) {
		Log.error(e, "While setting key=" + name1 + " to value=" + val);
	    }
	}

	/**
	 * An empty string counts as missing, so name="" makes isValid fail.
	 */
	protected boolean fieldExists(String key) {
	    String val = getData(key);
	    return (val != null && val.length() > 0);
	}
    }

    /**
     * Parent of every package; setParent is ignored, so its parent stays null and it never ends up
     * in the stack.
     */
    class RootNode extends CompositeNode {

	RootNode() {
	    super();
	}

	public void setParent(Node parent) {
	    // Do nothing.
	}

	public void translate(String appliance) {
	    Enumeration enum_ = children();
	    while (enum_.hasMoreElements()) {
		((Node)enum_.nextElement()).translate(appliance);
	    }
	}

	public boolean isValid() {
	    return true;
	}
    }

    /**
     * The vector is created on the first addChild; before that children() returns an empty
     * enumeration.
     */
    abstract class CompositeNode extends SimpleNode {

	protected Node parent;
	protected Vector children;

	CompositeNode() {
	    super();
	}

	public void setParent(Node parent) {
	    this.parent = parent;
	}

	public Node getParent() {
	    return this.parent;
	}

	public void addChild(Node child) {
	    if (children == null) {
		children = new Vector();
	    }
	    children.addElement(child);
	}

	public Enumeration children() {
	    if (children == null) {
		return new NullEnumeration();
	    }
	    return children.elements();
	}
    }

    /**
     * Children are discarded here; parse only pushes leaf tags when a PackageNode is on top of the
     * stack.
     */
    abstract class LeafNode extends SimpleNode {

	protected Node parent;

	LeafNode() {
	    super();
	}

	public void setParent(Node parent) {
	    this.parent = parent;
	}

	public Node getParent() {
	    return this.parent;
	}

	public void addChild(Node child) {
	    // Do nothing.
	}

	public Enumeration children() {
	    return new NullEnumeration();
	}
    }

    class PackageNode extends CompositeNode {

	PackageNode() {
	    super();
	}

	public void translate(String appliance) {

	    // The attribute is a list split on commas or colons, e.g. "filer:netcache" matches
	    // "netcache"; on no match neither the package nor its children write anything, and with no
	    // attribute the package applies to every appliance.
	    String app = getData("appliance");
	    if (app != null) {
		// Does the specified appliance match the currently
		// running appliance?
		boolean found = false;
		StringTokenizer st = new StringTokenizer(app, ",:");
		while (st.hasMoreTokens() && !found) {
		    if (appliance.equals(st.nextToken())) {
			found = true;
		    }
		}
		if (!found) {
		    return;
		}
	    }

	    // Translate the child nodes
	    Enumeration enum_ = children();
	    // Children are written before the package's own attributes.
	    while (enum_.hasMoreElements()) {
		((Node)enum_.nextElement()).translate(appliance);
	    }

	    // isValid guarantees a non-empty name; classpath and noclassloader are written only when
	    // present.
	    String root = "etc.installed.package." + getData("name");

	    setAttribute(root, "classpath");
	    setAttribute(root, "noclassloader");

	}

	public boolean isValid() {
	    // Is name present?
	    return fieldExists("name");
	}
    }

    class CommandNode extends LeafNode {

	CommandNode() {
	    super();
	}

	public void translate(String appliance) {

	    // The bare root key holds the class name; the package link uses the parent's name, which
	    // parse ensures is a PackageNode.
	    String root = "etc.installed.command." + getData("name");

	    setName(root, getData("class"));			

	    setAttribute(root, "help");

	    // Connect it to the owning package
	    setAttribute(root, "package", getParent().getData("name"));
	}

	public boolean isValid() {
	    // Are both name and class present?
	    return (fieldExists("name") && fieldExists("class"));
	}

	/**
	 * Names are cut to 31 characters and help to 127, so two command names equal in their first 31
	 * characters map to the same Registry key.
	 */
	public String getData(String key) {
	    String val = super.getData(key);
	    
	    if (val == null) {
		return val;
	    }
	    if (key.equals("name") && val.length() > JAF_MAX_CMDSIZE-1) {
		val = val.substring(0, JAF_MAX_CMDSIZE-1);
	    } else if (key.equals("help") && val.length() > JAF_MAX_HELPSIZE-1) {
		val = val.substring(0, JAF_MAX_HELPSIZE-1);
	    }
	    return val;
	}
    }

    class OptionNode extends LeafNode {

	OptionNode() {
	    super();
	}

	/**
	 * When getOption returns null for this name, the option is seeded from default.options.<name>,
	 * or set to "" if that is absent or its read throws.
	 */
	public void translate(String appliance) {

	    String optname = getData("name");
	    String root = "etc.installed.option." + optname;

	    setName(root, getData("class"));			

	    // Connect it to the owning package
	    setAttribute(root, "package", getParent().getData("name"));

	    // Setup for default option settings, if the admin option
	    // value has not been set.
	    if (JafUtil.getOption(optname) == null) {
		// The admin value has not been set yet
	    	String defvalue = null;
	    	try {
		    defvalue = Registry.get("default.options."+optname);
		} catch (IOException e) {
		}
		if (defvalue == null) {
		    JafUtil.setOption(optname, "");
		} else {
		    JafUtil.setOption(optname, defvalue);
		}
	    }
	}

	public boolean isValid() {
	    // Are both name and class present?
	    return (fieldExists("name") && fieldExists("class"));
	}

	/**
	 * Names are cut to 39 characters before being used in keys and option names.
	 */
	public String getData(String key) {
	    String val = super.getData(key);
	    
	    if (val != null && key.equals("name") && val.length() > JAF_MAX_OPTSIZE-1) {
		val = val.substring(0, JAF_MAX_OPTSIZE-1);
	    }
	    return val;
	}
    }


    class SnmpNode extends LeafNode {

	SnmpNode() {
	    super();
	}

	/**
	 * No getData override here, so the full name is used in the key.
	 */
	public void translate(String appliance) {

	    String root = "etc.installed.snmp." + getData("name");

	    setName(root, getData("class"));	

	    // Connect it to the owning package
	    setAttribute(root, "package", getParent().getData("name"));
	}

	public boolean isValid() {
	    // Are both name and class present?
	    return (fieldExists("name") && fieldExists("class"));
	}
    }


    class ServiceNode extends LeafNode {

	ServiceNode() {
	    super();
	}

	/**
	 * Besides the service key, an option key named <name>.enable is registered with the service
	 * name as its value, the same name shape that JafUtil's service methods read and write.
	 */
	public void translate(String appliance) {

	    String svcname = getData("name");
	    String root = "etc.installed.service." + svcname;

	    setName(root, getData("class"));

	    // Connect it to the owning package
	    setAttribute(root, "package", getParent().getData("name"));

	    root = "etc.installed.option." + svcname + ".enable";
	    setName(root, svcname);

	    // Connect it to the owning package
	    setAttribute(root, "package", getParent().getData("name"));
	}

	public boolean isValid() {
	    // Are both name and class present?
	    return (fieldExists("name") && fieldExists("class"));
	}

	/**
	 * Names are cut to 31 characters.
	 */
	public String getData(String key) {
	    String val = super.getData(key);
	    
	    if (val != null && key.equals("name") && val.length() > JAF_MAX_SVCSIZE-1) {
		val = val.substring(0, JAF_MAX_SVCSIZE-1);
	    }
	    return val;
	}
    }

    /**
     * Packages from every parsed archive collect under this node until translate writes them out.
     */
    private Node rootNode;

    JafParser() {
	// Create permanent root node
	rootNode = new RootNode();
    }

    /**
     * Expects input like <package name='p'><command name='c' class='k'/></package>. Attribute
     * values must be quoted, and closing can be either '/>' or an end tag.
     */
    void parse(Reader r) throws ParseException, IOException {

	StreamTokenizer st = new StreamTokenizer(r);

	// resetSyntax drops number and comment handling, so digits, '<', '>', '/' and '=' all come
	// back as single-character tokens.
	st.resetSyntax();

	// care about a-z, A-Z, and everything in the 8-bit 
	// unicode range above the ascii table
	st.wordChars('a', 'z');
	st.wordChars('A', 'Z');
	st.wordChars(160, 255);	// lets just allow whole range
	// Control characters, space and line breaks separate tokens.
	st.whitespaceChars(0, ' ');
	// A quoted value comes back with the quote character as the token type and its contents in
	// sval.
	st.quoteChar('\"');
	st.quoteChar('\'');

	try {

	    int tt;
	    // The stack holds open tags; intag is true between a tag name and its '>' or '/>', so
	    // key=value pairs are accepted only there.
	    Stack stack = new Stack();
	    boolean intag = false;

	    for (;;) {

		tt = st.nextToken();
		if (tt == StreamTokenizer.TT_EOF) {
		    // EOF
		    break;
		}

		switch (tt) {

		// An attribute needs an open tag, then a word, '=' and a quoted string, or the parse
		// fails.
		case StreamTokenizer.TT_WORD:
		    if (stack.empty() || !intag) {
			throw new ParseException(this, st.lineno());
		    }
		    String key = st.sval;
		    tt = st.nextToken();
		    if (tt != '=') {
			throw new ParseException(this, st.lineno());		
		    }
		    tt = st.nextToken();
		    if (tt != '\'' && tt != '\"') {
			throw new ParseException(this, st.lineno());		
		    }
		    String val = st.sval;

		    ((Node)stack.peek()).setData(key, val);
		    break;

		case '>':
		    intag = false;
		    break;

		// Handles '/>': the top node is popped, validated and attached to its parent, so an
		// invalid node never joins the tree.
		case '/':
		    tt = st.nextToken();
		    if (tt != '>') {
			throw new ParseException(this, st.lineno());
		    }
		    intag = false;

		    Node node = (Node)stack.pop();
		    if (!node.isValid()) {
			// Validate the node
			throw new ParseException(this, st.lineno());
		    }
		    Node parent = node.getParent();
		    parent.addChild(node);
		    break;

		case '<':
		    tt = st.nextToken();

		    if (tt == StreamTokenizer.TT_WORD) {
			// Word means start of new tag
			intag = true;

			// Packages may only appear at top level, so a nested package tag fails.
			if (st.sval.equals(TAG_PACKAGE)) {
			    if (!stack.empty()) {
				throw new ParseException(this, st.lineno());
			    }
			    node = new PackageNode();
			    node.setParent(rootNode);
			    stack.push(node);

			} else if (st.sval.equals(TAG_COMMAND) 
				   || st.sval.equals(TAG_OPTION)
				   || st.sval.equals(TAG_SERVICE)
				   || st.sval.equals(TAG_SNMP)) {

			    // peek on an empty stack throws EmptyStackException, which the outer catch turns
			    // into a ParseException, so a leaf tag outside a package fails too.
			    parent = (Node)stack.peek();
			    if (!(parent instanceof PackageNode)) {
				throw new ParseException(this, st.lineno());
			    }

			    if (st.sval.equals(TAG_COMMAND)) {
				node = new CommandNode();
			    } else if (st.sval.equals(TAG_OPTION)) {
				node = new OptionNode();
			    } else if (st.sval.equals(TAG_SNMP)) {
				node = new SnmpNode();
			    } else {
				node = new ServiceNode();
			    }
			    node.setParent(parent);
			    stack.push(node);
			} else {
			    throw new ParseException(this, st.lineno());					
			}
		    } else if (tt == '/') {
			// When '</' is not followed by a word, the token just read is dropped and nothing is
			// popped.
			tt = st.nextToken();
			if (tt != StreamTokenizer.TT_WORD) {
			    continue;
			}
			// Slash means this is an end tag
			node = (Node)stack.pop();

			String closingTag = st.sval;

			// The end tag's name must match the kind of node popped, e.g. </option> cannot close a
			// CommandNode.
			if (!((node instanceof CommandNode && closingTag.equals(TAG_COMMAND))
			      || (node instanceof OptionNode && closingTag.equals(TAG_OPTION))
			      || (node instanceof SnmpNode && closingTag.equals(TAG_SNMP))
			      || (node instanceof PackageNode && closingTag.equals(TAG_PACKAGE))
			      || (node instanceof ServiceNode && closingTag.equals(TAG_SERVICE)))) {
			    // Invalid
			    throw new ParseException(this, st.lineno());
			}

			if (!node.isValid()) {
			    throw new ParseException(this, st.lineno());
			}

			// Connect
			parent = node.getParent();
			parent.addChild(node);
			
		    } else {
			throw new ParseException(this, st.lineno());
		    }
		    break;

		default:
		    throw new ParseException(this, st.lineno());
		}
	    }
	    // Tags still open at end of input are an error.
	    if (!stack.empty()) {
		throw new ParseException(this, st.lineno());
	    }	    

	} catch (EmptyStackException e) {
	    throw new ParseException(this, st.lineno());
	}
    }

    /**
     * Returns quietly when the directory does not exist.
     */
    void parse() {

	// See if JAF root path exists
	File root = new File(JAF_ROOTPATH);
	if (!root.exists()) {
	    return;
	}

	// Walk through the path, looking for archives
	String[] files = root.list();
	boolean foundJaf;
	for (int i = 0; i < files.length; i++) {
	    // The suffix test is case-sensitive.
	    if (!(files[i].endsWith(ZIP_EXT) || (files[i].endsWith(JAR_EXT)))) {
		continue;
	    }

	    // Skip over all the standard archives -- we don't want to waste
	    // time looping through all these.
	    // Appliance type 2 is NetCache.

	    foundJaf = false;
	    // foundJaf serves here as a skip flag.
	    for (int j = 0; j < JAFLESS_ARCHIVES.length; j++) {
		if (files[i].equals(JAFLESS_ARCHIVES[j]) 
		    || (ONTAP.getAppliance() == 2 && files[i].equals("secureadmin.zip"))
		    || (ONTAP.getAppliance() != 2 && files[i].equals("cd.jar"))) {
			if (Jaf.debug > 0) {
			    System.err.println("Jaf: skipping " + files[i]);
			}
		    foundJaf = true;
		    break;
		}
	    }
	    if (foundJaf) {
		continue;
	    }

	    // Entries that are not regular files, such as a directory named x.jar, are skipped.
	    File cur = new File(root.getAbsolutePath() + File.separator + files[i]);
	    if (!cur.isFile()) {
		continue;
	    }

	    ZipInputStream zip = null;


	    // Walk over the zip entries until the first .jaf file
	    // has been found and parsed.
	    try {
		// The loop ends after the first .jaf entry, so later .jaf entries in the same archive are
		// never read.
		zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(cur), 4096));
		foundJaf = false;
		while (!foundJaf) {
		    ZipEntry ZipEntry = zip.getNextEntry();
		    if (ZipEntry == null) {
			break;
		    }
		    String name = ZipEntry.getName();

		    if (name.endsWith(JAF_EXT)) {
			foundJaf = true;
			// Reads on a ZipInputStream end at the close of the current entry, so the reader sees
			// only this .jaf file.
			BufferedReader br = new BufferedReader(new InputStreamReader(zip));
			if (Jaf.debug > 0) {
			    System.err.println("Jaf: parsing " + name + " in " + files[i]);
			}
			try {
			    parse(br);
			} catch (ParseException e) {
			    printerr(name, cur.getAbsolutePath(), e.lineno);
			}
		    }
		}

		if ((Jaf.debug > 0) && !foundJaf) {
		    System.err.println("Jaf: no .jaf in " + files[i]);
		}
    
	    } catch (IOException e) {
		// Read errors are logged and the walk moves on to the next archive.
		Log.error(e, "While unzipping " + cur.getAbsolutePath());
	    }

	    // Close the zip stream
	    if (zip != null) {
		try {
		    zip.close();
		} catch (IOException ex) {};
	    }
	}
    }

    /**
     * fname is the entry name and pkg the archive's absolute path.
     */
    private 
    void printerr(String fname, String pkg, int lineno) {
	System.err.println("Jaf: " + fname + " in " + pkg + " - error parsing line "  + lineno);
    }

    void translate() {

	// First, delete the old list
	try {
	    // Clearing the whole subtree first removes keys for packages that are no longer installed.
	    Registry.deleteTree("etc.installed.");
	} catch (IOException e) {
	    Log.error(e, "While deleting tree etc.installed.");
	}

	// Figure out the appliance type
	String appliance = "unknown";
	// With "unknown", a package carrying an appliance attribute is translated only if its list
	// contains "unknown".
	switch(ONTAP.getAppliance()) {
	case 1: appliance = "filer"; break;
	case 2: appliance = "netcache"; break;
	default: break;
	}

	if (Jaf.debug > 0) {
	    System.err.println("Jaf: appliance=" + appliance);
	}

	// Translate from our in-memory object form to the
	// Registry form.
	rootNode.translate(appliance);
    }
}

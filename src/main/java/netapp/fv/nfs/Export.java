/*
 * Models one NFS export rule, a path plus a list of Option objects, and converts it to and from
 * the XML elements of the rule calls sent through Zapi.api. refresh queries the persistent rule
 * list, builds an Export for each rule numbered in reply order, and caches them in a static
 * TreeSet ordered by that number and a static Hashtable keyed by path. getExports, getExportByPath
 * and exists read only those caches, so refresh must run before them. modify, append and delete
 * each build one request and report a failed status through a Result that carries the reply's
 * reason text.
 */
package netapp.fv.nfs;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.Credentials;
import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.Zapi;

//**************************************************************************
//
// $Workfile:   Export.java  $
//
//
//**************************************************************************

public class Export
    implements Comparator
{
  public static final String ZAPI_EXPORT_LIST                   = "nfs-exportfs-list-rules";
  public static final String ZAPI_RULE_INFO                     = "exports-rule-info";
  public static final String ZAPI_RULES                         = "rules";
  public static final String ZAPI_RULE                          = "rule";
  public static final String ZAPI_HOST_INFO                     = "exports-hostname-info";
  public static final String ZAPI_SEC_INFO                      = "sec-flavor-info";
  public static final String ZAPI_APPEND                        = "nfs-exportfs-append-rules";
  public static final String ZAPI_MODIFY                        = "nfs-exportfs-modify-rule";
  public static final String ZAPI_DELETE                        = "nfs-exportfs-delete-rules";
  public static final String ZAPI_PATHNAMES                     = "pathnames";
  public static final String ZAPI_PATHNAME_INFO                 = "pathname-info";
  public static final String ZAPI_LOAD_EXPORTS                  = "nfs-exportfs-load-exports";
  public static final String ZAPI_PERSISTENT                    = "persistent";
  public static final String ZAPI_VERBOSE                       = "verbose";
  public static final String ZAPI_ACTUAL_PATHNAME               = "actual-pathname";
  public static final String ZAPI_ANON                          = "anon";
  public static final String ZAPI_NOSUID                        = "nosuid";
  public static final String ZAPI_PATHNAME                      = "pathname";
  public static final String ZAPI_RO                            = "read-only";
  public static final String ZAPI_RW                            = "read-write";
  public static final String ZAPI_ROOT                          = "root";
  public static final String ZAPI_SEC_FLAVOR                    = "sec-flavor";
  public static final String ZAPI_ALL_HOSTS                     = "all-hosts";
  public static final String ZAPI_NAME                          = "name";
  public static final String ZAPI_NEGATE                        = "negate";
  public static final String ZAPI_FLAVOR                        = "flavor";

  String        _path;
  Vector        _options = new Vector();
  /**
   * Position of the rule in the last refresh listing, starting at 1; compare uses it as the only
   * sort key, so two exports with the same sequence count as one in the TreeSet.
   */
  int           _sequence;
  /**
   * Static caches shared by all instances and replaced only as a whole by refresh; they stay null
   * until a refresh succeeds and are set back to null when a listing has no rules element.
   */
  private static TreeSet       _exports = null;
  private static Hashtable     _pathToExports = null;

  /**
   * refresh uses an instance made here only as the TreeSet comparator.
   */
  public Export()
  {
  }

  public Export(int sequence)
  {
    _sequence = sequence;
  }

  public Export(int sequence, String path)
  {
    this(sequence);
    _path = path;
  }

  public int getSequence()
  {
    return _sequence;
  }

  public void setPath(String path)
  {
    _path = path;
  }

  /**
   * A null element leaves the path unchanged, so a rule without a pathname element keeps a null
   * path.
   */
  void setPath(NaElement pathElem)
  {
    if (pathElem != null)
      setPath(pathElem.contents_get());
  }

  public String getPath()
  {
    return _path;
  }

  public void addOption(Option o)
  {
    _options.addElement(o);
  }

  public Vector getOptions()
  {
    return _options;
  }

  /**
   * Puts the separator only between items; for example, two options with "," give "A,B", and no
   * options give an empty string.
   */
  public String getOptionsString(String separator)
  {
    Option        o;
    int           i;
    StringBuffer  sbuffer;

    sbuffer = new StringBuffer();

    for (i = 0; i < _options.size(); i++)
    {
      if (i != 0)
        sbuffer.append(separator);

      o = (Option)_options.elementAt(i);
      sbuffer.append(o.toString());
    }

    return sbuffer.toString();
  }

  String getOptionsString()
  {
    return getOptionsString(",");
  }

  /**
   * Returns the first option of the given type in insertion order, or null when there is none;
   * addRule relies on this to emit at most one element per type.
   */
  public Option getOption(int type)
  {
    Option          thisOption;
    int             i;

    for (i = 0; i < _options.size(); i++)
    {
      thisOption = (Option)_options.elementAt(i);
      if (thisOption.getType() == type)
        return thisOption;
    }

    return null;
  }

  public void deleteOption(int type)
  {
    Option          thisOption;
    Enumeration     e;

    e = _options.elements();

    while (e.hasMoreElements())
    {
      thisOption = (Option)e.nextElement();

      if (thisOption.getType() == type)
        _options.removeElement(thisOption);
    }
  }

  public static TreeSet getExports()
  {
    return _exports;
  }

  /**
   * Consults only the cached map, so the answer reflects the last refresh and is false before any
   * refresh.
   */
  public boolean exists()
  {
    return (getExportByPath(this.getPath())!= null);
  }

  public static Export getExportByPath(String path)
  {
    if (_pathToExports == null)
      return null;
    return (Export)_pathToExports.get(path);
  }

  public void addOptionActual(String path)
  {
    Option o = new Option(Option.TYPE_ACTUAL);
    o.setValue(path);
    addOption(o);
  }

  void addOptionActual(NaElement export)
  {
    NaElement     e;

    e = export.child(ZAPI_ACTUAL_PATHNAME);
    if (e == null)
      return ;

    addOptionActual(e.contents_get());
  }

  public void addOptionAnon(String userid)
  {
    Option o = new Option(Option.TYPE_ANON);
    o.setValue(userid);
    addOption(o);
  }

  void addOptionAnon(NaElement export)
  {
    NaElement     e;

    e = export.child(ZAPI_ANON);
    if (e == null)
      return ;

    addOptionAnon(e.contents_get());
  }

  /**
   * For each host-info child, an all-hosts value of "true" sets the option's all-hosts flag, and
   * each name is added with a "-" prefix when negate is "true"; for example, name "h1" with negate
   * true becomes "-h1". addHostItems reverses this encoding.
   */
  static void addHostnameContent(NaElement hostElem, Option o)
  {
    NaElement     e;
    NaElement     n;// the names
    NaElement     negate;
    NaElement     allhosts; // the all-hosts tag
    Enumeration   h;
    String        negatePrefix;  // "-" if host is negated

    h = (hostElem.children()).elements();

    while (h.hasMoreElements())
    {
      e = (NaElement)h.nextElement();

      allhosts = e.child(ZAPI_ALL_HOSTS);
      n = e.child(ZAPI_NAME);
      negate = e.child(ZAPI_NEGATE);

      if ( (allhosts != null) && ("true".equals(allhosts.contents_get()) ) )
        o.setAllHosts(true);

      negatePrefix = "";
      if ( (negate != null) && ("true".equals(negate.contents_get()) ) )
        negatePrefix = "-";

      if (n != null)
        o.addItem(negatePrefix + n.contents_get());
    }
  }

  /**
   * Adds nothing when the element is missing or yields neither names nor the all-hosts flag, so an
   * empty ro, rw or root element leaves _options unchanged.
   */
  void addHostOption(NaElement export, String element, int type)
  {
    NaElement     e;
    Option        o;

    e = export.child(element);

    if (e == null)
      return ;

    o = new Option(type);

    addHostnameContent(e,o);

    if ( (o.isAllHosts() == false) && (o.getList().size() == 0) )
      return ;

    addOption(o);
  }

  void addOptionReadOnly(NaElement export)
  {
    addHostOption(export, ZAPI_RO, Option.TYPE_RO);
  }

  void addOptionReadWrite(NaElement export)
  {
    addHostOption(export, ZAPI_RW, Option.TYPE_RW);
  }

  void addOptionRoot(NaElement export)
  {
    addHostOption(export, ZAPI_ROOT, Option.TYPE_ROOT);
  }

  void addOptionSecurity(NaElement export)
  {
    NaElement     e;
    NaElement     secInfo;
    NaElement     flavor;
    Enumeration   info_e;
    Option        o;

    e = export.child(ZAPI_SEC_FLAVOR);

    if (e == null)
      return ;

    info_e = (e.children()).elements();
    o = new Option(Option.TYPE_SEC);

    while (info_e.hasMoreElements())
    {
      secInfo = (NaElement)info_e.nextElement();

      flavor = secInfo.child(ZAPI_FLAVOR);

      if (flavor != null)
        o.addItem(flavor.contents_get());
    }

    // The security option is added only when at least one flavor child was found.
    if (o.getList().size() == 0)
      return ;

    addOption(o);
  }

  /**
   * This call order fixes the order of _options, and so the order of getOptionsString output:
   * actual, anon, ro, rw, root, sec.
   */
  void addOptions(NaElement export)
  {
    addOptionActual(export);
    addOptionAnon(export);
    addOptionReadOnly(export);
    addOptionReadWrite(export);
    addOptionRoot(export);
    addOptionSecurity(export);
  }

  /**
   * Reverses addHostnameContent. For ro and rw with the all-hosts flag set, it writes a single
   * all-hosts entry and ignores the names. Otherwise each item becomes one host-info element, and
   * a leading "-" is stripped and turned into negate "true"; for example, "-h1" yields name "h1"
   * plus negate "true".
   */
  static void addHostItems(NaElement parent, Option o)
  {
    NaElement     e;
    NaElement     child;
    String        item;
    boolean       negate;
    Enumeration   itemenum;

    itemenum = (o.getList()).elements();
    if ( (o.hasAllHostsOption() == true) && (o.isAllHosts()) )
    {
      e = new NaElement("filer", ZAPI_HOST_INFO);
      parent.child_add(e);

      child = new NaElement("filer", ZAPI_ALL_HOSTS);
      child.contents_set("true");
      e.child_add(child);
      return ;
    }

    while (itemenum.hasMoreElements())
    {
      negate = false;
      item = (String)itemenum.nextElement();

      if (item.indexOf("-") == 0)
      {
        negate = true;
        item = item.substring(1);
      }

      e = new NaElement("filer", ZAPI_HOST_INFO);
      parent.child_add(e);

      child = new NaElement("filer", ZAPI_NAME);
      child.contents_set(item);
      e.child_add(child);

      if (negate == true)
      {
        child = new NaElement("filer", ZAPI_NEGATE);
        child.contents_set("true");
        e.child_add(child);
      }
    }
  }

  /**
   * Appends one rule-info element under parent: the pathname first, then one element for each
   * option type present, in the fixed order actual, anon, sec, ro, rw, root. Types missing from
   * _options produce no element.
   */
  void addRule(NaElement parent)
  {
    NaElement node, node2;
    Option o;
    String item;

    node = new NaElement("filer", ZAPI_RULE_INFO);
    parent.child_add(node);

    // Add path of the rule
    node2 = new NaElement("filer", ZAPI_PATHNAME);
    node2.contents_set(getPath());
    node.child_add(node2);

    if ((o = getOption(Option.TYPE_ACTUAL)) != null)
    {
      node2 = new NaElement("filer", ZAPI_ACTUAL_PATHNAME);
      node2.contents_set(o.getValue());
      node.child_add(node2);
    }

    if ((o = getOption(Option.TYPE_ANON)) != null)
    {
      node2 = new NaElement("filer", ZAPI_ANON);
      node2.contents_set(o.getValue());
      node.child_add(node2);
    }

    if ((o = getOption(Option.TYPE_SEC)) != null)
    {
      node2 = new NaElement("filer", ZAPI_SEC_FLAVOR);

      Vector list;
      list = o.getList();
      for (int i=0; i<list.size(); i++)
      {
        item = (String) list.elementAt(i);
        NaElement secInfo = new NaElement("filer", ZAPI_SEC_INFO);
        node2.child_add(secInfo);
        NaElement temp_e = new NaElement("filer", ZAPI_FLAVOR);
        secInfo.child_add(temp_e);
        temp_e.contents_set(item);
      }

      // Each flavor gets its own sec-flavor-info wrapper, matching the shape addOptionSecurity
      // reads back.
      node.child_add(node2);
    }

    // Add read-only hosts
    if ((o = getOption(Option.TYPE_RO)) != null)
    {
      node2 = new NaElement("filer",  ZAPI_RO);
      addHostItems(node2, o);
      node.child_add(node2);
    }

    // Add read-write hosts
    if ((o = getOption(Option.TYPE_RW)) != null)
    {
      node2 = new NaElement("filer", ZAPI_RW);
      addHostItems(node2, o);
      node.child_add(node2);
    }

    // Add root options
    if ((o = getOption(Option.TYPE_ROOT)) != null)
    {
      node2 = new NaElement("filer", ZAPI_ROOT);
      addHostItems(node2, o);
      node.child_add(node2);
    }
  }

  /**
   * Falls back to append when the path is not in the cache, so a rule the cache has not seen is
   * appended instead of modified. The request wraps one rule element, and a status attribute of
   * "failed" turns the Result failed with the reason appended.
   */
  public Result modify()
  {
    Result          result;
    NaElement       results;
    NaElement       request;
    NaElement       rule;


    if (exists() == false)
      return append();

    result = new Result();
    result.setOk();
      request = new NaElement("filer", ZAPI_MODIFY);
      request.child_add_string(ZAPI_PERSISTENT,"true");

      rule = new NaElement("filer", ZAPI_RULE);
      request.child_add(rule);

      addRule(rule);

      results = Zapi.api("root",request);

      if (results.attr_get("status").equals("failed"))
      {
        result.setFailed();
        result.append(results.attr_get("reason"));
      }

    return result;
  }

  /**
   * Same request shape as modify, but the rule goes inside a rules container. Neither this nor
   * modify updates the static caches, so getExportByPath reflects the change only after
   * refresh(true).
   */
  public Result append()
  {
    Result          result;
    NaElement       results;
    NaElement       request;
    NaElement       rules;

    result = new Result();
    result.setOk();

      request = new NaElement("filer", ZAPI_APPEND);
      request.child_add_string(ZAPI_PERSISTENT,"true");

      rules = new NaElement("filer", ZAPI_RULES);
      request.child_add(rules);

      addRule(rules);

      results = Zapi.api("root",request);

      if (results.attr_get("status").equals("failed"))
      {
        result.setFailed();
        result.append(results.attr_get("reason"));
      }

      return result;
  }

  public Result delete()
  {
    return delete(getPath());
  }

  /**
   * Wraps the single path in an array, so single and batch deletions share one request builder.
   */
  public static Result delete(String path)
  {
    String[] pathnames = { path };
    return delete(pathnames);
  }

  /**
   * Builds one pathname-info element with a name child for each entry; an empty array sends a
   * request with an empty pathnames list.
   */
  public static Result delete(String[] pathnames)
  {
    Result            result;
    NaElement         results;
    NaElement         request;
    NaElement         paths;
    NaElement         pathInfo;
    NaElement         path;
    int               i;

    result = new Result();
    result.setOk();
      request = new NaElement("filer", ZAPI_DELETE);
      request.child_add_string(ZAPI_PERSISTENT,"true");
      request.child_add_string(ZAPI_VERBOSE,"true");

      paths = new NaElement("filer", ZAPI_PATHNAMES);
      request.child_add(paths);
      for (i = 0; i < pathnames.length; i++)
      {
        pathInfo = new NaElement("filer", ZAPI_PATHNAME_INFO);
        paths.child_add(pathInfo);

        path = new NaElement("filer", ZAPI_NAME);
        path.contents_set(pathnames[i]);
        pathInfo.child_add(path);
      }

      results = Zapi.api("root",request);

      if (results.attr_get("status").equals("failed"))
      {
        result.setFailed();
        result.append(results.attr_get("reason"));
      }

      return result;
  }

  /**
   * Runs "exportfs -a" through systemGrab with the given credentials and judges success only by
   * output: null or empty output marks the Result ok, and any other output marks it failed.
   */
  private static Result exportAll_RSH(Credentials creds)
  {
    Result retval;
    String output;
    Vector cmd;

    cmd = new Vector();
    cmd.add("exportfs");
    cmd.add("-a");

    retval = ONTAP.systemGrab(cmd, creds);

    // any output from exportfs means it failed
    output = retval.getOutput();
    if ( (output == null) || (output.length() == 0) )
      retval.setOk();
    else
      retval.setFailed();

    return retval;
  }

  private static Result exportAll_API()
  {
    Result          result;
    NaElement       results;
    NaElement       request;

    result = new Result();
    result.setOk();

      request = new NaElement("filer", ZAPI_LOAD_EXPORTS);
      results = Zapi.api("root",request);

      if (results.attr_get("status").equals("failed"))
      {
        result.setFailed();
        result.append(results.attr_get("reason"));
      }

      return result;
  }

  public static Result exportAll(Credentials creds)
  {
    return exportAll_RSH(creds);
  }

  /**
   * Unless force is true, an existing cache is kept and no query is sent. Otherwise new
   * collections are filled in locals and swapped in only after every rule is parsed, so a failed
   * query leaves the previous caches in place. A reply without a rules element is the exception:
   * it clears both caches before throwing.
   */
  public static void refresh(boolean force)
    throws java.io.IOException
  {
    TreeSet           exports;
    Hashtable         pathToExports;
    Export            export;
    NaElement        results;
    NaElement        rule_elem;
    NaElement        rule;
    Enumeration       e;
    int               seq;

    if ( (force == false) && (_exports != null) )
      return ;

    // Any Export can serve as the comparator because compare reads only the two arguments'
    // sequence numbers.
    exports = new TreeSet((Comparator)new Export());
    pathToExports = new Hashtable();

    seq = 1;   // our current sequence number

    results = new NaElement("filer",ZAPI_EXPORT_LIST);
    results.child_add_string(ZAPI_PERSISTENT, "true");
    results = Zapi.api("root",results);

    if (results.attr_get("status").equals("failed"))
    {
      throw new java.io.IOException("zapi query failed");
    }

    rule_elem = results.child(ZAPI_RULES);
    if (rule_elem == null)
    {
        _exports = null;
        _pathToExports = null;
        throw new java.io.IOException("There are no NFS exports.");
    }

    e = rule_elem.children().elements();
    while (e.hasMoreElements())
    {
      rule = (NaElement)e.nextElement();

      // Numbers follow reply order from 1, so iterating the TreeSet yields the rules in the order
      // they were listed.
      export = new Export(seq++);
      export.setPath(rule.child(ZAPI_PATHNAME));

      export.addOptions(rule);

      exports.add(export);
      // A later rule with the same path replaces the earlier one in the map, while the TreeSet
      // keeps both because their sequences differ.
      pathToExports.put(export.getPath(), export);
    }

    _exports = exports;
    _pathToExports = pathToExports;
  }

  /**
   * Gives the path, a space, then the comma-joined options; for example, "/vol/a" with ro host h1
   * and sec flavor sys gives "/vol/a Read-Only Access (h1),Security (sys)".
   */
  public String toString()
  {
    StringBuffer buf;

    buf = new StringBuffer();

    buf.append(_path);
    buf.append(" ");

    buf.append(getOptionsString());

    return buf.toString();
  }

  /**
   * Orders by ascending sequence through subtraction; equal sequences compare as 0.
   */
  public int compare(Object o1, Object o2)
  {
    Export a, b;

    a = (Export)o1;
    b = (Export)o2;

    return (a._sequence - b._sequence);
  }
}

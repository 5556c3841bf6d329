package netapp.mml;

import java.util.Hashtable;

import netapp.mml.macro.ForeignMacro;
import netapp.util.Log;

/**
   A MacroTable implements a name->macro mapping where all macro names
   are treated as case insensitive.
 **/
public class MacroTable extends Hashtable {
  private static final String MML_MACRO_CLASS_PREFIX = "netapp.mml.macro.";
  private static final String MML_MACRO_CLASS_SUFFIX = "Macro";

  /**
   * Registers the tag names that are passed through untouched as
   * foreign macros.
   * @see netapp.mml.macro.ForeignMacro
   **/
  public MacroTable() {
    put(new ForeignMacro("html"));
    put(new ForeignMacro("head"));
    put(new ForeignMacro("body"));
    put(new ForeignMacro("title"));
    put(new ForeignMacro("table"));
    put(new ForeignMacro("th"));
    put(new ForeignMacro("td"));
    put(new ForeignMacro("tr"));
    put(new ForeignMacro("form"));
    put(new ForeignMacro("blockquote"));
    put(new ForeignMacro("p"));
    put(new ForeignMacro("img"));
    put(new ForeignMacro("a"));
    put(new ForeignMacro("input"));
  }

  /**
   * Stores the macro under the lowercased name.
   **/
  public Object put(Object name, Object macro) {
    return super.put(((String)name).toLowerCase(), macro);
  }
  
  /**
   * True when get() finds a real (non-foreign) macro for the key,
   * compared case-insensitively. This means that
   * MT.put("abc", m); MT.containsKey("ABC") -> true
   **/
  public boolean containsKey(Object key) {
    return (null != get(key));
  }

  public Object put(Macro macro) {
    return put(macro.name(), macro);
  }
  
  public Object get(Object key) {
    String name = ((String)key).toLowerCase();

    Object object = super.get(name);

    if (null != object) {
      // object ∈ {foreignMacro, macro}
      if (object instanceof ForeignMacro) return null;
      else if (object instanceof Macro) return object;
      else return null;
    } else {
      // First time we've looked for the Macro. It is either found as a
      // class on the classpath or it is not supported (in which case a
      // ForeignMacro is put in its place).
      Macro m = null;
      try {
	// First try the key itself as the class name of a macro.
	Class c = Class.forName((String)key, false, MacroTable.class.getClassLoader()).asSubclass(Macro.class);
	m = (Macro)c.newInstance();
	this.put(m);
      } catch(Exception e1) {
	// Do the search by transforming the lowercased key so that the first
	// letter is upper case and the rest are lower case.
	String name2 = new StringBuffer()
	  .append(MML_MACRO_CLASS_PREFIX)
	  .append(name.substring(0,1).toUpperCase())
	  .append(name.substring(1).toLowerCase())
	  .append(MML_MACRO_CLASS_SUFFIX)
	  .toString();
	Log.debug("mml", "Looking for classname=" + name2);
	try {
	  Class c = Class.forName(name2);
	  m = (Macro)c.newInstance();
	  this.put(m);
	} catch(Exception e2) {
	  Log.debug("mml", "DID NOT FIND classname=" + name2);
	  this.put(new ForeignMacro(name));
	}
      }
      return m;
    }
  }
}

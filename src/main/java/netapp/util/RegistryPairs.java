/*
 * Maps name/value lookups onto Registry and falls back to the parent Pairs. A leading "reg." is
 * stripped before each registry access. Writes go only to the registry and ignore IOExceptions.
 * Name lists combine the registry walk with the parent's names, skipping duplicates.
 */
package netapp.util;

import java.io.IOException;
import java.util.Enumeration;

public class RegistryPairs extends NestedPairs{

  public RegistryPairs(){
    this(null, null);
  }

  public RegistryPairs(Pairs parent){
    this(parent, null);
  }

  public RegistryPairs(Pairs parent, String configName){
    super(parent, configName);
  }

  public String get(String name) {
    String value = null;

    // For example, "reg.options.foo" becomes "options.foo".
    if (name.startsWith("reg.")) {
      name = name.substring(4);
    }

    try {
      value = Registry.get(name);
    } catch (IOException ex) {
    }catch ( NoClassDefFoundError e ){
	    // Logged through ONTAP.syslog at level 3 and then rethrown. An IOException, by contrast,
	    // is ignored and leaves value null.
	    ONTAP.syslog(3, "Java detected a NoClassDefFoundError. "+
				"This could be caused by updating the Java class (zip) files and not rebooting.");
	    throw e;
	}

    
    // The parent is asked for the stripped name, so it never sees the "reg." prefix.
    if (null == value && null != parent()) {
      value = parent().get(name);
    }
    return value;
  }

  public void set(String name, String value) {
    // A null name or value writes nothing, and a failed set is dropped without notice.
    if (null != value && null != name) {
      if (name.startsWith("reg.")) {
        name = name.substring(4);
      }
      try {
        Registry.set(name, value);
      } catch (IOException ex) {
      }
    }
  }

  public Enumeration getNames(){
    return(getNames(""));
  }

  public SortableVector getNamesVector(String root) {
    SortableVector items = new SortableVector();
    String cookie = Registry.walkinit(root);
    String name = null;
    for (;;) {
      try {
        name = Registry.walknext(cookie);
      } catch (IOException ex) {
        name = null;
      }
      if (null == name) {
        break;
      }
      items.addElement(name);
    }

    if (null != parent()) {
      Enumeration e = parent().getNames(root);
      String tempName = null;
      while (e.hasMoreElements()) {
        tempName = (String)e.nextElement();
        // Parent names come after the registry's own. contains skips a name both already hold, so
        // each name appears once.
        if (!items.contains(tempName)) {
          items.addElement(tempName);
        }
      }
    }

    return items;
  }

}

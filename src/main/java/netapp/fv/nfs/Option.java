/*
 * Describes one export option: a type code that indexes both name tables, plus either a single
 * value (actual path, anonymous user id) or a list of items (host names, security flavors) with an
 * all-hosts flag. toString joins the display name with the value part from getValues, which
 * chooses an "=value" form or a parenthesised list according to the type.
 */
package netapp.fv.nfs;

import java.util.Enumeration;
import java.util.Vector;

//**************************************************************************
//
// $Workfile:   Option.java  $
//
//
//**************************************************************************

public class Option
{
  /**
   * Both arrays are indexed by the TYPE_ constants 0 to 5 and must keep that order; getName and
   * getShortName accept only those types, since 6 lies outside both arrays.
   */
  static String[] _optionName = { "Actual Path",
                                  "Anonymous User ID",
                                  "Read-Only Access",
                                  "Read-Write Access",
                                  "Root Access",
                                  "Security"
                                };
  static String[] _optionShortName = { "actual", "anon", "ro", "rw", "root", "sec" };

  public static final int TYPE_ACTUAL = 0;
  public static final int TYPE_ANON = 1;
  public static final int TYPE_RO = 2;
  public static final int TYPE_RW = 3;
  public static final int TYPE_ROOT = 4;
  public static final int TYPE_SEC = 5;
  public static final int TYPE_UNKNOWN = 6;

  public static final int ANON_UID_DEFAULT = 65534;
  public static final int ANON_UID_DISABLE_ROOT = 65535;
  public static final int ANON_UID_ROOT = 0;

  /**
   * _value serves the actual and anon types, while _list and _allHosts serve the list types.
   */
  int           _type = TYPE_UNKNOWN;
  String        _value = null;
  Vector        _list = new Vector();
  boolean       _allHosts = false;

  public Option(int type)
  {
    _type = type;
    _list = new Vector();
  }

  public void setType(int type)
  {
    _type = type;
  }

  public int getType()
  {
    return _type;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  public String getValue()
  {
    return _value;
  }

  public static String getName(int type)
  {
    return _optionName[type];
  }

  public String getName()
  {
    return getName(_type);
  }

  public static String getShortName(int type)
  {
    return _optionShortName[type];
  }

  public String getShortName()
  {
    return getShortName(_type);
  }

  public void addItem(String item)
  {
    _list.addElement(item);
  }

  public Vector getList()
  {
    return _list;
  }

  /**
   * Copies the items in list order into a new array, which is empty when the list has no items.
   */
  public String[] getListArray()
  {
    String        array[];
    int           i;

    if (_list == null)
      return null;

    array = new String[_list.size()];

    for (i = 0; i < _list.size(); i++)
    {
      array[i] = (String)_list.elementAt(i);
    }

    return array;
  }

  public boolean isAllHosts()
  {
    return _allHosts;
  }

  public void setAllHosts(boolean flag)
  {
    _allHosts = flag;
  }

  /**
   * Only read-only and read-write accept all-hosts; for root, addHostItems writes the named hosts
   * even when the flag is set.
   */
  public static boolean hasAllHostsOption(int type)
  {
    switch (type)
    {
      case Option.TYPE_RO  :
      case Option.TYPE_RW  :
      {
        return true;
      }

      default:
      {
        return false;
      }
    }
  }

  public boolean hasAllHostsOption()
  {
    return hasAllHostsOption(_type);
  }

  /**
   * Builds the value part of toString. List types return getListString output, and single-value
   * types return "=" plus the value; for example, anon with value "0" makes toString give
   * "Anonymous User ID=0". Unknown types return an empty string.
   */
  String getValues()
  {
    switch( _type )
    {
      case Option.TYPE_RO  :
      case Option.TYPE_RW  :
      case Option.TYPE_ROOT:
      case Option.TYPE_SEC:
      {
        return getListString();
      }

      case Option.TYPE_ANON:
      case Option.TYPE_ACTUAL:
      {
        return ("=" + getValue());
      }

      default:
      {
        return "";
      }
    }
  }

  /**
   * All-hosts takes precedence over any items and keeps its parentheses whatever the argument
   * says. Otherwise the items are joined with commas and wrapped in " (" and ")" when requested;
   * for example, items h1 and -h2 give " (h1,-h2)".
   */
  String getListString(boolean parenthesis)
  {
    StringBuffer    sbuffer;
    Enumeration     e;
    boolean         once = false;

    if (isAllHosts())
      return " (All Hosts)";

    if (_list.size() == 0)
      return "";

    sbuffer = new StringBuffer();
    e = _list.elements();

    once = e.hasMoreElements();

    if (parenthesis && once)
      sbuffer.append(" (");

    while (e.hasMoreElements())
    {
      sbuffer.append((String)e.nextElement());

      if (e.hasMoreElements())
        sbuffer.append(",");
    }

    if (parenthesis && once)
      sbuffer.append(")");

    return sbuffer.toString();
  }

  String getListString()
  {
    return getListString(true);
  }

  public String toString()
  {
    return (getName() + getValues());
  }

}

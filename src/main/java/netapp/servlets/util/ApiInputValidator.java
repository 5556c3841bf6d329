package netapp.servlets.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import netapp.util.Registry;

/*************************************************************
* Class used to check api's input parameters for malicious
* content.
*************************************************************/
public class ApiInputValidator
{
  /**
   * Parameter names whose values get the extra quote check when strict checking is on. Matching is
   * exact and case-sensitive.
   */
  final static String[] _varNames = new String[] { "advMode", "bca",
      "breadcrumb", "changeScript","cifsShareACLRightsParam",
      "cifsShareACLUserParam","cifsShareNameParam", "confKey", "errorpage", "fieldLength",
      "inputValues", "jsUser", "jsUserName", "licenseLength",
      "localUserSelectName", "modifyParam", "ndmpCurSession",
      "returnSuccessPage", "selectAllParams", "selectModifyParams",
      "selectQtreeListName", "selectStartListName", "selectViewParams",
      "shareID", "shareName", "showbreadcrumbs", "successpage",
      "tmpInputName", "tmpLValue", "trapname", "userName",
      "volume"
    };

  final static String PARAM_CHECK = "httpd.admin.security.params.strict";
  static HashSet _varKeys = new HashSet(Arrays.asList(_varNames));

  /**********************************************************************
   * Check the specified string for malicious tag.
   * @param in A string parameter
   * @return Whether a string contains malicious tag
   **********************************************************************/
  private static boolean isScript(String in)
  {
    // A null counts as a match. validate() returns early on null, so this branch is never reached
    // from there.
    if (in == null)
      return true;
    String s = in.toLowerCase();

    // Matches anywhere in the value, after lowercasing, so "<SCRIPT" and "JavaScript:" are both
    // rejected.
    if (s.indexOf("<script") != -1)
      return true;
    else if (s.indexOf("javascript:") != -1)
      return true;
    return false;
  }

  /**********************************************************************
   * Check whether to use a stricter enforcing for specified value.
   * @param name The id of a parameter
   * @param value A string parameter
   * @return Whether a value is valid
   **********************************************************************/
  private static boolean isValidValue(String name, String value)
  {
   String check;

    try {
      // Strict checking is opt-in. A missing key, a read error or any value other than exactly
      // "on" accepts every value.
      check = Registry.get(PARAM_CHECK);
      if (check == null) return true;
    }
    catch (IOException e) {
      return true;
    }

    if (!"on".equals(check))
      return true;

    // Only listed names are checked, and a null name is never in the set. A listed value passes
    // only if it has no single or double quote.
    if (_varKeys.contains(name)) {
      return (value.indexOf("'") == -1 && value.indexOf("\"") == -1);
    }
    return true;
  }


  /*****************************************************
   * Examine the string specified for neutralization of
   * malicious elements. If not valid an IOException
   * is thrown.
   *
   * @param name The parameter name
   * @param value The string to be examined.
   * @return If string is valid return string.
   *****************************************************/
  public static String validate(String name, String value)
    throws IOException
  {
     // Null and empty values skip both checks and come back unchanged.
     if ( null == value || value.length() == 0 )
        return value;

     // The script check runs first, so a value failing both reports the script error. Both errors
     // echo the value, and the name if given.
     if ( isScript(value) )
       throw new IOException("Invalid parameter value [" + value + ((name== null)?"].":"] for [" + name + "]"));

     if ( !isValidValue(name, value) )
       throw new IOException("Invalid value [" + value +
              ((name== null) ? "]." : "] for parameter [" + name + "]"));
    return value;
  }
}

/*
 * Holds the request, response, output pairs, transaction and credentials for one API call, and
 * gives the action code helpers over them. Every other method reads `req` or `outpairs`, so
 * `setRequest` must run first. Parameter getters read servlet parameters with defaults or with
 * required, blank and numeric checks. The status and message helpers write the "status" and
 * "message" entries that `ApiServlet.service` later reads to pick the result page.
 */
package netapp.servlets.util;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.ApiStatus;
import netapp.util.Base64;
import netapp.util.Credentials;
import netapp.util.NestedPairs;
import netapp.util.Pairs;
import netapp.util.Registry;

public class ApiObject {
  public HttpServletRequest req;
  public HttpServletResponse res;
  public Pairs outpairs;
  public Transaction transaction;
  public Credentials cred;

  /**
   * Status codes written to "status" by `error(type, message)`; the one-argument `error` always
   * uses OBJECT, and the success methods write "0" instead.
   */
  public final String ENCODING = "1";
  public final String ARGUMENT = "2";
  public final String ACCESS =   "3";
  public final String OBJECT =   "4";
  public final String INTERNAL = "5";

  public void setRequest(HttpServletRequest req, HttpServletResponse res, 
    		  		     Pairs outpairs, Transaction transaction) {
    this.req = req;
    this.res = res;
    this.outpairs = outpairs;
    this.transaction = transaction;
    // Credentials are built once from the request, so they follow whatever request was last passed
    // in.
    cred = new Credentials(req);
  }

  public void defaultAction() {
  }

  public void set(String name, String value) {
    outpairs.set(name, value);
  }

  public void success() {
    String current_status;

    // Sets "0" only when no status is present yet, so an error status set earlier in the call is
    // kept. `NestedPairs` is queried through `getNoRecursion` rather than `get`.
    if (outpairs instanceof NestedPairs) {
      current_status = ((NestedPairs)outpairs).getNoRecursion("status");
    } else {
      current_status = outpairs.get("status");
    }

    if (null == current_status) {
      outpairs.set("status", "0");
    }
  }

  public void success(String message) {
    // Unlike `success()`, this overwrites any earlier status with "0".
    outpairs.set("status", "0");
    message(message);
  }

  public void error(String message) {
    error(OBJECT, message);
  }

  public void error(String type, String message) {
    outpairs.set("status", type);
    message(message);
  }

  public void message(String message) {
    // Messages accumulate rather than replace: "a" followed by "b" leaves "a\nb".
    String m = outpairs.get("message");
    if (null != m) {
      outpairs.set("message", m + "\n" + message);
    } else {
      outpairs.set("message", message);
    }
  }

  public String getParameter(String name) {
    return ((ServletRequest)req).getParameter(name);
  }

  public String getParameter(String name, String defaultValue) {
    String value = ((ServletRequest)req).getParameter(name);
    if (value == null)
      value = defaultValue;
    return value;
  }

  public String getRequiredParameter(String name)
	throws RequiredParameterException {
	String value = ((ServletRequest)req).getParameter (name);
    if (value == null)
      throw new RequiredParameterException (name);
    return value;
  }

  public String getNonBlankParameter (String name)
	  throws RequiredParameterException {
      // A whitespace-only value such as "  " is rejected, but an accepted value is returned
      // untrimmed.
      String value = ((ServletRequest)req).getParameter (name);
      if(value == null) {
        throw new RequiredParameterException (name);
      } 
      if(value.trim().equals("")) {
        throw new RequiredParameterException (name);
      }
      return value;
    }

  public int getRequiredNumericParameter(String name)
	  throws RequiredParameterException {
	String value = ((ServletRequest)req).getParameter (name);
    // Trims before parsing, so " 42 " gives 42. "4x" or a missing value raises
    // `RequiredParameterException`, never `NumberFormatException`.
    if(value == null || value.trim().equals("")) {
    	throw new RequiredParameterException (name);
    }
    try {
    	return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
    	throw new RequiredParameterException (name);
    }
  }

  public int getNumericParameter(String name, int defaultValue)
  {
    // Same parsing as `getRequiredNumericParameter`, but a missing, blank or non-numeric value
    // yields `defaultValue` instead of throwing.
    String value = ((ServletRequest)req).getParameter(name);
    if(value == null || value.trim().equals("")) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public String getTransactionParameter(String name) {
    // A request parameter takes priority; the transaction is consulted only when the request lacks
    // the name and a transaction exists.
    String value = ((ServletRequest)req).getParameter(name);
    if (null == value && null != transaction) {
      value = transaction.get(name);
    }
    return value;  
  }
  
  public boolean getCheckboxParameter(String name) throws InvalidParameterException
  {
    String value = ((ServletRequest)req).getParameter(name);
    // Absent or "off" gives false and "on" gives true; the comparison is case-sensitive, so "ON"
    // or "yes" throws.
    if (value == null || value.equals("off")) {
      return false;
    } else if (value.equals("on")) {
      return true;
    }
    throw new InvalidParameterException("The value of " + name +
        " should be " + "on" + " or " + "off" + ".");
  }

  public Pairs parameterPairs() {
    return ApiServlet.parameterPairs(req);
  }

  public static String getToken (String str) {
    // A null input gives the literal "NULL" rather than an encoded value.
    if (str == null) {
      return "NULL";
    }
    // `getBytes()` uses the platform default charset, so the token depends on it.
    byte b[] = str.getBytes();
    // XOR each byte with 0x05 (binary 101)
    for (int i = 0; i < b.length; ++i) {
      b[i] ^= 0x05;
    }
    return Base64.encode(b);
  }

  public String getToken () {
    return getToken(req.getHeader("Authorization"));
  }

  public void addDebugOutput() {
    String debugString = getParameter("debug", "false");
    // Only the exact value "true" enables this; each request parameter is appended as its own
    // "<br>name=value" message line.
    if(debugString.equals("true")) {
      Pairs pairs = parameterPairs();
      Enumeration e = pairs.getNames();
      while(e.hasMoreElements()) {
        String name = (String)e.nextElement();
        message("<br>" + name + "=" + pairs.get(name));
      }
      message("<br>");
    }
  }

  public void addInputParametersToOutput() {
      // Copies every request parameter into the output in CGI-encoded form.
      outpairs.addCGIEncodedValues(parameterPairs().toEncodedString());
  }

  protected void handleApiResult(ApiStatus api, String m) {
    String errmsg = api.getMessage();

    // On success the API's message and `m` are joined with a space, e.g. "done" and "ok" give
    // "done ok". On failure `m` is dropped and the status becomes OBJECT.
    if (api.isSuccessful()) {
      if (errmsg == null) { errmsg = m; }
      else if (m != null) { errmsg += " " + m; }

      success(errmsg);
    } else {
      error(errmsg);
    }
  }

  public boolean checkSnmpAccess() {
    String enabled = null;
    try {
      enabled = Registry.get("options.snmp.enable");
    } catch (IOException e) {
      /* unexpected */
    }
    // SNMP access counts as enabled only for the exact registry value "on"; a registry read
    // failure leaves `enabled` null and so reports false.
    if (enabled == null || !(enabled.equals("on"))) {
      return false;
    }
    return true;
  }

}

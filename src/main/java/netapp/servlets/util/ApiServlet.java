/*
 * Dispatches one HTTP API request. It works out obj and action from parameters, builds the output
 * pairs and looks up an `ObjAction` for this servlet type to invoke. It then renders the result as
 * encoded pairs, an MML template or a servlet page. Lookup and invocation failures are never
 * thrown to the container: they become status "5" plus a descriptive message. A missing status
 * after the call is treated the same way, so every response carries a status.
 */
package netapp.servlets.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.Log;
import netapp.util.NestedPairs;
import netapp.util.Pairs;
import netapp.util.RegistryPairs;
import netapp.util.Usage;

abstract public  class ApiServlet extends NetAppServlet {
  public static boolean debug = false;
  /**
   * Same code as `ApiObject.INTERNAL`; used for every failure this class detects itself.
   */
  final static public String API_ERROR_STATUS = "5";
  final static public String DEBUG_SUBSYS    = "apiservlet";

  /**
   * Get the servlet information.
   */
  public String getServletInfo() {
    return "Api Servlet (" + getServletType() + ")";
  }

  /**
   * Type name used to look up the object actions of this servlet.
   */
  abstract public String getServletType();

  abstract public Transaction getTransaction(Pairs pairs, String obj, String cookie);

  /**
   * Handle the request from the HTTP client.
   */
  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Parameter pairs are built for the log only while debugging, avoiding that work otherwise.
    if (Log.isDebugging(DEBUG_SUBSYS)) {
      Log.debug(DEBUG_SUBSYS, "Api.service begins" +
          ", queryString=" + request.getQueryString() +
          " inpairs=" + parameterPairs(request) +
          " thread=" + Thread.currentThread().toString());
    }


    String obj      = request.getParameter("obj");
    String action   = request.getParameter("action");
    String api      = request.getParameter("api");
    boolean hasApi  = true;

    // The "api" path is used only when "obj" is absent. "volume/list" gives obj "volume" and
    // action "list". "volume" alone leaves action null, later defaulted to "default".
    if (obj == null && api != null) {
      hasApi = false;
      StringTokenizer t = new StringTokenizer(api, "/", false);
      obj     = t.hasMoreTokens() ? t.nextToken() : null;
      action  = t.hasMoreTokens() ? t.nextToken() : null;
    }

    if (obj == null)
      obj = "setup";

    Pairs outpairs = new RegistryPairs();

    Transaction transaction = null;

    // With a cookie, output pairs are wrapped in a `Transaction` and then a `NestedPairs`; without
    // one, they are wrapped directly. Either way actions always receive `NestedPairs`.
    String transactionCookie = request.getParameter("transactionCookie");
    if (null != transactionCookie) {
      transaction = new Transaction(outpairs, obj, transactionCookie);
      outpairs = new NestedPairs(transaction);
    } else {
      outpairs = new NestedPairs(outpairs);
    }

    ApiObject apiobj = null;

    if (action == null)
      action = "default";

    String back = request.getParameter("back");
    String onback = request.getParameter("onback");
    // Back and cancel are handled before lookup, so with both parameters of a pair present the
    // named template is shown without invoking any action or recording usage.
    if (null != back && null != onback) {
      print_api_html(request, response, outpairs, onback);
      return;
    }

    String cancel = request.getParameter("cancel");
    String oncancel = request.getParameter("oncancel");
    if (null != cancel && null != oncancel) {
      print_api_html(request, response, outpairs, oncancel);
      return;
    }

    ObjAction objAction;
    try {
      // A failed lookup is recorded in the output and leaves `objAction` null, which skips
      // invocation below but still falls through to result rendering.
      objAction = ObjAction.getInstance(getServletType(), obj, action);
    }
    catch (Exception e) {
      outpairs.set("message", "Unable to get instance (obj=" + obj + " action=" + action + ") Exception=" + e.toString() + " msg=" + e.getMessage());
      outpairs.set("status", API_ERROR_STATUS);
      objAction = null;
    }

    // Usage is recorded even when the lookup failed.
    Usage.recordApi( getServletType(), obj, action );

    try {
      if (null != objAction) {
        objAction.invoke(request, response, outpairs, transaction);
      }
    }
    catch (InvocationTargetException e) {
      // Reflection wraps the action's own exception; unwrapping it puts the real cause and its
      // stack trace into the message.
      Throwable tE = e.getTargetException();
      outpairs.set("message", "api invocation error (obj=" + obj + " action=" + action + ")" +
          " exception=" + e.toString() +
          " msg=" + e.getMessage() +
          " stacktrace=" + Log.stacktrace(e) +
          " targetexception=" + tE.toString() +
          " targetmsg=" + tE.getMessage() +
          " targetstacktrace=" + Log.stacktrace(tE));
      outpairs.set("status", API_ERROR_STATUS);
    }
    catch (Exception e) {
      outpairs.set("message", "api invocation error (obj=" + obj + " action=" + action + ") Exception=" + e.toString() + " msg=" + e.getMessage() + " stacktrace=" + Log.stacktrace(e));
      outpairs.set("status", API_ERROR_STATUS);
    }

    String status = outpairs.get("status");
    // An action that finished without setting a status is reported as an error.
    if (null == status) {
      status = API_ERROR_STATUS;
      outpairs.set("status", status);
      outpairs.set("message", "api result error (obj=" + obj + " action=" + action + ") did not set status output value");
    }


    String resultPage = null;
    // Only the exact status "0" selects the success page. A page named in the request overrides
    // one the action put into the output.
    if (status.equals("0")) {
      resultPage = request.getParameter("onsuccess");
      if (null == resultPage) {
        resultPage = outpairs.get("onsuccess");
      }
    } else {
      resultPage = request.getParameter("onerror");
      if (null == resultPage) {
        resultPage = outpairs.get("onerror");
      }
    }

    if (null == resultPage) {
      // Only the exact value "utf8" switches the encoded output to UTF-8.
      String encoding = request.getParameter("encoding");
      boolean useUtf8 = false;
      if (null != encoding && encoding.equals("utf8")) {
        useUtf8 = true;
      }
      print_api_output(response, outpairs, useUtf8);
    } else {
      // An empty page name writes nothing. A "/servlets" prefix delegates to a servlet by class
      // name, and anything else is expanded as an MML template.
      if ( resultPage.equals("") ) {
        // an empty result page produces no output
      } else if ( resultPage.startsWith( "/servlets" ) ) {
        print_servlet_html(request, response, outpairs, resultPage);
      } else {
        print_api_html(request, response, outpairs, resultPage);
      }
    }

    if (Log.isDebugging(DEBUG_SUBSYS)) {
      Log.debug(DEBUG_SUBSYS, "Api.service ends" +
          " outpairs=" + outpairs +
          " thread=" + Thread.currentThread().toString());
    }
  }

  /**
   * Convert HttpRequest parameters to Pairs format since this is
   * the format used by existing Api calls.
   */
  public static Pairs parameterPairs(HttpServletRequest req) {
    Pairs pairs = new Pairs();
    Enumeration parameters = req.getParameterNames();
    while (parameters.hasMoreElements()) {
      String name = (String)parameters.nextElement();
      // `getParameter` returns only the first value, so for repeated parameters the later values
      // are dropped.
      String value = ((ServletRequest)req).getParameter(name);
      if (value != null) {
        pairs.set(name, value);
      }
    }
    return pairs;
  }
}

package netapp.util;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import netapp.servlets.admin.XMLrequest;

/**
   class Zapi is a utility class that handles the java-side of the Zapi.
   APIs registered in Java are checked for license, privilege and
   required inputs and then passed to their handler; all other APIs
   are passed to the native handler.
*/
public class Zapi extends Object 
{
   public static final String ROOT_USER="root";
   public static final String FILER_TAG="filer";
   public static final String STATUS_ATTR="status";
   public static final String FAILED_STATUS="failed";

   /**
    * Maps "namespace:api" to RegisteredApi. It is filled by registerHandler during
    * ZapiList.registerAll().
    */
   static Hashtable handlers = new Hashtable();
   
   /** handler for APIs that are not registered in Java */
   static ZapiHandler nativehandler = new API_nativeStreaming();
   
   static { 
      // Static initializers run in textual order. handlers must already exist when registerAll
      // calls registerHandler; moving this block above the handlers field would fail at class
      // load.
      ZapiList.registerAll();  /* register all apis */
   }
   
   /**
    * Shared by all callers. Every api() call resets it from the registry.
    */
   static boolean debug = false;

   native static boolean invoke0(String user, String fullname, NaElement in, NaElement out);
   native static boolean invokeStream0(String user, String fullname, 
                                       NaElement in, java.io.OutputStream out);
   native static boolean invokeApi0(String user, String fullname, NaElement in, 
                                        NaElement out, java.io.OutputStream s);
   
   /** dispatch to C handler */
   native static boolean invokeApi1(ZapiContext ctx);

   native static boolean isapic0(String fullname);
   native static boolean haspriv0(String user, String priv);

   public static void main(String[] args) 
   {
      // Forms accepted: "test <name>"; "invoke_filer <xml>", run as user admin through
      // XMLrequest_filer; and "invoke <filer> <user> <xml>".
      if (args.length < 1) {
         System.out.println("Usage: Zapi ...");
         return;
      }
      String res;
      if (args[0].equals("test") && args.length > 1) {
         res = runtest(args);
      }
      else if (args[0].equals("invoke_filer") && args.length > 1) {
         res = XMLstringRequest("filer", "admin", args[1]);
      }
      else if (args[0].equals("invoke") && args.length > 3) {
         res = XMLstringRequest(args[1], args[2], args[3]);
      }
      else {
         res = "Unknown argument or bad usage: " + args[0];
      }
      System.out.println(res);
   }
   
   /**
    * Run tests and report failure/passed.
    */
   public static String runtest(String[] args) {
      String res = "";
      if (args[1].equals("volume-list")) {
         NaElement apinvl = new NaElement(FILER_TAG, "volume-list");
         ZapiContext ctx = new ZapiContext(ROOT_USER, apinvl);
         api(ctx);
         NaElement vols = ctx.out;
         if (vols == null) {
            return "Output = null?";
         }
         // Expects a "volumes" child whose entries each have "name" and "state" children. A
         // missing child throws NullPointerException.
         for (Enumeration e = vols.child("volumes").children().elements();
                          e.hasMoreElements();) {
            NaElement vol = (NaElement) e.nextElement();
            String vn = vol.child("name").contents_get();
            String vs = vol.child("state").contents_get();
            res += "(vol=" + vn + ",state=" + vs + ")";
         }
      }
      else if (args[1].equals("vfiler-create")) {
         NaElement apinvl = new NaElement(FILER_TAG, "vfiler-create");
         NaElement ips = new NaElement("ip-addresses");
         ips.child_add_string("ip-address", "1.2.3.4");
         ips.child_add_string("ip-address", "5.6.7.8");
         apinvl.child_add(ips);
         NaElement su = new NaElement("storage-units");
         su.child_add_string("storage-unit", "/vol/vol0/qt1");
         su.child_add_string("storage-unit", "/vol/vol0/qt2");
         apinvl.child_add(su);
         apinvl.child_add_string("vfiler", "vffoobar");
         apinvl.child_add_string("ipspace", "ipfoobar");
         ZapiContext ctx = new ZapiContext(ROOT_USER, apinvl);
         api(ctx);
         String reason = ctx.out.results_reason();
         if (reason == null) {
            res = "Passed!";
         }
         else {
            res = "Failed: " + reason;
         }
      }
      else if (args[1].equals("vfiler-create-error")) {
         NaElement apinvl = new NaElement(FILER_TAG, "vfiler-create");
         ZapiContext ctx = new ZapiContext(ROOT_USER, apinvl);
         api(ctx);
         // No inputs are supplied, so any failure is reported together with its errno.
         String reason = ctx.out.results_reason();
         if (reason == null) {
            res = "Passed!";
         }
         else {
            res = "Failed: " + reason + " errno=" + ctx.out.results_get_errno();
         }
      }
      else {
         res = "Unrecognized test name : " + args[1];
      }
      return res;
   }
   
   /** just call your own routines */
   public static String XMLrequest(String user, String in) {
      String res = XMLrequest.stringRequest(user, in);
      return res;
   }
   
   /** allow general invocation of any XMLrequest_ file */
   public static String XMLstringRequest(String filer, String user, String in) {
      Class c = null, s = null;
      // The class is "netapp.servlets.admin.XMLrequest_<filer>", except "netcache", which maps to
      // the base XMLrequest. Every lookup failure is logged and returns "".
      String classname = "netapp.servlets.admin.XMLrequest_" + filer;
      if (filer.equals("netcache")) classname = "netapp.servlets.admin.XMLrequest";
      try { 
         c = Class.forName(classname); 
         s = Class.forName("java.lang.String"); 
      } 
      catch(Exception e) { }
      if (s == null || c == null) {
         ONTAP.syslog(3,"XMLstringRequest: unable to find class - " 
              + classname);
         return "";
      }
      Class params[] = { s, s };
      Method m = null;
      try { 
         // getDeclaredMethod finds only methods declared in that class, not inherited ones. The
         // method is invoked with a null target, so it must be static.
         m = c.getDeclaredMethod("stringRequest", params); 
      }
      catch(Exception e) { }    
      if (m == null) {
         ONTAP.syslog(3,"XMLstringRequest: unable to " +
                     "find method - stringRequest");
         return "";
      }
      
      Object args[] = { user, in };
      String res = "";
      try { 
         res = (String)m.invoke(null, args); 
      } 
      catch(Exception e) {
         ONTAP.syslog(3,"XMLstringRequest: exception "
                       + "in invoke - " + e.getMessage());
         return "";
      }
      return res;
   }
   
   /**
    * Check if passed in API is registered with Zapi in Java.
    * API with license, priv, and input requirements is 
    * registered via the registerHandler() method by the Zapi
    * implementer.  Or it may be in the C list that is extracted
    * by native isapic0().
    */
   public static boolean isApi(String ns, String api) {
      // The Java registrations are checked first. Anything else falls back to the native list.
      String fullname = ns + ":" + api;
      if (handlers.get(fullname) != null) return true;
      /* see if it is in C list */
      return isapic0(fullname);
   }
   
   /**
    * Runs the license, privilege and required-input checks for an API
    * registered in Java.  Returns a failure element, or null if all
    * checks pass.
    */
   private static NaElement javaApiChecks(ZapiContext ctx, RegisteredApi registered) {
      // The checks run in order: license, then privilege, then required inputs. The first failure
      // is returned with errno 13008, 13002 or 13006. A license of "unnecessary" skips the license
      // check. An exception gives 13001.
      NaElement out = null;
      String em;
      
      try {
         
         /* Check license */
         if (!registered.license.equals("unnecessary"))
            if (!netapp.util.License.isLicensed(registered.license)) {
               em = "Cannot access api " + ctx.fullname
                    + ", needs license=" + registered.license;
               out = failed(ctx.in, 13008, em);
               return out;
            }
         
         /* Check user priv */
         if (!userHasPriv(ctx.user, registered.priv)) {
            em = "Insufficient privilege - user " + ctx.user + " cannot " +
                 "access api " + ctx.fullname + ", needs priv=" + 
                 registered.priv;
            out = failed(ctx.in, 13002, em);
            return out;
         }
         
         /* Check that all mandatory inputs are there */
         em = checkRequired(registered, ctx.in);
         if (em != null) {
            out = failed(ctx.in, 13006, em);
            return out;
         }
      }
      catch (Exception e) {
         em = "Unexpected error in javaApiChecks, " + e.getMessage();
         out = failed(ctx.in, 13001, em);
      }
      return out;
   }
   
   public static NaElement api(String user, NaElement in) {
      return api(user, in, null);
   }
   
   public static NaElement api(String user, NaElement in, java.io.OutputStream out) {
      ZapiContext ctx = new ZapiContext(user, in, out);
      api(ctx);
      return ctx.out;
   }
   

   /** 
     main API invocation utility routine.
      @param ctx API context; the result is left in ctx.out, or written
             to ctx.stream if one is set
   */
   public static void api(ZapiContext ctx) 
   {
      try {
           // If the registry read fails, the previous debug value is kept.
           String debug_mode = Registry.get("state.debug.zapi");
           if ("on".equals(debug_mode)) {
          debug = true;
           } else {
          debug = false;
           }
      } catch (Exception e) {
      }

      // get handler for this API
      RegisteredApi registered = (RegisteredApi) handlers.get(ctx.fullname);
      ZapiHandler handler = null;
      // Cleared so that a value left from earlier use of ctx is not mistaken for a check failure.
      ctx.out = null;

      // APIs not registered in Java go to the native handler; registered
      // ones are checked first and then go to their own handler
      if (registered == null) handler = nativehandler;
      else {
         handler = registered.handler;
         ctx.out = javaApiChecks(ctx, registered);
      }

      // A registered entry with a null handler gives 13004, replacing any earlier check result.
      if (handler == null)
         ctx.out = failed(ctx.in, 13004, "Internal error in Zapi.api - unable to find API handler");
      
      /* if there was any error, if streaming then write err msg
         to the stream, or for non-stream just return err msg */
      if (ctx.out != null) {
         if (ctx.stream != null) {
            try { 
               // getBytes() uses the platform default charset.
               ctx.stream.write(ctx.out.toString(null).getBytes()); 
            } 
            catch (Exception e) { }
            ctx.out = null;    /* return null if stream */
         }
         return; 
      }

      try {
         if (debug)
            System.err.println("DEBUG: Zapi in=" + ctx.in.toString(null));
         handler.api(ctx);
         if (debug && ctx.out != null)
            System.err.println("DEBUG: after Zapi.api out=" + ctx.out.toString(null));
      }
      catch (Exception e) {
         String em = "Exception in " + ctx.fullname + " - " + e.getMessage();
         ctx.out = failed(ctx.in, 13004, em);
         /* if stream then write err msg to the stream, 
            or for non-stream just return err msg */
         if (ctx.stream != null) {
            try { 
               ctx.stream.write(ctx.out.toString(null).getBytes()); 
            } 
            catch (Exception e2) { }
            ctx.out = null;    /* return null if stream */
         }
      }
      
      // Output with no status attribute is marked as passed. Failures set a status through
      // results_set_failed.
      if (ctx.out != null && ctx.out.attr_get(STATUS_ATTR) == null)
         ctx.out.results_set_passed();
      
      if (debug)
         System.err.println("DEBUG: Zapi.api end");
   }

   /** Creates failure output element */
   static NaElement failed(NaElement in, int errno, String msg) {
      // The failure element is built from the input with results_getInstance.
      NaElement failed = in.results_getInstance();
      failed.results_set_failed(errno, msg);
      return failed;
   }
   
   static void sendfail(NaElement in, java.io.OutputStream out, int errno, String msg) {
   
   }
   
   /** 
     Registers a handler for an API; later requests for this API
     are passed to the handler.
     @param ns namespace of api to register
     @param api name of the api to hook in the handler
     @param handler handler to call for the api
     @param license name of the required license
     @param priv name of the required priv
     @param elems array of ZapiElement's of the API
   */
    static void registerHandler(String ns, String api, ZapiHandler handler, 
         String license, String priv, ZapiElement[] elems) {
      // Same "namespace:api" form as ZapiContext.fullname. Registering the same key again replaces
      // the earlier entry.
      String key = ns + ":" + api;
      handlers.put(key, new RegisteredApi(ns,api,handler,license,priv,elems));
   }
   
   
   /**
    * Only elements that are both input and required are checked, and only for presence. All
    * missing names are listed, e.g. "Missing required input(s) - a, b". Returns null when none are
    * missing.
    */
   static String checkRequired(RegisteredApi registered, NaElement in) {
      String err = null;
      for (int i=0; i<registered.elements.length; i++) {
         ZapiElement e = registered.elements[i];
         if (e.isInput() && e.isRequired())
            if (in.child(e.name) == null) {
               err = (err == null) ? "Missing required input(s) - " : err + ", ";
               err += e.name;
            }
         }
      return err;
   }
   
   static boolean userHasPriv(String user, String priv) {
      return haspriv0(user, priv);
   }

}

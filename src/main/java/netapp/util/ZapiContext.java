package netapp.util;

import java.io.OutputStream;

/**
 * Holds one API invocation. The result goes to out, or to stream when stream is non-null.
 */
public class ZapiContext {

   /* -------------------- var ------------------------ */

   public String user;            /**< api invocation user */
   public String api;             /**< raw api name */
   public String namespace;       /**< namespace for api */
   public String fullname;        /**< full name of api (namespace:api) */
   public String peer_addr;       /**< peer host who initiated request, if over a socket; may be null */
   public NaElement in;           /**< input element */
   public NaElement out;          /**< output element */
   public OutputStream stream;    /**< output byte stream for API */

   
   /* -------------------- set methods ---------------- */

   /**
    * Set peer_addr if request originates over a socket.
    */
   public void setPeerAddr(String s) { peer_addr = s; }
   
   
   /* --------------- creation & upkeep --------------- */
   
   /**
     Constructor for zapi context.
     
    * @param String user   Peer user.
    * @param NaElement in  Peer elements objects.
     */
   public ZapiContext(String user, NaElement in) {
      // The cast picks the three-argument constructor. A null stream means the result is left in
      // out.
      this(user, in, (java.io.OutputStream) null);
   }

   /**
     Constructor for zapi context.
     
    * @param String user   Peer user.
    * @param NaElement in  Peer elements objects.
    * @param OutputStream stream Peer output stream.
     */
   public ZapiContext(String user, NaElement in, OutputStream stream) {      
      this.user = user;
      // in must be non-null, because its name and namespace are read here.
      this.api = in.name();
      this.namespace = in.namespace();
      // Must match the "ns:api" key built by Zapi.registerHandler, or the lookup falls through to
      // the native handler.
      this.fullname = this.namespace + ":" + this.api;
      this.peer_addr = null;
      this.in = in;
      this.out = null;
      this.stream = stream;
   }
}

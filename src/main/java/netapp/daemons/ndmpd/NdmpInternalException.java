package netapp.daemons.ndmpd;

/**
 * A fault in the NDMP protocol as the server handles it.
 */
public class NdmpInternalException extends Exception {
   public NdmpInternalException(String msg) {
      super(msg);
   }
}

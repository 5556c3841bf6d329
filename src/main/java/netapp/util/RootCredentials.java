package netapp.util;

/**
 * 
 * Create root credentials to avoid use of this idiom: <br>
 * <code>Credentials rootCreds = new Credentials("root", "");</code>
 * 
 * @see AppApi method documentation for usage of Credentials class
 * 
 */
public class RootCredentials extends Credentials {
  /**
   * Login root with an empty password, matching RemoteRegistry's default.
   */
  public RootCredentials() {
    super("root", "");
  }
}

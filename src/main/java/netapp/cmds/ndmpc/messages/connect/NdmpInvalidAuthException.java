/*
 * Checked exception that carries the reason an NdmpAuthData argument set was rejected.
 */
package netapp.cmds.ndmpc.messages.connect;

public class NdmpInvalidAuthException extends Exception {
	public NdmpInvalidAuthException(String reason) {
		super(reason);
	}
}

/*
 * An empty MMLException subtype, so handlers can tell it apart by type alone.
 */
package netapp.mml;

public class MMLContinueException extends MMLException {
}

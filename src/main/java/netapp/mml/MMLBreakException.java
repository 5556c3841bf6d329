/*
 * Adds nothing to MMLException; only its distinct type lets callers catch it separately.
 */
package netapp.mml;

public class MMLBreakException extends MMLException {
}

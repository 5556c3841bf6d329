/*
 * Stand-in for the old JDK's sun.io.UnknownCharacterException (gone since Java 9).
 */
package sun.io;

public class UnknownCharacterException extends java.io.CharConversionException {
    public UnknownCharacterException() {
    }

    public UnknownCharacterException(String s) {
        super(s);
    }
}

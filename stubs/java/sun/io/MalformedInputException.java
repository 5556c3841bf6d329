/*
 * Stand-in for the old JDK's sun.io.MalformedInputException (gone since Java 9).
 */
package sun.io;

public class MalformedInputException extends java.io.CharConversionException {
    public MalformedInputException() {
    }

    public MalformedInputException(String s) {
        super(s);
    }
}

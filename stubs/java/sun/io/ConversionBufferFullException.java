/*
 * Stand-in for the old JDK's sun.io.ConversionBufferFullException (gone since Java 9).
 */
package sun.io;

public class ConversionBufferFullException extends java.io.CharConversionException {
    public ConversionBufferFullException() {
    }

    public ConversionBufferFullException(String s) {
        super(s);
    }
}

/*
 * Holds one element of a registered API (name, type, direction, required flag, encryption);
 * Zapi.checkRequired uses isInput and isRequired to list required inputs missing from a request.
 */
package netapp.util;

public class ZapiElement
{
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    public static final boolean REQUIRED = true;
    public static final boolean OPTIONAL = false;
    public static final int PLAIN = 0;
    public static final int ENCRYPTED = 1;
    
    String name;
    String type;
    int io;
    boolean required;
    int encrypted;
    
    public ZapiElement(String name, String type, int io, boolean required, int encrypted) {
        this.name = name;
        this.type = type;
        this.io = io;
        this.required = required;
        this.encrypted = encrypted;
    }
    
    public boolean isRequired() { return this.required; }
    /**
     * Only io equal to INPUT counts as input, so OUTPUT elements never trigger missing-input
     * errors.
     */
    public boolean isInput() { return this.io == INPUT; }
}

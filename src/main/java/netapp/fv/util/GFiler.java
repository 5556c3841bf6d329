/*
 * Declares an empty public class with no fields or methods.
 */
package netapp.fv.util;

public class GFiler {
}

/*
 * Converts between byte counts and sizes written as a number plus a unit letter, using one table
 * of letters and byte multiples ordered from largest to smallest. getUnitPair picks the first
 * output unit that divides a size exactly, while unitMultiple, isOkUnit and rawSize look up a
 * letter to check or scale input.
 */
package netapp.util;

class sizeUnits
{
    private final static long ONE_K = 1024;
    private final static long ONE_B = 512;
    private final static long ONE_M = ONE_K * ONE_K;
    private final static long ONE_G = ONE_K * ONE_M;
    private final static long ONE_T = ONE_K * ONE_G;

    // 'B' & 'W' are not used when displaying a size.
    final static unitPair[] pairArray = {
        new unitPair('T', ONE_T),
        new unitPair('G', ONE_G),
        new unitPair('M', ONE_M),
        new unitPair('K', ONE_K),
        new unitPair('B', ONE_B, false),
        new unitPair('W', 2, false), // words
        new unitPair('C', 1)	 // bytes
    };

    static unitPair getUnitPair(long size) {
        for (int i=0; i<pairArray.length; i++) {
	        if (pairArray[i]._useForOutput && size%pairArray[i]._multiple==0) {
                // The returned pair's _multiple holds the count, not bytes: 3145728 gives ('M',
                // 3), while 1536 skips 'B' and 'W' and gives ('C', 1536).
                return new unitPair(pairArray[i]._unit, size/pairArray[i]._multiple);
	        }
        }
        // should never get here
        throw new Error("lun getUnitPair failed to find a matching unit");
    }

    static long unitMultiple(char u) throws IllegalArgumentException {
        for (int i=0; i<pairArray.length; i++) {
            if (u == pairArray[i]._unit) {
                return pairArray[i]._multiple;
            }
        }
        throw new IllegalArgumentException("Bad lun size unit: "+u);
    }

    static boolean isOkUnit(char u) {
        try {
	    unitMultiple(u);
	    return true;
        } catch (IllegalArgumentException e) {
	    return false;
        }
    }

    static long rawSize(long s, char u) throws IllegalArgumentException {
        return s * unitMultiple(u);
    }
}

/*
 * Pairs a unit letter with a number, either a byte multiple or a getUnitPair count, plus an output
 * flag.
 */
package netapp.util;

class unitPair
{
    long _multiple;
    char _unit;
    boolean _useForOutput;

    unitPair(char u, long m, boolean useForOutput) {
        _multiple = m;
        _unit = u;
        _useForOutput = useForOutput;
    }

    unitPair(char u, long m) {
        this(u,m,true);
    }
}

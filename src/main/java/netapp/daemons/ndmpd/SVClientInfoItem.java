/*
 * Carries client transfer status as parallel arrays next to the SVReturnType result, all stored
 * together by setClientStatus.
 */
package netapp.daemons.ndmpd;

/**
 * <tt>SVClientInfoItem</tt> describes snap vault status info
 */

class SVClientInfoItem extends SVReturnType {

    protected int errno = 0;

    protected String[] dpath = null;

    protected String[] ssys = null;

    protected String[] spath = null;

    protected int[] kbs = null;

    protected int[] tries = null;

    protected SVClientInfoItem(int i) {
        super(i);
    }

    protected SVClientInfoItem(int errcod, String errstr) {
        super(errcod, errstr);
    }

    /**
     * Stores the five array references as given, with no copying and no length checks.
     */
    protected void setClientStatus(String[] p, String[] s, String[] src,
            int[] k, int[] t) {
        dpath = p;
        ssys = s;
        spath = src;
        kbs = k;
        tries = t;
    }
}

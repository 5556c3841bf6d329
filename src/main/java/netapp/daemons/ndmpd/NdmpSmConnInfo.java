/*
 * Bundles a source name, two integer settings and arrays of string and integer addresses.
 */
package netapp.daemons.ndmpd;

class NdmpSmConnInfo {
	String source;
	int cmode;
	int pairs;
	public String[] symaddr = null;
    public int[] iaddr = null;
	public NdmpSmConnInfo() {
		source = null;
		cmode = 0;
		pairs = 0;
		symaddr = new String[4];
		iaddr = new int[4];
	}
	/**
	 * Unlike the no-argument constructor, this one stores the caller's symaddr array directly and
	 * leaves iaddr null.
	 */
	public NdmpSmConnInfo(String source, int cmode, int pairs, String[] symaddr) {
		this.source = source;
		this.cmode = cmode;
		this.pairs = pairs;
		this.symaddr = symaddr;
	}
}

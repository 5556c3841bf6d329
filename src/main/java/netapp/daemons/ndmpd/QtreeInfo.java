/*
 * Plain holder of a qtree's name, contents value, date and source, filled field by field or
 * through the four-argument constructor.
 */
package netapp.daemons.ndmpd;

//***************************************************************************
//
//class QtreeInfo
//
//***************************************************************************

class QtreeInfo {
	String name;
	int    contents;
	int    date;
	String source;

	public QtreeInfo() {
	}

	public QtreeInfo(String name, int contents, int date, String source) {
		this.name     = name;
		this.contents = contents;
		this.date     = date;
		this.source   = source;
	}
}

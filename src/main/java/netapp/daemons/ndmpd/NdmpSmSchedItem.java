/*
 * Holds month days, week days, hours and minutes as strings, all null after the no-argument
 * constructor.
 */
package netapp.daemons.ndmpd;

class NdmpSmSchedItem { 
	String monthdays;
	String weekdays;
	String hours;
	String minutes;
	public NdmpSmSchedItem() {
		monthdays = null;
		weekdays = null;
		hours = null;
		minutes = null;
	}
	public NdmpSmSchedItem(String monthdays, String weekdays, String hours, String minutes) {
		this.monthdays = monthdays;
		this.weekdays = weekdays;
		this.hours = hours;
		this.minutes = minutes;
	}
}

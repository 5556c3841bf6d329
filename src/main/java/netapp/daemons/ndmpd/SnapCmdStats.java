/*
 * Counts files seen by a snapshot operation: total, processed and those with exceptions, plus a
 * date value. combine merges one set of counts into another, and printout dumps them to standard
 * output.
 */
package netapp.daemons.ndmpd;

class SnapCmdStats {
	public long total_files;
	// Represents the total number of files that have been processed so far.
	public long processed_files;
	public long exception_files;
	public int date;

	public SnapCmdStats() {
		total_files = processed_files = exception_files = 0;
		date = 0;
	}
	public SnapCmdStats(long total_files, long processed_files, long exception_files) {
		this.total_files = total_files;
		this.processed_files = processed_files;
		this.exception_files = exception_files;
		this.date = 0;
	} 
	public SnapCmdStats(long total_files, long processed_files, long exception_files, int date) {
		this.total_files = total_files;
		this.processed_files = processed_files;
		this.exception_files = exception_files;
		this.date = date;
	} 

	/**
	 * combine is used to combine the success and errors SnapCmdStats objects.
	 */
	protected void combine(SnapCmdStats stats) {
		total_files += stats.total_files;
		processed_files += stats.processed_files;
		exception_files += stats.exception_files;
		// Counts are summed but date is replaced, so the result carries the date of the last stats
		// merged in, e.g. date 5 combined with date 9 gives 9.
		date = stats.date;
	}

	
	protected void printout() {
  	System.out.println("total_files = " + total_files);
  	System.out.println("processed_files = " + processed_files);
  	System.out.println("exception_files = " + exception_files);
  	System.out.println("date = " + date);
	}
}

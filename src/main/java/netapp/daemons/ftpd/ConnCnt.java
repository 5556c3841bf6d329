/*
 * Tracks FTP connections in static counters shared by every caller: one slot per cluster host, a
 * running total and a peak. An increment is refused once this node's slot reaches the limit.
 * Reaching the limit, or passing the percentage threshold, fires EMS notices.
 */
package netapp.daemons.ftpd;

import netapp.util.ONTAP;

/**
 * Connection counter routine
 */
public class ConnCnt {

	private static int[]      connectionCnt   = { 0 , 0 };
	/**
	 * Slot 0 is used when the local-host check holds, otherwise slot 1; cur_conns sums both slots.
	 */
	private static int        hostid		  = ONTAP.isCfLocalHost() ? 0 : 1;
	private static int        MAX_CONNECTION  = 400;
	private static int        MAXCONN_THRESHOLD = 75;
	private static int        max_conns  	  = 0;
	private static int        total_conns = 0;

	public static void SetMaxConnection(int v) {
		MAX_CONNECTION = v;
	}

	public static void SetMaxConnectionThreshold(int v) {
		MAXCONN_THRESHOLD = v;
	}

	public static boolean ConnCntIncrement() {
		if(AtMaxConn()) {
			return false;
		} else {
			connectionCnt[hostid]++;
			// Equality fires the notice once, on the increment that reaches the limit; after that
			// AtMaxConn refuses further increments.
			if ( connectionCnt[hostid] == MAX_CONNECTION) {
				FtpdEMS.EMS_maxconn_notice(MAX_CONNECTION);
			}
			// Integer math applies: 75 of 400 gives 300, so this notice fires on every increment
			// from 301 up to 400.
			if( connectionCnt[hostid] > MAXCONN_THRESHOLD * MAX_CONNECTION / 100 ) {
				FtpdEMS.EMS_maxconn_threshold_notice(MAXCONN_THRESHOLD, MAX_CONNECTION);
			}
			total_conns++;
			// The peak follows the sum of both slots, not just this node's slot.
			if(max_conns < cur_conns()) {
				max_conns = cur_conns();
			}
			return true;
		}
	}

	public static boolean AtMaxConn() {
		if(connectionCnt[hostid] < MAX_CONNECTION)
			return false;
		else
			return true;
	}

	public static void ConnCntDecrement(){
		// The guard stops an extra decrement from driving the count below zero.
		if ( connectionCnt[hostid] > 0 ){
			connectionCnt[hostid]--;
		}
	}

	public static void zeroCount() {
		// Resets only the statistics; the live per-host counts that AtMaxConn checks are kept.
		max_conns = total_conns = 0;
	}

	public static int cur_conns() {
		return connectionCnt[0] + connectionCnt[1];
	}

	public static int max_conns() {
		return max_conns;
	}

	public static int total_conns() {
		return total_conns;
	}
}

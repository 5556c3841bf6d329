/*
 * Starts, stops and queries the FCP and iSCSI services. Each call joins the service name to a
 * suffix, such as "fcp" plus "-service-status", and sends it through Zapi.api as "root". A
 * response whose "status" attribute is "failed" makes isRunning return false, and makes enable and
 * disable throw IOException with the response's reason.
 */
package netapp.fv.vdisk.util;

import java.io.IOException;

import netapp.util.NaElement;
import netapp.util.Zapi;

public class VdiskService {
	private static final String FCP_SERVICE = "fcp";
	private static final String ISCSI_SERVICE = "iscsi";
	private static final String SERVICE_START = "-service-start";
	private static final String SERVICE_STOP = "-service-stop";
	private static final String SERVICE_STATUS = "-service-status";
	private static final String IS_AVAILABLE = "is-available";

	public static boolean isFCPRunning() {
	    return isRunning(FCP_SERVICE);
	}

	public static boolean isISCSIRunning() {
	    return isRunning(ISCSI_SERVICE);
	}

	public static void enableFCP() throws IOException {
	    enable(FCP_SERVICE);
	}

	public static void enableISCSI() throws IOException {
	    enable(ISCSI_SERVICE);
	}

	public static void disableFCP() throws IOException {
	    disable(FCP_SERVICE);
	}

	public static void disableISCSI() throws IOException {
	    disable(ISCSI_SERVICE);
	}

	/**
	 * Answers true only when the "is-available" child is exactly "true"; a missing child compares
	 * as not equal and gives false.
	 */
	public static boolean isRunning(String service) {
	    String api = new StringBuffer().append(service).append(SERVICE_STATUS).toString();


	    NaElement apiResponse = Zapi.api("root", new NaElement("filer", api));

	    if(apiResponse.attr_get("status").equals("failed")) {
	    	return false;
	    }

	    String start = apiResponse.child_string(IS_AVAILABLE);

	    if("true".equals(start)) {
	       return true;
	    }

	    return false;
	}

	/**
	 * For example "iscsi" sends "iscsi-service-start"; a failure becomes an IOException carrying
	 * results_reason.
	 */
	public static void enable(String service) throws IOException {
	    String api = new StringBuffer().append(service).append(SERVICE_START).toString();

	    NaElement apiResponse = Zapi.api("root", new NaElement("filer", api));

	    if(apiResponse.attr_get("status").equals("failed")) {
		    throw new IOException(apiResponse.results_reason());
	    }
	}

	public static void disable(String service) throws IOException {
	    String api = new StringBuffer().append(service).append(SERVICE_STOP).toString();

	    NaElement apiResponse = Zapi.api("root", new NaElement("filer", api));

	    if(apiResponse.attr_get("status").equals("failed")) {
		    throw new IOException(apiResponse.results_reason());
	    }
	}
}

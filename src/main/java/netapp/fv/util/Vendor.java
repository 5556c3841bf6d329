/*
 * Loads the filer's vendor details with a single system-get-vendor-info Zapi call when
 * constructed, storing each child string of the result in its own field. A failed call makes the
 * constructor throw IOException carrying the filer's reason, so a constructed Vendor always holds
 * the result of one successful query.
 */
package netapp.fv.util;

import java.io.IOException;

import netapp.util.NaElement;
import netapp.util.Zapi;

public class Vendor {
    public static final String VENDOR_IBM = "IBM";
    public static final String VENDOR_NETAPP = "Network Appliance";

    private static final String VENDOR_INFO_API = "system-get-vendor-info";

    private static final String AUTOSUPPORT_EMAIL_TAG = "autosupport-email";
    private static final String AUTOSUPPORT_URL_TAG = "autosupport-url";
    private static final String COMPLETE_NAME_TAG = "complete-name";
    private static final String CUSTOMER_SUPPORT_CONTACT_TAG = "customer-support-contact";
    private static final String CUSTOMER_SUPPORT_NAME_TAG = "customer-support-name";
    private static final String INFORMATION_URL_TAG = "information-url";
    private static final String ONTAP_OID_PREFIX_TAG = "ontap-oid-prefix";
    private static final String PRODUCT_URL_TAG = "product-url";
    private static final String SHORT_NAME_TAG = "short-name";

    String _autosupport_email;
    String _autosupport_url;
    String _complete_name;
    /**
     * Filled from the customer-support-contact element.
     */
    String _cust_support_contract;
    String _cust_support_name;
    String _information_url;
    String _ontap_oid_prefix;
    String _product_url;
    String _short_name;

    /**
     * Nothing is shared between instances; each new Vendor queries the filer again.
     */
    public Vendor() throws IOException {
	refresh();
    }

    /**
     * Each field takes the child_string value of the matching tag directly from the top-level
     * result; nothing is set when the status is "failed".
     */
    private void refresh() throws IOException {
	NaElement api = new NaElement("filer", VENDOR_INFO_API);
	NaElement output = Zapi.api("root", api);
	if (output.attr_get("status").equals("failed")) {
	    throw new IOException("Failure get vendor information: " +
				  output.results_reason());
	} else {
	    _autosupport_email =
		output.child_string(AUTOSUPPORT_EMAIL_TAG);
	    _autosupport_url =
		output.child_string(AUTOSUPPORT_URL_TAG);
	    _complete_name =
		output.child_string(COMPLETE_NAME_TAG);
	    _cust_support_contract =
		output.child_string(CUSTOMER_SUPPORT_CONTACT_TAG);
	    _cust_support_name =
		output.child_string(CUSTOMER_SUPPORT_NAME_TAG);
	    _information_url =
		output.child_string(INFORMATION_URL_TAG);
	    _ontap_oid_prefix =
		output.child_string(ONTAP_OID_PREFIX_TAG);
	    _product_url =
		output.child_string(PRODUCT_URL_TAG);
	    _short_name =
		output.child_string(SHORT_NAME_TAG);
	}
    }
    
}

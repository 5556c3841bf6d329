package netapp.fv.vdisk.iSNS;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.vdisk.util.VdiskService;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Zapi;

/**
 * The FilerView iSNS configuration servlet.

 *
 * @scope public
 * @see FilerViewRightPaneServlet

 */
public class iSNSConfig extends FilerViewRightPaneServlet {

	static final String FORM_NAME = "isns-form";
	static final String PARAM_APPLY = "Apply";
	static final String PARAM_ENABLE = "enable";
	static final String PARAM_IP_ADDR = "ip_addr";

	static final String LABEL_ENABLE = "Enable iSNS";
	static final String LABEL_IP_ADDR = "iSNS Server IP Address";

	public static final String ISNS_START = "iscsi-isns-start";
	public static final String ISNS_STOP = "iscsi-isns-stop";
	public static final String ISNS_UPDATE = "iscsi-isns-update";
	public static final String ISNS_CONFIG = "iscsi-isns-config";
	public static final String ISNS_GET_INFO = "iscsi-isns-get-info";

	public static final String ISNS_IS_ENABLED = "is-isns-enabled";
	public static final String ISNS_IP_ADDR = "isns-ip-addr";

	String _isnsEnable;	// this holds the state, on or off, for the iSNS enable.  Since it is a check box, if it is off
						// then the name is not set in the parameter list.
	String _isnsIpAddr;	// this holds the current or submitted iSNS server IP address
	String _prevISNSEnable;
	String _prevISNSIpAddr;

	boolean _isISCSIRunning = false;

	/**
	 * Get the title for this page
	 *
	 * @return page title
	 */
	public String getTitle() {
		return "iSNS Configuration";
	}

	/**
	 * Any value other than exactly "true", including missing or blank, maps to "off". The
	 * "on"/"off" strings are what doApply compares against.
	 */
	private String getISNSEnabled(NaElement naResult) {
		String val = naResult.child_string(ISNS_IS_ENABLED);

		if( isNullOrBlank(val ) || !val.equals("true")) {
			return "off";
		}
		return "on";
	}

	/**
	 * get table row with entry for enable iSNS.
	 * @return FormRow
	 */
	FormRow getEnableRow() {
		FormRow tr = new FormRow();
		tr.setLabel(LABEL_ENABLE);
		tr.setDescription("Select to enable the " +
				"internet Storage Name Service.");
		tr.setHelpURL("LUNs/iSCSI/iSNS/Fields/Enable_iSNS.htm");

		InputTag cb = new InputTag("checkbox", PARAM_ENABLE);
		cb.add("&nbsp;iSNS");
		// Checked only when the state is exactly "on".
		cb.setChecked("on".equals(_isnsEnable));

		tr.add(cb);
		return tr;
	}

	/**
	 * get table row with entry for IP address of iSNS.
	 * @return FormRow
	 */
	FormRow getIpAddrRow() {
		FormRow tr = new FormRow();
		tr.setLabel(LABEL_IP_ADDR);
		tr.setDescription("Enter the IP address of the iSNS server.");
		tr.setHelpURL("LUNs/iSCSI/iSNS/Fields/iSNS_IP_server_address.htm");

		InputTag in = new InputTag("text", PARAM_IP_ADDR);
		in.setValue(_isnsIpAddr);
		in.setSize(14);

		tr.add(in);
		return tr;
	}

	/**
	 * Add table of entries
	 * @scope private
	 * @param form tag to add the table to
	 */
	void addRows(Tag form) {
		FormTable table = new FormTable();
		form.add(table);

		table.add(getEnableRow());
		table.add(getIpAddrRow());
	}

	/**
	 * Add the apply button
	 * @param form tag to add the button to
	 */
	void addButtons(Tag form) {
		Tag center = new Tag("center");
		InputTag apply = new InputTag("submit", PARAM_APPLY);
		apply.setValue(PARAM_APPLY);
		center.add(apply);
		form.add(center);
	}

	/**
	 * start iSNS service on filer
	 *
	 * @throws IOException if not started
	 */
	void startISNS() throws IOException {
		// Start, stop, config and update share one pattern: a "failed" status becomes an
		// IOException carrying the filer's reason.
		NaElement config = new NaElement("filer", ISNS_START);
		NaElement naResult = Zapi.api("root", config);
		// check for failure
		if (naResult.attr_get("status").equals("failed")) {
			throw new IOException(naResult.results_reason());
		}
	}

	/**
	 * stop iSNS service on filer
	 * @throws IOException if failed to stop
	 */
	void stopISNS() throws IOException {
		NaElement config = new NaElement("filer", ISNS_STOP);
		NaElement naResult = Zapi.api("root", config);
		// check for failure
		if (naResult.attr_get("status").equals("failed")) {
			throw new IOException(naResult.results_reason());
		}
	}

	/**
	 * config iSNS the IP address of iSNS server
	 * @throws IOException if something goes wrong
	 */
	void configISNS() throws IOException {
		// Every apply path that reaches here needs an address. On the stop-then-configure path the
		// stop has already been sent when this throws.
		if( isNullOrBlank(_isnsIpAddr )) {
			throw new IOException("Missing parameter: iSNS server IP address");
		}
		// The config call is sent only when the address differs from the one read from the filer.
		if( !_isnsIpAddr.equals(_prevISNSIpAddr)) {
			NaElement config = new NaElement("filer", ISNS_CONFIG);
			config.child_add_string(ISNS_IP_ADDR, _isnsIpAddr);
			NaElement naResult = Zapi.api("root", config);
			// check for failure
			if (naResult.attr_get("status").equals("failed")) {
				throw new IOException(naResult.results_reason());
			}
		}
	}


	/**
	 * update iSNS settings
	 * @throws IOException if something goes wrong
	 */
	void updateISNS() throws IOException {
		NaElement config = new NaElement("filer", ISNS_UPDATE);
		NaElement naResult = Zapi.api("root", config);
		// check for failure
		if (naResult.attr_get("status").equals("failed")) {
			throw new IOException(naResult.results_reason());
		}
	}

	/**
	 * handle the apply (update) for this page,
	 * displays confirmation of changes or errors as needed.

	 * @param request
	 */
	Result doApply(HttpServletRequest request) {
		Result rs = new Result();
		rs.setOk();

		try {
			// If enable is off and previously registered is off, only configure the IP address
			// If enable is off and previously registered is on, stop iSNS and configure the IP address
			// If enable is on and previously registered is off, configure, start, and update iSNS
			// If enable is on and previously registered is on, if IP addr has changed, stop, configure, start, and update iSNS
			if( _isnsEnable.equals("off") && _prevISNSEnable.equals("off")) {
				configISNS();
			} else if( _isnsEnable.equals("off") && _prevISNSEnable.equals("on")) {
				stopISNS();
				configISNS();
			} else if( _prevISNSEnable.equals("off")) {
				configISNS();
				// The address is configured before the start and update calls.
				startISNS();
				updateISNS();
			} else if( !_prevISNSIpAddr.equals(_isnsIpAddr)) {
				// Checked before stopping, so a blank address does not leave iSNS stopped.
				if( isNullOrBlank(_isnsIpAddr )) {
					throw new IOException("Missing parameter: iSNS server IP address");
				}
				stopISNS();
				configISNS();
				startISNS();
				updateISNS();
			}
		} catch( IOException e ) {
			rs.setFailed();
			rs.append(e.getMessage());
		}

		return rs;
	}

	/**
	 * Throws when iSCSI is not running, so the page shows only the error and no form.
	 */
	void getInfo( HttpServletRequest request ) throws IOException {
		boolean applied = !isNullOrBlank(request.getParameter(PARAM_APPLY));

		// let's check for iSCSI service startup
		_isISCSIRunning = VdiskService.isISCSIRunning();
		if( !_isISCSIRunning ) {
			throw new IOException("The iSCSI service is not enabled.");
		}

		NaElement config = new NaElement("filer", ISNS_GET_INFO);
		NaElement naResult = Zapi.api("root", config);
		// check for failure
		if (naResult.attr_get("status").equals("failed")) {
			throw new IOException(naResult.results_reason());
		}

		// The filer's values are always read as the previous state, even on Apply, so doApply
		// compares the submission with the live settings.
		_prevISNSEnable = getISNSEnabled(naResult);
		_prevISNSIpAddr = naResult.child_string(ISNS_IP_ADDR);

		if( !applied ) {	// yet to apply changes
			_isnsEnable = _prevISNSEnable;
			_isnsIpAddr = _prevISNSIpAddr;
		} else {
			// A checkbox that is not checked sends no parameter, so null becomes "off".
			_isnsEnable = request.getParameter(PARAM_ENABLE);
			if( _isnsEnable == null ) _isnsEnable = "off";
			// May be null or blank; configISNS rejects both as a missing address.
			_isnsIpAddr = request.getParameter(PARAM_IP_ADDR);
		}
	}

	/**
	 * Gets the body (right frame) for the filer.

	 * @param request servlet request
	 * @return body tag for right frame


	 */
	public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {
		Result rs;
		BodyTag outer = super.getBody(request, response);

		try {
			getInfo(request);
		} catch( IOException e ) {
			rs = new Result();
			rs.setFailed();
			rs.append(e.getMessage());
			addResult(outer, rs);
			return outer;
		}

		// check for being invoked from the "Apply" button
		if (request.getParameter(PARAM_APPLY) != null) {
			// handle the "Apply" button
			rs = doApply(request);
			addResult(outer, rs);
		}

		// The form posts back to this page with the enable, ip_addr and Apply parameters.
		FormTag form = new FormTag(getResource());
		outer.add(form);

		addRows(form);
		addButtons(form);

		return outer;
	}

}

package netapp.fv.vdisk.configure;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.vdisk.util.VdiskService;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.Tag;
import netapp.util.License;
import netapp.util.Result;

/** The FilerView Enable/disable servlet.
 * 
 *
 * @scope public
 */
public class Enable extends FilerViewRightPaneServlet {
	/**
	 * Set by getInfo at the start of getBody and again after an update; the form rows and
	 * updateProtocol both read them.
	 */
	boolean _hasFCP;
	boolean _hasISCSI;
	boolean _fcpIsRunning;
	boolean _iscsiIsRunning;

	protected static final String PARAM_APPLY = "Apply";		// apply button
	protected static final String PARAM_FCP = "fcp";
	protected static final String PARAM_ISCSI = "iscsi";

	/** get servlet title
	 * @return page title */
	public String getTitle() {
		return "Enable/Disable LUNs";
	}

	/** get on/off values in bold
	 * @scope private
	 * @return HTML string */
	private String getStatus(boolean enabled) {
		Tag b = new Tag("b");
		if( enabled ) {
			b.add("enabled");
		} else {
			b.add("not enabled");
		}
		return b.toString();
	}

	private FormRow fcpRow() {
		FormRow tr = new FormRow();
		tr.setLabel("Enable FCP:");
		tr.setDescription(" FCP is currently " + getStatus(_fcpIsRunning) + ". "
						+ "Check the box to enable FCP.");
		tr.setHelpURL("LUNs/Enable_Disable/Fields/Enable_FCP.htm");
		SimpleInputTag input = new InputTag("checkbox", PARAM_FCP);
		// The box starts checked only while the service runs, so submitting the form unchanged
		// leaves the service as it is.
		if (_fcpIsRunning) {
			input.setChecked(true);
		}
		tr.add(input);
		tr.add("Enable");
		return tr;
	}

	private FormRow iscsiRow() {
		FormRow tr = new FormRow();
		tr.setLabel("Enable iSCSI:");
		tr.setDescription("iSCSI is currently " + getStatus(_iscsiIsRunning) + ". "
							+ "Check the box to enable iSCSI.");
		tr.setHelpURL("LUNs/Enable_Disable/Fields/Enable_iSCSI.htm");
		SimpleInputTag input = new InputTag("checkbox", PARAM_ISCSI);
		if (_iscsiIsRunning) {
			input.setChecked(true);
		}
		tr.add(input);
		tr.add("Enable");
		return tr;
	}

	/** get a table with existing results and an input form
	 * @scope private
	 * @param form form tag to add rows to */
	private void addForm(Tag form) {
		FormTag table = new FormTag(getURL());
		form.add(table);
		table.addHidden(_persistentHT);

		FormTable cap = new FormTable();
		// Rows appear only for licensed protocols; with neither license the form holds just the
		// Apply button.
		if( _hasFCP ) cap.add(fcpRow());
		if( _hasISCSI) cap.add(iscsiRow());

		table.add(cap);

		InputTag submit = new InputTag("submit", PARAM_APPLY);
		submit.setValue(PARAM_APPLY);
		table.add(submit);
	}

	/** load protocol status and license info into instance variables
	 * @scope private
	 * @param request client request
	 * @throws IOException if there was an error */
	private void getInfo( HttpServletRequest request ) throws IOException
	{
		_hasFCP = License.hasFCP();
		_hasISCSI = License.hasISCSI();

		_fcpIsRunning = VdiskService.isFCPRunning();
		_iscsiIsRunning = VdiskService.isISCSIRunning();
	}

	/** update protocol status and set instance variable based on form entry
	 * @scope private
	 * @param request servlet request with form entries
	 * @param paramTag request parameter to check for value
	 * @param label display label for operation
	 * @param run given running state to check against form entry
	 * @throws IOException if there ws an error */
	private void updateProtocol(HttpServletRequest request, String paramTag,
					String label, boolean run) throws IOException {
		// A checkbox that is not checked sends no parameter, so an absent or blank value means
		// "off". A call is made only when the requested state differs from the running state.
		if( FilerViewServlet.isNullOrBlank(request.getParameter(paramTag))) {		// value not specified
			if( run) {						// if currently enabled, turn off
				VdiskService.disable(label);
			} else {
				// not set, so do nothing
			}
		} else {			// value specified
			if( run) {
				// set, so do nothing
			} else {					// if not enabled, enable it
				VdiskService.enable(label);
			}
		}
	}

	/** update the lun service
	 * @scope private
	 * @param request servlet request
	 * @return true if everything worked */
	private Result update(HttpServletRequest request) {
		// Starts as success. Each failing step marks it failed and appends its message, so an FCP
		// failure does not stop the iSCSI step or the refresh.
		Result rs = new Result( true );

		// update fcp
		try {
			// _fcpIsRunning still holds the state read by getInfo at the start of getBody, before
			// any change.
			updateProtocol(request, PARAM_FCP, "fcp", _fcpIsRunning);
		} catch( IOException e ) {
			rs.setFailed();
			rs.append(e.getMessage());
		}

		// update iscsi
		try {
			updateProtocol(request, PARAM_ISCSI, "iscsi", _iscsiIsRunning);
		} catch( IOException e ) {
			rs.setFailed();
			rs.append(e.getMessage());
		}

		// refresh values
		try {
			// Re-read after the changes so the form shows the resulting state, even when an update
			// failed.
			getInfo(request);
		} catch( IOException e ) {
			rs.append(e.getMessage());		// something to show in case of re-failure
			rs.setFailed();
		}

		return rs;
	}

	/** get Enable/Disable page
	 * @param request: request
	 * @return BodyTag or an error Tag
	 */
	public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {
		BodyTag outer = super.getBody(request, response);
		// populate the license and protocol status instance vars
		try {
			// Must run before update: updateProtocol compares the form against the running flags
			// set here.
			getInfo(request);
		} catch (IOException e) {
			outer.add(getErrorTag(e, e.getMessage()));
			return outer;
		}

		// update the system if needed
		if( !FilerViewServlet.isNullOrBlank(request.getParameter(PARAM_APPLY))) {
			Result rs = update(request);
			addResult(outer, rs);
		}

		Tag outer_table = new Tag("center");
		addForm( outer_table );

		outer.add(outer_table);

		return outer;
	}

}

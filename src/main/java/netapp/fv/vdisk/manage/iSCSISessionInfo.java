/*
 * Shows details of one iSCSI session, picked by the tsih request parameter, as a name/value table
 * inside a form. getInfo resets the three section flags from whichever button was submitted,
 * checks tsih and loads the session through refreshState. addSessionInfo always writes the
 * identity rows, then appends the connection, parameter and command sections whose flags are set.
 * The form ends with four submit buttons and a hidden tsih field, so each button press redisplays
 * the same session. All per-request state lives in instance fields, and getBody is synchronized,
 * so requests to this servlet instance are handled one at a time.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.vdisk.util.iSCSItarget;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Unit;

public class iSCSISessionInfo extends FilerViewRightPaneServlet{
	private static final String PARAM_REFRESH = "Refresh";
	private static final String PARAM_ALL = "All";
	private static final String PARAM_CMDS = "Cmds";
	private static final String PARAM_SESSION_PARMS = "SessionParms";
	private static final String PARAM_CONNECTIONS = "SessionConnections";
	private static final String PARAM_TSIH = "tsih";
	
	private static final String SHOW_ALL_BUTTON_NAME = "Show All";
	private static final String SHOW_CMDS_BUTTON_NAME = "Show Commands";
	private static final String SHOW_SESSION_PARMS_BUTTON_NAME = "Show Session Parameters";
	private static final String SHOW_CONNECTIONS_BUTTON_NAME = "Show Connections";
	
	/**
	 * The single session element loaded by refreshState; every section reads from it.
	 */
	private NaElement _session;
	/**
	 * The element that getElem reads from. Each section must call setNaElement before its first
	 * getElem, because the connection and command loops leave this pointing at their last list
	 * entry.
	 */
	private NaElement _tempElement;
	
	private String _tsih;
	
	private boolean _showCmds = false;
	private boolean _showSessionParms = false;
	private boolean _showConnections = false;
	private boolean _showAll = false;
	private boolean _debug = false;
	
	private void refreshState() throws IOException{
		// Queries sessions by the handle and keeps only the first match; an empty result throws,
		// and getBody reports it as a failure.
		Vector sessions = iSCSItarget.getiSCSISessions(_tsih).child("iscsi-session-list-entries").children();
		if (sessions.isEmpty()){
			throw new IOException("No session found for " + PARAM_TSIH + " " + _tsih);
		}
		_session = (NaElement) (sessions.firstElement());
	}
	
	private void setNaElement(NaElement el){
		_tempElement = el;
	}
	
	/**
	 * Values are escaped here because addColumns inserts them into the cell as raw markup.
	 */
	private String getElem(String elem){
		return escapeHtml(_tempElement.child_string(elem));
	}
	
	private static String escapeHtml(String s){
		if (s == null){
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Passes bold=true, so each label is shown in bold and left-aligned.
	 */
	private DFMTableRowTag addNameValue(DFMTableTag table, DFMTableRowTag row, String name, String value) throws IOException{
		return iSCSIUtil.addColumns(table, row, name, value, true);
	}
	
	/**
	 * Each button sits in its own right-aligned cell. Only the clicked submit button sends its
	 * name as a parameter, which getInfo uses to choose the sections.
	 */
	private void addButtons(Tag tag){
		// use a table to align the buttons to the right
	    TableTag table = new TableTag();  
	    table.setBorder("0");  
	    table.setWidth("100%");  
	    table.setCellpadding("5");
	    tag.add(table);  
	    TableRowTag row = table.newRow();
	    
	    TableColumnTag col = row.newColumn();
	    col.setAlign("right");

	    InputTag button = new InputTag("submit", PARAM_ALL);
	    button.setValue(SHOW_ALL_BUTTON_NAME);
	    col.add(button);
	    
	    col = row.newColumn();
	    col.setAlign("right");
	    button = new InputTag("submit", PARAM_CMDS);
	    button.setValue(SHOW_CMDS_BUTTON_NAME);
	    col.add(button);
	    
	    col = row.newColumn();
	    col.setAlign("right");
	    button = new InputTag("submit", PARAM_SESSION_PARMS);
	    button.setValue(SHOW_SESSION_PARMS_BUTTON_NAME);
	    col.add(button);

	    col = row.newColumn();
	    col.setAlign("right");
	    button = new InputTag("submit", PARAM_CONNECTIONS);
	    button.setValue(SHOW_CONNECTIONS_BUTTON_NAME);
	    col.add(button);
	}
	
	private void addConnsToSession(DFMTableTag table) throws IOException{
			String name = "";
			String value = "";
			// add connections
			setNaElement(_session);
			// Each connection adds ten label/value rows one after another, with no separator
			// between connections.
			Enumeration e = _session.child("iscsi-session-connection-list-entries").children().elements();
			while (e.hasMoreElements()) {
				setNaElement((NaElement) e.nextElement());

				// Connection ID
				name = "Connection ID:";
				value = getElem("connection-id");
				addNameValue(table, null, name, value);

				// traffic interface
				name = "Local Interface:";
				value = getElem("interface-name");
				addNameValue(table, null, name, value);

				// traffic endpoint
				name = "Local Endpoint:";
				value = getElem("local-ip-address") + ":" + getElem("local-ip-port");
				addNameValue(table, null, name, value);

				name = "Remote Endpoint:";
				value = getElem("remote-ip-address") + ":" + getElem("remote-ip-port");
				addNameValue(table, null, name, value);

				name = "Header Digest Enabled:";
				value = getElem("header-digest-enabled");
				addNameValue(table, null, name, value);

				name = "Data Digest Enabled:";
				value = getElem("data-digest-enabled");
				addNameValue(table, null, name, value);

				name = "Authentication Method:";
				value = getElem("authentication-method");
				addNameValue(table, null, name, value);

				name = "TCP receive window size:";
				value = Unit.format(getElem("rcv-window-size"));
				addNameValue(table, null, name, value);

				name = "Initiator Max Recv Data Segment:";
				value = Unit.format(getElem("initiator-max-rcv-data-segment-length"));
				addNameValue(table, null, name, value);

				name = "Target Max Recv Data Segment:";
				value = Unit.format(getElem("target-max-rcv-data-segment-length"));
				addNameValue(table, null, name, value);
			}
	}
	
	private void addSessionParms(DFMTableTag table) throws IOException{
		String name = "";
		String value = "";
		
		// Resets the source element because addConnsToSession, if it ran first, leaves
		// _tempElement on the last connection entry.
		setNaElement(_session);
		
		// Max connections
		name = "Max Connections:";
		value = getElem("max-connections");
		addNameValue(table, null, name, value);
		
		// Error recoveryLevel
		name = "Error Recovery Level:";
		value = getElem("error-recovery-level");
		addNameValue(table, null, name, value);

		// blank row
		iSCSIUtil.addBlankRow(table);

		// Immediate data enabled
		name = "Immediate Data Enabled:";
		value = getElem("immediate-data-enabled");
		addNameValue(table, null, name, value);
		
		// initial R2T enabled
		name = "InitialR2T:";
		value = getElem("initial-r2t-enabled");
		addNameValue(table, null, name, value);
		
		// first burst length
		name = "First Burst Length:";
		value = Unit.format(getElem("first-burst-length"));
		addNameValue(table, null, name, value);

		// max burst length
		name = "Max Burst Length:";
		value = Unit.format(getElem("max-burst-length"));
		addNameValue(table, null, name, value);

		// blank row
		iSCSIUtil.addBlankRow(table);

		// default time to wait
		name = "Default TimeToWait (secs):";
		value = getElem("default-time-to-wait");
		addNameValue(table, null, name, value);

		// default time to retain
		name = "Default TimeToRetain (secs):";
		value = getElem("default-time-to-retain");
		addNameValue(table, null, name, value);

		// Max outstanding r2t
		name = "Max Outstanding R2T:";
		value = getElem("max-outstanding-r2t");
		addNameValue(table, null, name, value);

		// Data pdu in order
		name = "Data PDU in Order:";
		value = getElem("data-pdu-in-order");
		addNameValue(table, null, name, value);

		// data sequence in order
		name = "Data Sequence in Order:";
		value = getElem("data-sequence-in-order");
		addNameValue(table, null, name, value);

		// command window size
		name = "Command Window Size:";
		value = getElem("cmd-window-size");
		addNameValue(table, null, name, value);
	}
	
	private void addCmdsToSession(DFMTableTag table) throws IOException{
		String name = "";
		String value = "";
		
		// add command info for this session
		// set header
		name = "Var/SN";
		// The value is literal markup, and addNameValue bolds the name, so this row acts as a bold
		// column header.
		value = "<b>Command State</b>";
		addNameValue(table, null, name, value);
		
		//blank row
		iSCSIUtil.addBlankRow(table);
		
		// add iSCSI command info
		Enumeration e = _session.child("iscsi-session-cmd-list-entries").children().elements();
		while (e.hasMoreElements()) {
			setNaElement((NaElement) e.nextElement());
			value = getElem("cmd-state");
			// Each command row's label is type/sub-id, matching the header, and is not bold.
			name = getElem("cmd-type") + "/" + getElem("cmd-sub-id");
			iSCSIUtil.addColumns(table, null, name, value, false);
		}
	}
	
	private void addSessionInfo(FormTag form) throws IOException{
		
		String name = null;
		String value = null;
		DFMTableTag table = new DFMTableTag(false);
		table.setBGColor("#E7EBEF");
		table.setBorder("0");  
	    form.add(table);  
	    
	    // make sure we have the right element
	    setNaElement(_session);
	    
	    iSCSIUtil.addBlankRow(table);

	    // Initiator Name
	    name = "Initiator Name:";
	    value = getElem("initiator-nodename");
	    addNameValue(table, null, name, value);
	    
	    // ISID
	    name = "ISID:";
	    value = getElem("isid");
	    addNameValue(table, null, name, value);
	    
	    // Initiator Alias
	    name = "Initiator Alias:";
	    value = getElem("initiator-aliasname");
	    // Null or blank aliases are replaced by a placeholder so the cell is never empty.
	    if (FilerViewServlet.isNullOrBlank(value)){
	    	value = "No Alias";
	    }
	    addNameValue(table, null, name, value);
	    
	    // Target Session Handle
	    name = "Target Session Handle:";
	    value = getElem("target-session-id");
	    addNameValue(table, null, name, value);
	    
	    // Portal Group
	    name = "Portal Group:";
	    value = getElem("tpgroup-tag");
	    addNameValue(table, null, name, value);
	    
	    iSCSIUtil.addBlankRow(table);

	    // Sections always appear in the order connections, parameters, commands, whichever flags
	    // are set.
	    if (_showConnections){
	    	// session connections
		    name = "<b>Session</b>";
		    value = "<b>Connections:</b>";
		    iSCSIUtil.addColumns(table, null, name, value, false);
		    
		    addConnsToSession(table);
		    
		    
		    // blank row
		    iSCSIUtil.addBlankRow(table);
		    
	    }	    
	    // session parameters
	    if (_showSessionParms){

		    name = "<b>Session</b>";
		    value = "<b>Parameters:</b>";
		    iSCSIUtil.addColumns(table, null, name, value, false);
		    
		    addSessionParms(table);
		    
		    // blank row
		    iSCSIUtil.addBlankRow(table);
	    }
	    
		
		// show command info
		if (_showCmds){

			name = "<b>Active</b>";
		    value = "<b>Commands:</b>";
		    iSCSIUtil.addColumns(table, null, name, value, false);
		    
			addCmdsToSession(table);
		}
		
		// add a trailing blank row
		iSCSIUtil.addBlankRow(table);
	}
	
	private void getInfo (HttpServletRequest req) throws IOException{
		
		// The flags are fields that persist between requests, so they are cleared before the
		// request decides which to set.
		_showCmds = false;
		_showSessionParms = false;
		_showConnections = false;
		// get button status 
		if (!FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_ALL))){
			_showCmds = true;
			_showSessionParms = true;
			_showConnections = true;
		} else if (!FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_CMDS))){
			_showCmds = true;
		} else if (!FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_SESSION_PARMS))){
			_showSessionParms = true;
		} else if (!FilerViewServlet.isNullOrBlank(req.getParameter(PARAM_CONNECTIONS))){
			_showConnections = true;
		} else {
			_showConnections = true;
		}
		
		//get session id
		_tsih = req.getParameter(PARAM_TSIH);
		// The handle is required; without it an IOException is thrown before any session lookup.
		if (FilerViewServlet.isNullOrBlank(_tsih)){
			throw new IOException("Missing parameter: " + PARAM_TSIH);
		}
		
		// set up NaElement for session
		refreshState();
		
	}

	public String getTitle()
	{
		return "iSCSI Session Information";
	}

	public synchronized BodyTag getBody(HttpServletRequest req, HttpServletResponse rsp)
	{
		BodyTag body = super.getBody(req,rsp);
		// When enabled, a dump of the request parameters is placed above the page content.
		if (_debug){
			body.add(new PreTag(FilerViewServlet.parameterDump(req).toString()));
		}
		try
		{
			getInfo(req);
	          
			Tag ct = new Tag("center");
		   	body.add(ct);
			
			FormTag f = new FormTag(getResource());
			ct.add(f);
			
			addSessionInfo(f);
			addButtons(f);
			// Sends the handle back with every button press, so getInfo finds the same session on
			// the next request.
			InputTag hidden = new InputTag("hidden", PARAM_TSIH);
			hidden.setValue(_tsih);
			f.add(hidden);
		}
		catch (IOException e)
		{
			Result r = new Result();
			r.setFailed();
			r.append(e.getMessage());

			addResult(body, r);
		}

		return body;
	}
	
}

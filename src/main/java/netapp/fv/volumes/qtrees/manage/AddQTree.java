/*
 * Renders and processes a form that creates a qtree or, when _update is set, modifies one. Each
 * request runs through getBody: getInfo copies the request parameters into instance fields, add or
 * apply runs if its button parameter is present, and the result is shown. The form is then rebuilt
 * from the same fields, so submitted values reappear. In update mode the volume and name are shown
 * as text and carried in hidden fields, and the form posts to ModifyQTree. The row builders all
 * read the fields that getInfo sets, so getInfo must run first.
 */
package netapp.fv.volumes.qtrees.manage;

import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.qtrees.QTree;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.License;
import netapp.util.Result;
import netapp.util.UTF8;

/** Add a qtree.
* This page creates a new qtree.
*/
public class AddQTree
	extends FilerViewRightPaneServlet {

	
	/* Processing parameters */
	boolean _update;
	/**
	 * Null in the request means a first visit; getInfo then replaces it with the root volume name.
	 */
	String _volumeName;
	String _qtreeName;
	String _securityStyle;
	String _oplocks;
    /**
     * Volume objects from Volume.getVolumes, reloaded on every request by getInfo.
     */
    TreeSet _volumes;
    /**
     * Built from the request in getInfo and passed to create or update.
     */
    Credentials _cred;

	/* Form labels */	
	static final String LABEL_NAME = "QTree Name:";
	 
	/* Buttons */
	static final String PARAM_ADD = "add";
	/**
	 * The presence of this parameter makes getBody call apply, and stops getInfo from reloading
	 * the existing qtree's settings.
	 */
	static final String PARAM_APPLY = "apply";
		 
	/* Page 1 parameters */
	static final String PARAM_VOLUME_NAME = "volume-name";
	static final String PARAM_QTREE_NAME = "qtree-name";
	static final String PARAM_SECURITY_STYLE = "security-style";
	static final String PARAM_OPLOCKS = "oplocks";

	public AddQTree() {
		super();
		// Add mode by default; ModifyQTree sets this to true.
		_update = false;
	}
	
	public String getTitle() {
		return "Add QTree";
	}
	
	protected String contentType() {
		return "text/html; charset=UTF-8";
	}

	/** Row for the List of Volume:
	*/
	FormRow getVolumeRow(FormTag form) {
		FormRow r = new FormRow();
		r.setLabel("Volume:");	
		r.setHelpURL("volumes/Qtrees/Add/Fields/Volume.htm");
		// Add mode offers only online volumes, and preselects the one matching _volumeName.
		if (_update == false) {
			r.setDescription("Select the volume to which the qtree  will be added. Only on-line volumes are displayed.");
			SelectTag select = new SelectTag(PARAM_VOLUME_NAME);
			r.add(select);
			for (Iterator i = _volumes.iterator(); i.hasNext(); ) {
				Volume v = (Volume)i.next();
				if (v.isOnline() == false)
					continue;
				boolean selected = false;
				String volumeName = v.getName();
				if (volumeName.equals(_volumeName))
					selected = true;
				select.addOption(volumeName, selected);
			}
		} else {
			r.setDescription("The volume where the qtree resides.");
			// The name is escaped for display, while the hidden field keeps the raw value so the
			// next submit still sends it.
			r.add(UTF8.UnicodetoSGML(_volumeName));
			form.addHidden(PARAM_VOLUME_NAME, _volumeName);
		}
		
		return r;
	}
	
	/** Row for the List of QTree names
	*/
	FormRow getNameRow(FormTag form) {
		FormRow r = new FormRow();
		r.setLabel(LABEL_NAME);
		r.setHelpURL("volumes/Qtrees/Add/Fields/QTree_Name.htm");
		if (_update == true) {
			r.setDescription("The name of the qtree.");
			r.add(UTF8.UnicodetoSGML(_qtreeName));
			form.addHidden(PARAM_QTREE_NAME, _qtreeName);
		} else {
			r.setDescription("Enter the name of the new qtree to be added.");
			InputTag name = new InputTag("text", PARAM_QTREE_NAME);
			// Refilled from the request, so a failed add keeps the name that was typed.
			name.setValue(_qtreeName);
			r.add(name);
		}
		return r;
	}
		
	/** Decide if the security style at the given index is offered,
	* depending on the NFS and CIFS licenses.
	*/
	boolean shouldDisplayStyle(int styleIndex) {
		// Always display the current style
		if (QTree.SECURITY_STYLES[styleIndex].equalsIgnoreCase(_securityStyle))
			return true;
		// Index 0 is offered with NFS or with neither license, 2 with CIFS, and 1 only with both.
		// With only CIFS: 0 fails every branch, 2 matches the CIFS branch, and 1 needs NFS, so
		// only 2 is shown. With both licenses, all three indexes match a branch. A license read
		// failure shows every style.
		try {
			if (!License.hasNFS() && !License.hasCIFS()) {
				if (styleIndex == 0)
					return true;
			} else if (License.hasNFS() && styleIndex == 0) {
				return true;
			} else if (License.hasCIFS() && styleIndex == 2) {
				return true;
			} else if (License.hasNFS() && License.hasCIFS()
				&& styleIndex == 1) {
				return true;
			}
		} catch(java.io.IOException e) {
			// We couldn't load the license
			return true;
		}
		return false;
	}
	
	/** Row for the security style
	*/
	FormRow getStyleRow() {
		FormRow r = new FormRow();
		r.setLabel("Security Style:");
		r.setDescription("Select the security style for the qtree.");
		r.setHelpURL("volumes/Qtrees/Add/Fields/Security_Style.htm");
		SelectTag select = new SelectTag(PARAM_SECURITY_STYLE);
		r.add(select);
		for (int i = 0; i < QTree.SECURITY_STYLES.length; i++) {
			if (shouldDisplayStyle(i)) {
				String style = QTree.SECURITY_STYLES[i];
				boolean selected = false;
				// The comparison is case-sensitive, unlike shouldDisplayStyle, so a current style
				// that differs only in case is listed but not preselected.
				if (style.equals(_securityStyle))
					selected = true;
				select.addOption(style, selected);
			}
		}
		return r;
	}
	
	/** Row for the use of oplocks.
	*/
	FormRow getOplocksRow() {
		FormRow r = new FormRow();
		r.setLabel("Oplocks:");
		r.setDescription("Select to enable opportunistic locks for the qtree");
		r.setHelpURL("volumes/Qtrees/Add/Fields/Oplocks.htm");
		SimpleInputTag oplocksCheckBox =
			new InputTag("checkbox", PARAM_OPLOCKS);
		// A browser omits an unchecked checkbox, so _oplocks is null and the box renders
		// unchecked.
		if (isNullOrBlank(_oplocks) == false)
			oplocksCheckBox.setChecked(true);
		r.add(oplocksCheckBox);
		r.add("Oplocks");
		return r;
	}
	
	/** Add the add or apply button.
	*/
	void addButton(Tag parent) {
		Tag center = new Tag("center");
		TableTag table = new TableTag();
		table.setSpacing("5");
		Tag column = table.newRow().newColumn();
		InputTag button;
		// The button's name decides which branch getBody takes on the next submit.
		if (_update) {
			button = new InputTag("submit", PARAM_APPLY);
			button.setValue("Apply");
		} else {
			button = new InputTag("submit", PARAM_ADD);
			button.setValue("Add");
		}
		column.add(button);
		center.add(table);
		parent.add(center);
	}

	/** Add the qtree, after the submit button is pressed
	*/
	Result add() {
		// Copies the submitted fields into a new QTree and creates it with the request's
		// credentials.
		QTree qtree = new QTree();
		qtree.setVolume(_volumeName);
		qtree.setName(_qtreeName);
		qtree.setSecurityStyle(_securityStyle);
		qtree.setOplocks(_oplocks);		
		return qtree.create(_cred);
	}
	
	/** Save any changes.
	*/
	Result apply() {
		QTree qtree = new QTree();
		qtree.setVolume(_volumeName);
		qtree.setName(_qtreeName);
		qtree.setSecurityStyle(_securityStyle);
		qtree.setOplocks(_oplocks);		
		// Same field copy as add, but updates an existing qtree.
		return qtree.update(_cred);
	}
	
	/** Retrieve the form information from Request
	*/
	void getInfo(HttpServletRequest req) throws java.io.IOException {
		_cred = new Credentials(req);		
		// Forces a volume reload so the selector reflects current state.
		Volume.refresh(true);
		_volumes = Volume.getVolumes();
		_volumeName = req.getParameter(PARAM_VOLUME_NAME);
		_qtreeName = req.getParameter(PARAM_QTREE_NAME);
		_securityStyle = req.getParameter(PARAM_SECURITY_STYLE);
		_oplocks = req.getParameter(PARAM_OPLOCKS);
		// A missing volume parameter marks a first load: the root volume is chosen and oplocks
		// default to on, overriding any oplocks value.
		if (_volumeName == null) {
			_volumeName = Volume.getRootVolumeName();
			_oplocks = "on";
		}
		// When a modify page opens without Apply, style and oplocks the request did not supply are
		// filled from the existing qtree. A blank volume fails here instead.
		if (_update == true && isNullOrBlank(req.getParameter(PARAM_APPLY))) {
			if (isNullOrBlank(_volumeName)) {
				throw new java.io.IOException("Missing parameter: volume name");
			}
			QTree qTree = new QTree();
			qTree.setVolume(_volumeName);
			qTree.setName(_qtreeName);
			QTree q = qTree.findQTree();
			if (q != null && _securityStyle == null)
				_securityStyle = q.getSecurityStyle();
			if (q != null && _oplocks == null && q.hasOplocks())
				_oplocks = "on";
		}			
	}
	
	public BodyTag getBody(HttpServletRequest req,
	                       HttpServletResponse resp) {
		BodyTag body = super.getBody(req, resp);
		
		try {
			getInfo(req);
		} catch (java.io.IOException e) {
			body.add(FilerViewServlet.getErrorTag(e));
			return body;
		}
		Result r = null;
		// Add is checked before apply, so add wins if both parameters arrive.
		if (req.getParameter(PARAM_ADD) != null) {
			r = add();
		} else if (req.getParameter(PARAM_APPLY) != null) {
			r = apply();
		}

		if (r != null)
			addResult(body, r);
				
		body.add("\n");
	
		FormTag form = new FormTag(getResource());
		
		// The update form posts to ModifyQTree so its getInfo override runs on submit.
		if (_update)
			form.setAction("/servlets/" + ModifyQTree.class.getName());
		body.add(form);
		
		Tag center = new Tag("center");
		form.add(center);
		
		FormTable table = new FormTable();
		center.add(table);
		
		table.add(getVolumeRow(form));
		
		// In update mode the name row is left out when no qtree name was given.
		if (_update == false || isNullOrBlank(_qtreeName) == false)
			table.add(getNameRow(form));
			
		table.add(getStyleRow());
		table.add(getOplocksRow());
				
		addButton(center);
		
		return body;
	}

}

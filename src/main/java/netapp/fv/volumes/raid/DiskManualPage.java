/*
 * Wizard page for picking spare disks by hand. getPageContent loads the wizard state with getInfo,
 * records the names already chosen with hashNames, and then builds either one multi-select list of
 * all spares or, with mirroring on, one list for each pool. handleNext passes the submitted
 * "disks-to-add-0" and "disks-to-add-1" values to copyParameter, reloads the state and checks that
 * the pools are balanced and that the total disk count is valid. It then either shows this page
 * again with errors or moves on to CommitPage, and handleBack always returns to DiskMethodPage.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.disks.Disk;
import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class DiskManualPage extends BasePage
{
	/**
	 * Names of the selected disks, each mapped to itself. hashNames fills it and getSparesSelect
	 * reads it to pre-select options, so it is null until hashNames has run.
	 */
	Hashtable _nameHash;
	public DiskManualPage()
	{
	}

	public String getHeader(WizardServlet servlet, HttpServletRequest request)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(super.getHeader(servlet, request));
		buf.append(" - Manual Disk Selection");
		return buf.toString();
	}

	public WizardPage handleNext(WizardServlet servlet,
		HttpServletRequest request)
	{
		// Errors left by an earlier submit are cleared, so this attempt is judged only on its own
		// input.
		clearErrorList();
		// Both pool selections are copied before getInfo is called, and the counts below then read
		// them through _disksToAdd0 and _disksToAdd1.
		WizardPage.copyParameter(servlet, request, "disks-to-add-0");
		WizardPage.copyParameter(servlet, request, "disks-to-add-1");
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			addError("Could not retrieve volume information");
			return this;
		}
		// A null array means nothing was picked from that pool and counts as zero; 3 disks from
		// pool0 and none from pool1 give a total of 3.
		int disks0 = 0, disks1 = 0;
		if(_disksToAdd0 != null)
			disks0 = _disksToAdd0.length;
		if(_disksToAdd1 != null)
			disks1 = _disksToAdd1.length;
		int disks = disks0 + disks1;
		int raidgrp = Integer.parseInt(_raidGroupSize);
		boolean mirror = WizardPage.isValueTrue(_mirror);
		boolean doubleParity =
			WizardPage.isValueTrue(_doubleParity);
		// The way this works is that the checkValidDiskCount
		//	function throws an exception if the count is
		//	invalid
		try {
			// With mirroring each pool must give the same number of disks. A split of 2 and 3 is
			// rejected here, while 3 and 3 reaches checkValidDiskCount with a total of 6.
			if(mirror) {
				if(disks0 != disks1)
				{
					throw new IllegalArgumentException(
						"Please select an equal number of "
						+ "disks from each pool.");
				}
			}
			checkValidDiskCount(_storCont, _tag, _storContOp, disks,
				raidgrp, mirror, doubleParity);
		}
		catch(IllegalArgumentException e) {
			addError(e.getMessage());
			return this;
		}
		// Any error already in the list keeps the user here, even when nothing was thrown.
		if(hasErrors())
			return this;
		return new CommitPage();
	}

	public WizardPage handleBack(WizardServlet servlet,
		HttpServletRequest request)
	{
		return new DiskMethodPage();
	}

	/**
	 * Builds one row for each spare, in the TreeSet's order, with cells for the name, bay, shelf
	 * and getUsed value.
	 */
	DFMTableTag getSparesTable()
	{
		DFMTableTag table = new DFMTableTag();
		for(Disk disk: (TreeSet<Disk>) Disk.getSpares()) {
			DFMTableRowTag row = table.tr();
			row.td().add(disk.getName());
			row.td().add(disk.getBay());
			row.td().add(disk.getShelf());
			row.td().add(disk.getUsed());
		}
		return table;
	}

	/**
	 * Rebuilds the set from both pool selections, so a name picked in either list is marked
	 * selected wherever it is shown; a name picked twice is stored once.
	 */
	void hashNames()
	{
		_nameHash = new Hashtable();
		if(_disksToAdd0 != null) {
			for(int i=0; i < _disksToAdd0.length; i++)
				_nameHash.put(_disksToAdd0[i],
					_disksToAdd0[i]);
		}
		if(_disksToAdd1 != null) {
			for(int i=0; i < _disksToAdd1.length; i++)
				_nameHash.put(_disksToAdd1[i],
					_disksToAdd1[i]);
		}
	}

	/**
	 * poolMask 0 lists pool0 spares under "disks-to-add-0" and 1 lists pool1 spares under
	 * "disks-to-add-1". Any other value lists every spare under "disks-to-add-0", so with
	 * mirroring off all choices arrive in the pool0 parameter. hashNames must run before this
	 * method.
	 */
	SelectTag getSparesSelect(int poolMask)
	{
		String selectName = "disks-to-add-0";
		TreeSet disks;
		SelectTag select;
		switch(poolMask) {
		case 0:
			selectName = "disks-to-add-0";
			disks = Disk.getSparesFromPool0();
			select = new SelectTag(selectName);
			break;
		case 1:
			selectName = "disks-to-add-1";
			disks = Disk.getSparesFromPool1();
			select = new SelectTag(selectName);
			break;
		default:
			selectName = "disks-to-add-0";
			disks = Disk.getSpares();
			select = new SelectTag(selectName);
		}
		select.setMultiple();
		select.setSize("8");
		for(Disk d: (TreeSet<Disk>) disks) {
			// The label is the disk name, two non-breaking spaces and the getUsed value in
			// parentheses.
			StringBuffer buf = new StringBuffer();
			buf.append(d.getName());
			buf.append("&nbsp;");
			buf.append("&nbsp;");
			buf.append("(");
			buf.append(d.getUsed());
			buf.append(")");
			// The checksum is added only when Disk.hasMixedDisks reports true.
			if(Disk.hasMixedDisks()) {
				buf.append(" ");
				buf.append(d.getChecksum());
			}
			// When mirroring is available but not chosen, all spares share one list, so each label
			// also shows its pool.
			if(_hasMirroring &&
				!WizardPage.isValueTrue(_mirror))
			{
				buf.append(" ");
				buf.append(d.getPool());
			}
			// The option value is the disk name, and it is pre-selected when that name is in
			// _nameHash, so choices survive a redisplay after an error.
			boolean selected =
				(_nameHash.get(d.getName()) != null);
			select.addOption(d.getName(), buf.toString(),
				selected);
		}
		return select;
	}
	/**
	 * Same as getSparesSelect(2): one combined list of all spares.
	 */
	SelectTag getSparesSelect()
	{
		return getSparesSelect(2);
	}

	FormRow diskSelectRowNoMirror(WizardServlet servlet)
	{
		FormRow row = new FormRow();
		row.setLabel("Disks to Add:");
		row.setDescription("Select disks to add to the " + _tag + ".  You can "
			+ "use the 'shift' and 'control' keys to select "
			+ "multiple disks.");
		row.setHelpURL("volumes/Add/Fields/Disks_to_Add.htm");
		row.add(getSparesSelect(2));
		return row;
	}

	/**
	 * Lays out two table rows, the pool0 list above the pool1 list, each with its pool label in a
	 * top-aligned cell to its right.
	 */
	FormRow diskSelectRowMirror(WizardServlet servlet)
	{
		FormRow row = new FormRow();
		row.setLabel("Disks to Add:");
		String desc = "Select disks to add to the " + _tag
			+ ".  You can use the 'shift' and 'control' keys "
			+ "to select multiple disks.";
		if(WizardPage.isValueTrue(_mirror))
			desc += " You must select an equal number of "
				+ "disks from each of Pool0 and Pool1.";
		row.setDescription(desc);
		row.setHelpURL("volumes/Add/Fields/Disks_to_Add.htm");
		TableTag table = new TableTag();
		row.add(table);
		TableRowTag tableRow = table.newRow();
		TableColumnTag col = tableRow.newColumn();
		col.setVAlign("top");
		col.add(getSparesSelect(0));
		col = tableRow.newColumn();
		col.setVAlign("top");
		col.add("&nbsp;Pool0\n");
		tableRow = table.newRow();
		col = tableRow.newColumn();
		col.setVAlign("top");
		col.add(getSparesSelect(1));
		col = tableRow.newColumn();
		col.setVAlign("top");
		col.add("&nbsp;Pool1\n");
		return row;
	}

	FormRow diskSelectRow(WizardServlet servlet)
	{
		if(WizardPage.isValueTrue(_mirror))
			return diskSelectRowMirror(servlet);
		else
			return diskSelectRowNoMirror(servlet);
	}

	void addRows(Tag pg, WizardServlet servlet)
	{
		FormTable form = new FormTable();
		pg.add(form);
		form.add(diskSelectRow(servlet));
	}

	/**
	 * hashNames must run before addRows, because getSparesSelect reads _nameHash. If getInfo
	 * throws an IOException, only the error tag is returned.
	 */
	public List getPageContent(WizardServlet servlet,
		HttpServletRequest request)
	{
		Vector v = new Vector();
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			v.add(FilerViewServlet.getErrorTag(e));
			return v;
		}
		// Errors left by a failed handleNext are shown above the form.
		if(hasErrors())
			v.add(getErrorList());
		hashNames();
		Tag pg = new Tag("center");
		v.add(pg);
		addRows(pg, servlet);
		return v;
	}
}

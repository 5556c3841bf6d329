/*
 * Wizard page that asks how many disks to use when disks are picked automatically.
 * numberOfDisksRow builds the drop-down from the chosen disk size, the mirroring and double parity
 * choices and the spare counts that Disk reports, and lists only counts that checkValidDiskCount
 * accepts. handleNext checks that a whole number was submitted and that getInfo succeeds before
 * moving on to CommitPage.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.disks.Disk;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.util.Filer;
import netapp.fv.volumes.Aggregate;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

public class DiskAutoNumberPage extends BasePage
{

	public String getHeader(WizardServlet servlet,
							HttpServletRequest req)
	{
		return super.getHeader(servlet, req) + " - Number of Disks";
	}

	/**
	 * Escapes &, <, >, and double and single quotes, keeping null as null; used for the size and
	 * tag placed in the row's HTML description.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}


	/*
	 * When processing a POST request for this page perform the work necessary
	 * to the earlier decision.  Depending on those decisions in performs one
	 * of the following actions attached to this page's Next button:
	 * <ul>
	 * <li> display this page again with an added error message
	 * <li> display the Commit page
	 * </ul>
	 */
	public WizardPage handleNext(WizardServlet servlet,
								 HttpServletRequest req)
	{
		clearErrorList();

		// The submitted count is copied before it is checked. parseInt only tests the value and
		// discards it, and a missing parameter fails the same way as non-numeric text.
		WizardPage.copyParameter(servlet, req, "nDisks");
		try
		{
			Integer.parseInt(req.getParameter("nDisks"));
		}
		catch (Exception e)
		{
			addError("Number of Disks: a value must be selected.  " +
					 "If it isn't possible to make a selection, then " +
					 "too few spares are available for the  requested " +
					 "volume configuration.");
		}
		// getInfo runs even after a bad count, so both problems can be reported; if getInfo fails,
		// this page is returned at once.
		try
		{
			getInfo(servlet, req);
		}
		catch (IOException ex)
		{
			addError("Could not retrieve volume information");
			return this;
		}

		if (hasErrors())
			return this;

		return new CommitPage();
	}

	/*
	 * The Back button of this page displays the Disk Size page.
	 */
	public WizardPage handleBack(WizardServlet servlet,
								 HttpServletRequest req)
	{
		return new DiskAutoSizePage();
	}

	/*package*/ FormRow numberOfDisksRow(WizardServlet servlet)
	{
		String size;
		String spares;

		if ("any-size".equals(_diskSize))
		{
			size = "Any Size";
			if (WizardPage.isValueTrue(_mirror))
				spares = "There are a total of "
					+ Disk.getPool0SpareCount()
					+ " spares in pool0 and "
					+ Disk.getPool1SpareCount()
					+ " spares in pool1 available.";
			else
				spares = "There are a total of "
					+ Disk.getTotalSpareCount()
					+ " spares available.";
		}
		else
		{
			size = _diskSize;
			if (WizardPage.isValueTrue(_mirror))
				spares = "There are a total of "
					+ Disk.getSparesOfSizeAndPoolCount(_diskSize,
														"Pool0")
					+ " spares in pool0 and "
					+ Disk.getSparesOfSizeAndPoolCount(_diskSize,
														"Pool1")
					+ " spares in pool1 of that size "
					+ " available.";
			else
				spares = "There are "
					+ Disk.getSparesOfSizeCount(_diskSize)
					+ " spares of that size available.";
		}
		FormRow ret = new FormRow();
		ret.setLabel("Number of Disks:");
		ret.setDescription("Select the number of disks of size '<b>"
						   + escapeHtml(size) + "</b>' "
						   + "to add to the " + escapeHtml(_tag)
						   + ". " + spares);
		ret.setHelpURL("volumes/Add/Fields/Number_of_Disks.htm");
		int cur = 0;
		int lim = 0;
		// The lowest count offered is the minimum RAID size when creating and 1 when adding; for
		// any other operation it stays 0. The lim assigned here is replaced below in every case.
		if ("create".equals(_storContOp))
		{
			if (Filer.supportsRaidArray())
				cur = lim = Aggregate.getGFilerMinRaidSize();
			else
				cur = lim = Aggregate.getMinRaidSize(
									 WizardPage.isValueTrue(_doubleParity));
		}
		if ("add".equals(_storContOp))
			cur = 1;

		// Mirroring doubles the lowest count, so a minimum of 3 becomes 6.
		if (WizardPage.isValueTrue(_mirror))
			cur *= 2;

		// _raidGroupSize must hold a decimal integer here; otherwise parseInt throws
		// NumberFormatException out of this method.
		int size_int = Integer.parseInt(_raidGroupSize);
		boolean mirror = WizardPage.isValueTrue(_mirror);
		boolean dp = WizardPage.isValueTrue(_doubleParity);

		if (WizardPage.isValueTrue(_mirror))
		{
			int _0_lim = 0;
			int _1_lim = 0;
			if ("any-size".equals(_diskSize))
			{
				_0_lim = Disk.getSparesOfSizeAndPoolCount(null,
														  "Pool0");
				_1_lim = Disk.getSparesOfSizeAndPoolCount(null,
														  "Pool1");
			}
			else
			{
				_0_lim = Disk.getSparesOfSizeAndPoolCount(_diskSize,
														  "Pool0");
				_1_lim = Disk.getSparesOfSizeAndPoolCount(_diskSize,
														  "Pool1");
			}
			// With mirroring the smaller pool sets the bound: the limit is twice the lesser spare
			// count less 2, so 5 spares in Pool0 and 7 in Pool1 give 8. Without mirroring it is
			// the matching spare count less sparesNeededCount(dp).
			int min = _0_lim;
			if (min > _1_lim)
				min = _1_lim;
			lim = (2 * min) - 2;
		}
		else
			if ("any-size".equals(_diskSize))
				lim = Disk.getTotalSpareCount()
					- sparesNeededCount(dp);
			else
				lim = Disk.getSparesOfSizeCount(
									_diskSize) - sparesNeededCount(dp);

		SelectTag list = new SelectTag("nDisks");
		ret.add(list);
		// Each count from cur to lim inclusive is offered only if checkValidDiskCount accepts it.
		// A rejected count throws IllegalArgumentException and is skipped. An empty range leaves
		// the list empty, and handleNext then reports that no value was selected.
		for (int i = cur; i <= lim; ++i)
		{
			try
			{
				checkValidDiskCount(_storCont, _tag,
									_storContOp, i, size_int,
									mirror, dp);
			}
			catch (IllegalArgumentException e)
			{ continue; }
			boolean sel = false;
			String str = Integer.toString(i);
			// The option that matches the stored _diskCount is preselected, so a returning user
			// sees the earlier choice.
			if (str.equals(_diskCount))
				sel = true;
			list.addOption(str, sel);
		}

		return ret;
	}


	/*package*/ void addRows(Tag top,
						 WizardServlet servlet)
	{
		FormTable table = new FormTable();
		top.add(table);

		FormRow row = numberOfDisksRow(servlet);
		table.add(row);
	}

	/**
	 * Display the Number of Disks page.
	 */
	public List getPageContent(WizardServlet servlet,
							   HttpServletRequest req)
	{
		Vector contents = new Vector();

		try
		{
			getInfo(servlet, req);
		}
		catch (IOException ex)
		{
			contents.add(FilerViewServlet.getErrorTag(ex));
			return contents;
		}

		if (hasErrors())
			contents.add(getErrorList());

		Tag tag = new Tag ("center");
		contents.add(tag);
		addRows(tag, servlet);

		return contents;
	}

}

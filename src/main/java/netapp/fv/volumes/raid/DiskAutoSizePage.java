package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.disks.Disk;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.Tag;

/**
 * Chooses the disk size for automatic selection, or "Any Size" to let sizes be picked
 * automatically.
 */
public class DiskAutoSizePage extends BasePage
{

	public DiskAutoSizePage() {}

	public String getHeader(WizardServlet servlet,
							HttpServletRequest req)
	{
		return super.getHeader(servlet, req) + " - Disk Size";
	}


	/*
	 * When processing a POST request for this page perform the work necessary
	 * to the earlier decision.  Depending on those decisions in performs one
	 * of the following actions attached to this page's Next button:
	 * <ul>
	 * <li> display this page again with an added error message
	 * <li> display the Number of Disks page
	 * </ul>
	 */
	public WizardPage handleNext(WizardServlet servlet,
								 HttpServletRequest req)
	{
		clearErrorList();

		// The size is stored without validation here. Disk counts are checked on the Number of
		// Disks page.
		copyParameter(servlet, req, "diskSize");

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

		return new DiskAutoNumberPage();
	}

	/*
	 * The Back button of this page displays the Disk Selection Method page.
	 */
	public WizardPage handleBack(WizardServlet servlet,
								 HttpServletRequest req)
	{
		return new DiskMethodPage();
	}

	/*package*/ FormRow diskSizeRow(WizardServlet servlet)
	{
		FormRow ret = new FormRow();
		ret.setLabel("Disk Size:");
		ret.setDescription("Select the size of disk to use. "
						   + "Select '<b>" + "Any Size" + "</b>' "
						   + "to have the disk sizes chosen "
						   + "automatically.");
		ret.setHelpURL("volumes/Add/Fields/Disk_Size.htm");
		SelectTag list = new SelectTag("diskSize");
		ret.add(list);
		String diskSize = servlet.getSessionParam("diskSize");
		// "Any Size" is always offered. Its selection comes from the session value, while the real
		// sizes are compared against _diskSize.
		list.addOption("any-size", "Any Size", "any-size".equals(diskSize));
		Iterator sizes = Disk.getSpareSizes().iterator();
		// Sizes with fewer spares than getRequiredSpareCount() are left out, so only sizes that
		// can meet that count can be chosen.
		int min = getRequiredSpareCount();
		while (sizes.hasNext())
		{
			String size = (String)sizes.next();
			if (Disk.getSparesOfSizeCount(size) < min)
				continue;
			boolean sel = false;
			if (size.equals(_diskSize))
				sel = true;
			list.addOption(size, sel);
		}
		return ret;
	}

	/*package*/ void addRows(Tag top,
						 WizardServlet servlet)
	{
		FormTable table = new FormTable();
		top.add(table);

		FormRow row = diskSizeRow(servlet);
		table.add(row);
	}

	/**
	 * Display the Disk Size page.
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

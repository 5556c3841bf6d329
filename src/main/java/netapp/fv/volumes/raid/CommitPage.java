/*
 * Final step of the RAID wizard for aggregates and volumes: it shows a read-only summary of the
 * earlier choices and, on Next, carries out the create or add operation. Each handler first calls
 * getInfo to load the wizard fields (_tag, _storContOp, _diskSelectionMethod and the rest). create
 * and add then pick a StorageContainer subclass from _tag and _volTypeSelection, and choose a
 * create or add overload from the disk selection method, the disk size and mirroring. A failed or
 * unknown Result becomes an error message and redisplays this page; otherwise the wizard moves to
 * SuccessPage.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.fv.volumes.FlexVolume;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.TradVolume;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

public class CommitPage extends BasePage
{

	public String getHeader(WizardServlet servlet,
							HttpServletRequest req)
	{
		return super.getHeader(servlet, req) + " - Commit";
	}

	/**
	 * Replaces the five HTML-special characters with entities, because session values sit inside
	 * the summary text area next to literal &nbsp; markup; for example "a<b" becomes "a&lt;b".
	 * Null input returns null.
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

	/**
	 * Builds a new container from _tag and, for volumes, from _volTypeSelection: "aggregate" gives
	 * an Aggregate, and "volume" with "traditional" or "flexible" gives a TradVolume or
	 * FlexVolume. Any other combination throws IOException, which create and add turn into a
	 * failed Result.
	 */
	private StorageContainer getStorageContainer() throws IOException
	{
		if ("aggregate".equals(_tag))
			return new Aggregate();

		if (!"volume".equals(_tag))
			throw new IOException("Illegal aggregate type");

		if ("traditional".equals(_volTypeSelection))
			return new TradVolume();
		if ("flexible".equals(_volTypeSelection))
			return new FlexVolume();

		throw new IOException("Illegal volume type");
	}

	/*package*/ Result create()
	{
		boolean mirror = WizardPage.isValueTrue(_mirror);
		boolean dp = WizardPage.isValueTrue(_doubleParity);

		StorageContainer sc = null;
		// A Result with code 1 that carries the exception text stands for the failure, so
		// handleNext reports it like any other failed operation.
		try { sc = getStorageContainer(); }
		catch (IOException ex)
		{ Result r = new Result(1, ex.toString());
			return r; }

		// Aggregates take no language, so a null code is passed to create whatever the session
		// held.
		if ("aggregate".equals(_tag))
			_languageCode = null;
		if ("auto".equals(_diskSelectionMethod))
		{
			// "any-size" is passed on as a null disk size; any other value goes to create as
			// chosen.
			if ("any-size".equals(_diskSize))
				return sc.create(_storContName, _diskCount, null,
								 _raidGroupSize, _languageCode, mirror, dp);
			else
				return sc.create(_storContName, _diskCount, _diskSize,
								 _raidGroupSize, _languageCode, mirror, dp);
		}
		else
		{
			// With mirroring both manual disk lists are passed; without it only _disksToAdd0 is
			// used and _disksToAdd1 is ignored.
			if (mirror)
				return sc.create(_storContName, _disksToAdd0, _disksToAdd1,
								 _raidGroupSize, _languageCode, dp);
			else
				return sc.create(_storContName, _disksToAdd0,
								 _raidGroupSize, _languageCode, dp);
		}
	}

	/*package*/ Result add()
	{

		StorageContainer sc = null;
		try { sc = getStorageContainer(); }
		catch (IOException ex)
		{ Result r = new Result(1, ex.toString());
			return r; }


		// The choice follows create: automatic selection passes a count and, unless any size was
		// chosen, a size. Manual selection passes both disk lists only when _hasMirroring is set,
		// not according to the user's _mirror choice.
		if ("auto".equals(_diskSelectionMethod))
		{
			if ("any-size".equals(_diskSize))
				return sc.add(_storContName, _diskCount);
			else
				return sc.add(_storContName, _diskCount, _diskSize);
		}
		else
			if (_hasMirroring)
				return sc.add(_storContName, _disksToAdd0, _disksToAdd1);
			else
				return sc.add(_storContName, _disksToAdd0);
	}

	/*
	 * When processing a POST request for this page perform the work necessary
	 * to the earlier decision.  Depending on those decisions in performs one
	 * of the following actions attached to this page's Next button:
	 * <ul>
	 * <li> display this page again with an added error message
	 * <li> display the next page (which is the last page)
	 * </ul>
	 */
	public WizardPage handleNext(WizardServlet servlet,
								 HttpServletRequest req)
	{
		// Errors from an earlier attempt are cleared, so a retried commit starts with an empty
		// list.
		clearErrorList();
		try
		{
			getInfo(servlet, req);
		}
		catch (IOException ex)
		{
			addError(ex.toString());
			return this;
		}

		// An operation other than "create" or "add" runs nothing, and when there are no errors the
		// wizard still goes on to SuccessPage.
		if ("create".equals(_storContOp))
		{
			Result r = create();
			try
			{
				// When a Result's status cannot be determined, isFailed throws
				// ResultUnknownException; that case is treated as a failure and its output is
				// shown.
				if (r.isFailed())
					addError(r.getOutput());
			}
			catch (ResultUnknownException ex)
			{ addError(r.getOutput()); }
		}
		else
			if ("add".equals(_storContOp))
			{
				Result r = add();
				try
				{
					if (r.isFailed())
						addError(r.getOutput());
				}
				catch (ResultUnknownException ex)
				{ addError(r.getOutput()); }
			}

		if (hasErrors())
			return this;

		return new SuccessPage();
	}

	/*
	 * When processing a POST request from the user perform the work necessary
	 * to that decision.  Depending on those decisions in performs one
	 * of the following actions attached to this page's Back button:
	 * <ul>
	 * <li> display this page again with an added error message
	 * <li> display the Flexible Volume page
	 * <li> display the Number of Disks page
	 * <li> display the Manual Disk Selection page
	 * </ul>
	 */
	public WizardPage handleBack(WizardServlet servlet,
								 HttpServletRequest req)
	{
		try
		{
			getInfo(servlet, req);
		}
		catch (IOException ex)
		{ addError(ex.toString());
			return this; }


		// Flexible volumes go back to the flexible volume page whatever the disk selection method.
		// Otherwise the method picks the disk page, and an unknown method keeps this page.
		if ("volume".equals(_tag) &&
			"flexible".equals(_volTypeSelection))
			return new FlexVolPage();

		if ("auto".equals(_diskSelectionMethod))
			return new DiskAutoNumberPage();

		if ("manual".equals(_diskSelectionMethod))
			return new DiskManualPage();

		return this;
	}

	/*package*/ void addAutoDetails(TextAreaTag tag,
								WizardServlet servlet)
	{
		tag.add("Number of Disks:");
		tag.add("&nbsp;");
		tag.add(escapeHtml(servlet.getSessionParam("nDisks")));
		tag.add("\n");
		tag.add("Disk Size:");
		tag.add("&nbsp;");
		// The stored "any-size" marker is shown as "Any Size"; any other value is escaped and
		// shown as entered.
		if ("any-size".equals(servlet.getSessionParam("diskSize")))
			tag.add("Any Size");
		else
			tag.add(escapeHtml(servlet.getSessionParam("diskSize")));
		tag.add("\n");
	}

	/*package*/ void addManualDetails(TextAreaTag tag,
								  WizardServlet servlet)
	{
		tag.add("Disks to Add:");
		tag.add("\n");
		// Either list may be null, which adds nothing for it; each disk gets its own indented
		// line.
		if (_disksToAdd0 != null)
			for (int i = 0; i < _disksToAdd0.length; ++i)
			{
				tag.add("&nbsp;&nbsp;&nbsp;");
				tag.add(escapeHtml(_disksToAdd0[i]));
				tag.add("\n");
			}

		if (_disksToAdd1 != null)
			for (int i = 0; i < _disksToAdd1.length; ++i)
			{
				tag.add("&nbsp;&nbsp;&nbsp;");
				tag.add(escapeHtml(_disksToAdd1[i]));
				tag.add("\n");
			}
	}

	protected void addLanguage(TextAreaTag tag,
							 WizardServlet servlet)
	{
		// Display language
		String code = servlet.getSessionParam("language");
		String lang = Volume.getLanguageDescription(code);
		tag.add("Language:");
		tag.add("&nbsp;");
		tag.add(escapeHtml(lang));
		tag.add("&nbsp;");
		tag.add("(" + escapeHtml(code) + ")");
		tag.add("\n");
	}

	/*package*/ void addStorageContainer(TextAreaTag tag,
								  WizardServlet servlet)
	{
		// RAID group size and language are shown only for creation, and language only for volumes,
		// matching create, which drops the language code for aggregates.
		if ("create".equals(_storContOp))
		{
			tag.add("RAID Group Size:");
			tag.add("&nbsp;");
			tag.add(escapeHtml(servlet.getSessionParam("raidSize")));
			tag.add("\n");
			// Display language
			if ("volume".equals(_tag))
				addLanguage(tag, servlet);
		}

		tag.add("\n");
		if ("auto".equals(_diskSelectionMethod))
			addAutoDetails(tag, servlet);
		else
			if ("manual".equals(_diskSelectionMethod))
				addManualDetails(tag, servlet);

		// The mirroring and double parity lines appear only when creating, and only when the
		// matching _hasMirroring or _hasDoubleParity flag is set.
		if ("create".equals(_storContOp) && _hasMirroring)
		{
			tag.add("\n");
			tag.add("Synchronous Mirroring:");
			tag.add("&nbsp;");
			if (WizardPage.isValueTrue(_mirror))
				tag.add("yes");
			else
				tag.add("no");
			tag.add("\n");
		}
		if ("create".equals(_storContOp) && _hasDoubleParity)
		{
			tag.add("\n");
			tag.add("Double Parity:");
			tag.add("&nbsp;");
			if (WizardPage.isValueTrue(_doubleParity))
				tag.add("yes");
			else
				tag.add("no");
			tag.add("\n");
		}
	}

	/*package*/ String getStorageContainerType()
	{
		// Returns the capitalised tag for aggregates and "Traditional " plus that tag for
		// traditional volumes; any other case, flexible volumes included, gives "???".
		String capt = _capTag;
		if ("aggregate".equals(_tag))
			return capt;

		if ("volume".equals(_tag)
			&& "traditional".equals(_volTypeSelection))
			return "Traditional " + capt;

		return "???";
	}

	/*package*/ void addSummary(Tag top,
							WizardServlet servlet)
	{
		// The summary is a 13-row, 60-column read-only text area with wrapping off, so each detail
		// line added below stays on one line.
		TextAreaTag tag = new TextAreaTag("summary");
		top.add(tag);
		tag.setRows("13");
		tag.setColumns("60");
		tag.setWrapStyle("off");
		tag.setAttribute("readonly");

		if ("create".equals(_storContOp))
			tag.add("Create New " + _capTag);
		else if ("add".equals(_storContOp))
			tag.add("Adjust Existing " + _capTag);
		else
			tag.add("???");
		tag.add("\n");
		tag.add("\n");
		tag.add("Volume Name:");
		tag.add("&nbsp;");
		tag.add(escapeHtml(servlet.getSessionParam("storageContainer")));
		tag.add("\n");
		addStorageContainer(tag, servlet);
	}

	/*package*/ void addRows(Tag top,
						 WizardServlet servlet)
	{
		TableTag table = new FormTable();
		top.add(table);

		Tag td = table.newRow().newColumn();
		td.add("Below is a summary of your changes.");
		td.add("\n");

		// The summary is added to top after the table, not inside it, so it sits below the
		// introductory row.
		addSummary(top, servlet);
	}

	/*package*/ void getInfo(WizardServlet servlet,
						HttpServletRequest req)
		throws IOException
	{
		super.getInfo(servlet, req);
	}

	/**
	 * Display a summary of the user's selections for the aggregate or
	 * volume.
	 */
	public List getPageContent(WizardServlet servlet,
							   HttpServletRequest req)
	{
		Vector contents = new Vector();

		// The Next button is relabelled before getInfo, so it reads as a commit even when loading
		// fails and only the error is shown.
		servlet.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);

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

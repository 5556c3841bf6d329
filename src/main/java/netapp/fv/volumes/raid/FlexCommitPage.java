/*
 * Commit step for flexible volumes, built on CommitPage. getInfo reads the aggregate, size, units
 * and space guarantee from session parameters and then calls the parent getInfo. create and add
 * pass these values to FlexVolume, and the summary text shows them. Both return a Result with code
 * 1 unless the tag is "volume" and the volume type is not "traditional", and handleBack returns to
 * FlexVolPage.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.FlexVolume;
import netapp.fv.volumes.Volume;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Result;

public class FlexCommitPage extends CommitPage
{
	/**
	 * Aggregate text as chosen; create keeps only the part before " (".
	 */
	String _aggrContainer;
	String _volSize;
	String _volSizeUnits;

	Result create()
	{
		FlexVolume flex = new FlexVolume();
		if("volume".equals(_tag)) {
			if("traditional".equals(_volTypeSelection))
				return new Result(1, "Illegal volume type");
			String aggr = _aggrContainer;
			// The aggregate name is the text before the first " ("; for a value "aggr1 (x)", aggr
			// becomes "aggr1".
			int i = aggr.indexOf(" (");
			aggr = aggr.substring(0, i);
			// Size and units are joined into one string, so "20" and "g" are passed as "20g".
			return flex.create(_storContName, aggr, _volSize
				+ _volSizeUnits, _languageCode,
				_spaceGuarantee);
		}
		return new Result(1, "Illegal storage container");
	}

	Result add()
	{
		FlexVolume flex = new FlexVolume();
		if("volume".equals(_tag)) {
			if("traditional".equals(_volTypeSelection))
				return new Result(1, "Illegal volume type");
			// For a clone, add is called without the space guarantee.
			if(Volume.isACloneByName(_storContName))
				// no spaceres param for a clone
				return flex.add(_storContName,
					_volSize + _volSizeUnits);
			return flex.add(_storContName,
				_volSize + _volSizeUnits,
				_spaceGuarantee);
		}
		return new Result(1, "Illegal storage container");
	}

	public FlexCommitPage()
	{
	}

	public WizardPage
	handleBack(WizardServlet servlet, HttpServletRequest request)
	{
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			// The exception text itself becomes the error message.
			addError(e.toString());
			return this;
		}
		return new FlexVolPage();
	}

	protected void
	addSpaceReservation(TextAreaTag text, WizardServlet servlet)
	{
		text.add("Space Guarantee");
		text.add(":&nbsp;");
		text.add(_spaceGuarantee);
		text.add("\n");
	}

	void
	addStorageContainer(TextAreaTag text, WizardServlet servlet)
	{
		String create = "create";
		// The aggregate line appears only for "create"; any other operation is labelled with "New
		// Volume Size" below.
		if(create.equals(_storContOp)) {
			text.add("Aggregate Container:");
			text.add("&nbsp;");
			text.add(_aggrContainer);
			text.add("\n");
		}
		if(create.equals(_storContOp))
			text.add("Volume Size:");
		else
			text.add("New Volume Size:");
		text.add("&nbsp;");
		text.add(_volSize);
		text.add(_volSizeUnits);
		text.add("\n");
		if(create.equals(_storContOp))
			addLanguage(text, servlet);

		// Add spaceres only if not a clone
		if(! Volume.isACloneByName(_storContName))
			addSpaceReservation(text, servlet);
	}

	String
	getStorageContainerType()
	{
		return "Flexible " + _capTag;
	}

	/**
	 * The flexible-volume fields are read first, and then the parent getInfo fills the shared
	 * state, such as _tag and _storContOp, that create, add and the summary test.
	 */
	void
	getInfo(WizardServlet servlet, HttpServletRequest request)
		throws IOException
	{
		// Aggregate container and volume size
		_aggrContainer = servlet.getSessionParam("aggrContainer");
		_volSize = servlet.getSessionParam("volumeSize");
		_volSizeUnits = servlet.getSessionParam("volumeSizeUnits");

		// Space guarantee type
		_spaceGuarantee = servlet.getSessionParam("spaceGuarantee");

		// Do cascading
		super.getInfo(servlet, request);
	}
}

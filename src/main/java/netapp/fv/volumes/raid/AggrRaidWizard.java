/*
 * RAID wizard for aggregates. It keeps one Aggregate made in the constructor and reads its tag
 * strings from it, saving them in the session as "tag" and "capTag" before starting at StartPage.
 */
package netapp.fv.volumes.raid;

import netapp.fv.servlets.WizardPage;
import netapp.fv.volumes.Aggregate;

public class AggrRaidWizard extends RAIDWizard
{
	Aggregate _aggregate;

	public AggrRaidWizard()
	{
		_aggregate = new Aggregate();
	}

	public String getTag()
	{
		return _aggregate.getTag();
	}

	public String getTagCap()
	{
		return _aggregate.getTagCap();
	}

	public WizardPage getDefaultPage()
	{
		setSessionParam("tag",_aggregate.getTag());
		setSessionParam("capTag",_aggregate.getTagCap());
		return new StartPage();
	}
}

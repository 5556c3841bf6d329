/*
 * RAID wizard for traditional volumes: a TradVolume supplies the tag names, which getDefaultPage
 * saves as "tag" and "capTag" before starting at StartPage.
 */
package netapp.fv.volumes.raid;

import netapp.fv.servlets.WizardPage;
import netapp.fv.volumes.TradVolume;
import netapp.fv.volumes.Volume;

public class VolRaidWizard extends RAIDWizard {
    Volume _volume = new TradVolume();

    public String getTag() { return _volume.getTag(); }
    public String getTagCap() { return _volume.getTagCap(); }

    public WizardPage getDefaultPage() {
        setSessionParam("tag", _volume.getTag());
        setSessionParam("capTag", _volume.getTagCap());
        return new StartPage();
    }
}

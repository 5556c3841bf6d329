/*
 * Entry point of the volume modify wizard: it takes its tag strings from a TradVolume, stores them
 * in the session, and then hands control to StartPage.
 */
package netapp.fv.volumes.modify;

import netapp.fv.servlets.WizardPage;
import netapp.fv.volumes.TradVolume;
import netapp.fv.volumes.Volume;

public class VolModifyWizard extends ModifyWizard
{
    /**
     * Used only as the source of the tag and capitalised tag strings.
     */
    Volume _volume = new TradVolume ();

    /***************************************************************************
     *  getTag
     */

    public String getTag()
    {
        return (_volume.getTag());
    }

    /***************************************************************************
     *  getTagCap
     */

    public String getTagCap()
    {
        return (_volume.getTagCap());
    }

    /***************************************************************************
     *  getDefaultPage
     */


    public WizardPage getDefaultPage()
    {
        // StartPage.handleNext reads "tag" from the session to choose its next page, so both
        // values are stored before the first page is returned.
        setSessionParam("tag",getTag());
        setSessionParam("capTag",getTagCap());

        return (new StartPage());
    }
}

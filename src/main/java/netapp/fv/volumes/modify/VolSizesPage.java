/*
 * Sizes page for volumes: it adds a range check on the maximum directory size to the handling
 * inherited from SizesPage and picks which size rows to show from the container type.
 */
package netapp.fv.volumes.modify;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.Tag;

public class VolSizesPage extends SizesPage
{
    /***************************************************************************
     *  handlenext
     */

    public WizardPage handleNext(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        // The base class handling runs first, and any error it records also keeps the user on this
        // page.
        super.handleNext (servlet,request);

        try
        {
            long maxDirSize = Long.parseLong(_maxDirSize);

            // The accepted range is 4 to 2147483647, the largest int; "3" and "abc" both give the
            // same error, and a null value also makes Long.parseLong throw NumberFormatException.
            if (maxDirSize < 4 || maxDirSize > 2147483647L)
                throw (new NumberFormatException());
        }
        catch (NumberFormatException e)
        {
            addError("Maximum Directory Size: must be between " +
                     "4 and 2147483647");
        }

        // With any error, the same page is returned so it is shown again with the error list.
        if (hasErrors())
            return (this);
        else
            return (new UnicodePage());
    }

    /***************************************************************************
     *  addRows
     */

    void addRows(
        Tag          center,
        WizardServlet servlet)
    {
        FormTable table = new FormTable ();
        center.add(table);

        // The RAID group size row appears only for containers whose type is "traditional".
        if (_storCont.getContainerType().equals("traditional"))
            table.add(raidGroupSizeRow(servlet));

        table.add(maxFilesRow(servlet));
        table.add(maxDirSizeRow(servlet));
    }
}

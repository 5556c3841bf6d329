/*
 * Tracks one SCSI device opened for a session together with its host adapter, target ID and LUN.
 * open maps the given name to a device alias, opens it and copies the three address values from
 * the device's attributes; execute sends a command block to the open device, and cleanup closes it
 * and resets the addresses to -1. opened reports whether a device is held, and probe prints the
 * current state.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.device.Scsi;
import netapp.device.ScsiCcb;

/**
 * NdmpdScsi keeps track of the SCSI resource status within a session.
 */
class NdmpdScsi
{
    // private parameters
    private Scsi device = null;
    /**
     * -1 marks no address; open fills these in and cleanup sets them back to -1.
     */
    private short hostadapter  = -1;
    private short targetid     = -1;
    private short targetlun    = -1;
    
    /**
     * Constructor for the NdmpdScsi
     */
    protected NdmpdScsi()
    {
    }
    
    protected boolean opened()
    {
        return (device != null);
    }
    
    protected boolean open(String fileName) throws IOException
    {
        // replace "spt" followed by a digit with "mc" to get a usable Scsi device.
        String alias = null;
        try {
            alias = fileName;
            // Characters 5 to 7 must read "spt" and character 8 must be a digit; e.g. "abcd/spt3"
            // becomes "abcd/mc3". A name too short for these index checks throws, the exception is
            // ignored, and alias stays the name as given.
            if(fileName.substring(5,8).equals("spt")
            && fileName.charAt(8) <= '9'
            && fileName.charAt(8) >= '0')
            {
                alias = fileName.substring(0,5) + "mc" + fileName.substring(8);
            }
        } catch( Exception e ){}
        
        device = new Scsi(alias);
        // The name as given is kept under the "alias" attribute, which probe prints, even when the
        // device was opened through the mapped name.
        device.setAttribute("alias", fileName);
        // The casts require the device to return Integer values for these attributes; each is
        // narrowed to a short.
        hostadapter = ((Integer)(device.getAttribute("ha"))).shortValue();
        targetid = ((Integer)(device.getAttribute("id"))).shortValue();
        targetlun = ((Integer)(device.getAttribute("lun"))).shortValue();
        return true;
    }
    
    protected void setTarget(short ha, short id, short lun)
    {
        if (device == null)
        {
            return;
        }
    }
    
    protected void execute(ScsiCcb ccb) throws IOException
    {
        // Throws before touching the device when nothing is open; otherwise the command block is
        // handed over through the "execute" attribute.
        if (device == null)
        {
            throw new IOException("Scsi device not opened");
        }
        // execute the scsi command block
        device.setAttribute("execute", ccb);
    }
    
    protected void cleanup(boolean removalCheck)
    {
        // Equal to -1, the same no-address value the fields start with.
        short invalid = new Integer(-1).shortValue();
        
        if (device == null)
        {
            return;
        }
        
        // Errors from closing are swallowed so the address fields are still reset and the device
        // reference dropped.
        try
        {
            // shut down device
            device.close();
        }
        catch (Exception ex)
        {
        }
        hostadapter     = invalid;
        targetid        = invalid;
        targetlun       = invalid;
        device          = null;
    }
    protected short getHostAdapter()
    {
        return hostadapter;
    }
    protected short getTargetId()
    {
        return targetid;
    }
    protected short getTargetLun()
    {
        return targetlun;
    }
    
    public boolean openedWithoutReservation(){
        if (device == null)
        {
            return false;
        }
        return device.openedWithoutReservation();
    }
    
    protected void probe(boolean showAll)
    {
        // Prints nothing unless showAll is set; if reading the alias attribute throws, including
        // when no device is open, "none" is printed in its place.
        if (showAll == false)
            return;
        
        try
        {
            System.out.println ("  spt.device_id:          "+
                (String)device.getAttribute("alias"));
        }
        catch (Exception ex)
        {
            System.out.println ("  spt.device_id:          none");
        }
        System.out.println ("  spt.ha:                 "+hostadapter);
        System.out.println ("  spt.scsi_id:            "+targetid);
        System.out.println ("  spt.scsi_lun:           "+targetlun);
    }
}

package netapp.fv.volumes;

import java.io.IOException;

import netapp.util.NaElement;

/**
 * TradVolume is a specialized class that represents a
 * traditional volume.
 */
public class TradVolume extends Volume
{
    // ////////////
    // GETTER METHODS
    // ////////////
    
    /**
     * Returns the container type of the volume.
     *
     * @return the container type of the volume
     */
    public String getContainerType()
    {
        return TRAD_CONTAINER_TYPE;
    }

    /**
     * Returns the container type of the volume in capitals.
     *
     * @return the container type of the volume in capitals
     */
    public String getContainerCapType()
    {
        return TRAD_CONTAINER_CAP_TYPE;
    }

    // /////////////
    // INTERFACE IMPLEMENTATION METHODS // // ////////////
    // ///// GETTER // ///////////
    /**
     * Returns the aggregate container name if it exists.
     * This is always an empty string as a traditional volume
     * does not have an aggregate container.
     *
     * @return empty string
     */
    public String getAggrContainer()
    {
        // No aggregate name is returned here, even though setAggrContainer stores the volume's own
        // name.
        return "";
    }
    
    /**
     * Sets the aggregate container to this volume's own name;
     * the given element is ignored.
     *
     * @param aggr the aggregate element (ignored)
     * 
     * @throws IOException if setting the aggregate container fails
     */
    public void setAggrContainer(NaElement aggr) throws IOException
    {
    	// The argument is ignored and the volume's own name is stored as its aggregate container.
    	// The name must therefore be set before this is called.
    	setAggrContainer(getName());
    }
    
    /**
     * Returns the space guarantee.
     *
     * @return the space guarantee
     */
    public String getSpaceGuarantee()
    {
        return "N/A";
    }

    /**
     * Sets the space guarantee. Not applicable to traditional volumes.
     *
     * @param ele the space guarantee
     * 
     */
    public void setSpaceGuarantee(NaElement ele)
    {
    }

    /**
     * Returns the aggregate container label (always a non-breaking space).
     *
     * @return non-breaking space
     */
    public String getAggrContainerLabel()
    {
        // Renders as a blank space in HTML rather than as an empty string.
        return SPACE_LABEL;
    }

    /**
     * Returns the raid size label.
     *
     * @return the raid size label
     */
    public String getRaidSizeLabel()
    {
        return "Raid Size:";
    }

    /**
     * Returns the checksum label.
     *
     * @return the checksum label
     */
    public String getChecksumsLabel()
    {
        return "Checksums:";
    }

    /**
     * Returns the language label.
     *
     * @return the language label
     */
    public String getLanguageLabel()
    {
        return "Language:";
    }

    /**
     * Returns the number of disks label.
     *
     * @return the number of disks label
     */
    public String getNumberOfDisksLabel()
    {
        return "Number of Disks:";
    }
    
    public String getDoubleParityLabel()
    {
        return "Double Parity?";
    }

    /**
     * Returns the state and the status (RAID: Healthy, etc.). This method
     * uses the aggregate for its logic.
     *
     * @return the state and the status
     */
    public String getStateAndStatus()
    {
        // combine the volume state with the aggr raid status
        String state = getState();
        
        // The aggregate, the state and the RAID status must all be present; if any is missing, the
        // result is "unavailable".
        if (_aggr == null)
        {
            return "unavailable";
        }
        String raidStatus = _aggr.getRaidStatus();

        if (state == null || raidStatus == null)
        {
            return "unavailable";
        }

        // Any RAID status containing "normal" shows the state alone. Otherwise the state and
        // status are joined with a comma: state "online" with status "degraded" gives
        // "online,degraded".
        if (raidStatus.indexOf("normal") == -1)
        {
            // abnormal status
            StringBuffer sb = new StringBuffer();
            sb.append(state);
            sb.append(",");
            sb.append(raidStatus);
            return sb.toString();
        }
        return state; // normal status
    }
   
    /**
     * Returns whether this storage container is pure.
     *
     * @return true if the container is pure
     */
    public boolean isPure()
    {
    	return false;
    }
}

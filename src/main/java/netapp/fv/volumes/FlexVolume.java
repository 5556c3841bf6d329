package netapp.fv.volumes;

import java.io.IOException;

import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.UnitB;
import netapp.util.Zapi;

/**
 * Reuses the generic display slots: the disk-count slot shows the formatted size and the checksum
 * slot shows the space guarantee.
 */
public class FlexVolume extends Volume {
    private final static String AGGR_CONTAINER_TAG = "containing-aggr-name";
    private final static String VOL_SIZE_TAG = "size";
    private final static String NEW_SIZE_TAG = "new-size";
    private final static String SPACE_RESRV_TAG = "space-reserve";
    
/**
 * The storage option used to set the space-reserve representing a 
 * FlexVolume's space guarantee.
 */
    private final static String OPT_GUARANTEE = "guarantee";
    
/**
 * The space-guarantee 
 */
    String _spaceGuarantee;
    
/*
 * Constructor
 */
    public FlexVolume () {
        super();
    }

    public String getContainerType () {
	return "flexible";
    }

    public String getContainerCapType () {
	return "Flexible";
    }

/*
 * Accessor methods
 */

/**
 * @return the FlexVolume's space guarantee.
 */
    public String getSpaceGuarantee () {
        return _spaceGuarantee;
    }
    
/** 
 * Sets the vol's space guarantee.
 * @param space a String representing the space guarantee
 */
    private void setSpaceGuarantee (String space) {
        _spaceGuarantee = space;
    }

/**
 * Conditionally sets the space guarantee from the given element.
 */
    public void setSpaceGuarantee (NaElement space) {
        if (space != null) {
            setSpaceGuarantee(space.contents_get());
        }
    }

/**
 * Sets the volume's space guarantee option.
 */
    public void setGuaranteeOption (String guarantee)
      throws IOException
    {
        _volOptions.setOption(OPT_GUARANTEE, guarantee, false);
    }

/**
 * @return the formatted size of the flex volume, shown in place of
 * the number of disks.
 */
    public String getNumberOfDisks() {
        // The size is formatted as text for display; the raw value comes from getSize().
        return UnitB.format(getSize());
    }

/**
 * @return the label to use when displaying information about an aggregate's
 * number of disks.
 */
    public String getNumberOfDisksLabel () {
        return "Total Size:";
    }

/**
 * @return the checksum (FlexVolume's space status) in String format.
 */
    public String getChecksum () {
        return getSpaceGuarantee();
    }

    public String getChecksumsLabel () {
        return "Space Guarantee";
    }

/**
 * @return the label to use when displaying information about a flex volume's
 * containing aggregate.
 */
    public String getAggrContainerLabel () {
        return "Containing Aggregate:";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's 
 * raid size.  For FlexVolume instances this method returns "&nbsp;".
 */
    public String getRaidSizeLabel () {
        return "&nbsp;";
    }

/**
 * @return the label to use when displaying information about an aggregate's 
 * language.
 */
    public String getLanguageLabel () {
        return "Language:";
    }
    
/**
 * @return the label to use when displaying information about an aggregate's 
 * double parity.  For FlexVolume instances this method returns "&nbsp;".
 */
    public String getDoubleParityLabel () {
        return "&nbsp;";
    }

    public String fetchSize () throws IOException {                                                      
        // The response element has the same name as the request, <api type>-size. Because no
        // new-size is sent, this call only reads the size.
        String sizeTag = getApiType() + "-size";                                                         
        NaElement sizeRequest = new NaElement("filer", sizeTag);                                         
        sizeRequest.child_add_string(getTag(), getName());                                               
                                  
        NaElement sizeResults = Zapi.api("root", sizeRequest);                                           
        if (sizeResults.attr_get("status").equals("failed")) {                                           
            throw new IOException("Error obtaining volume size for volume " + getName() +
              ": " + sizeResults.results_reason());
        }                                                                                                
        return sizeResults.child(sizeTag).contents_get();                                                
    }      
/**
 * @return a String representing the volume's state.
 * @see netapp.fv.volumes.StorageContainer#getStateAndStatus()
 */
    public String getStateAndStatus () {
        return getState();
    }

/**
 * @return  True since Flex volumes are always pure.
 */
    public boolean isPure () {
        return true;
    }

/**
 * Creates a volume on the filer.
 * @return the operation Result, which is successful unless the create
 * request fails
 */
    public Result create (String volId, String aggrName, String size, String lang, String guarantee) {
        // The arguments are sent as given, without any checks here. The Result fails only when the
        // filer reports failure, and the reason is appended after the volume id.
        Result result = new Result(0);
        NaElement createInput = new NaElement("filer", getApiType() +  "-create");
        createInput.child_add_string(getTag(), volId);
        createInput.child_add_string(AGGR_CONTAINER_TAG, aggrName);
        createInput.child_add_string(VOL_SIZE_TAG, size);
        createInput.child_add_string("language-code", lang);
        createInput.child_add_string(SPACE_RESRV_TAG, guarantee);
        NaElement createOutput = Zapi.api("root", createInput);
        if (createOutput.attr_get("status").equals("failed")) {
            result.setFailed();
            result.append("Failure creating " + getApiType() + " " + volId + ": ");
            result.append(createOutput.results_reason());
        }
        return result;
    }
    
    /**
     * Only IOException becomes a failed Result. A missing volume or one that is not a FlexVolume
     * throws out of this method. If setting the guarantee fails, the resize is never sent.
     */
    public Result add (String volname, String size, String guarantee) {
        Result result = new Result(0);
        try {
            // set the guarantee before resizing
            FlexVolume fv = (FlexVolume)Volume.getVolumeByName(volname);
            fv.setGuaranteeOption(guarantee);
      
            String sizeTag = getApiType() + "-size";
            NaElement sizeRequest = new NaElement("filer", sizeTag);
            sizeRequest.child_add_string(getTag(), volname);
      
            sizeRequest.child_add_string(NEW_SIZE_TAG, size);
            NaElement sizeResults = Zapi.api("root", sizeRequest);
            // A resize failure is raised as an IOException, so guarantee and resize errors reach
            // the caller through the same Result path.
            if (sizeResults.attr_get("status").equals("failed")) {
                throw new IOException("Failure resizing " + getApiType() +
                  " " + volname + ": " + sizeResults.results_reason());
            }
        }
        catch (IOException ioe) {
            result.setFailed();
            result.append(ioe.toString());
        }
        return result;
    }
    /**
     * Same as the three-argument add, but the guarantee is left unchanged.
     */
    public Result add (String volname, String size) {
        Result result = new Result(0);
        try {
            FlexVolume fv = (FlexVolume)Volume.getVolumeByName(volname);
      
            String sizeTag = getApiType() + "-size";
            NaElement sizeRequest = new NaElement("filer", sizeTag);
            sizeRequest.child_add_string(getTag(), volname);
      
            sizeRequest.child_add_string(NEW_SIZE_TAG, size);
            NaElement sizeResults = Zapi.api("root", sizeRequest);
            if (sizeResults.attr_get("status").equals("failed")) {
                throw new IOException("Failure resizing " + getApiType() +
                  " " + volname + ": " + sizeResults.results_reason());
            }
        }
        catch (IOException ioe) {
            result.setFailed();
            result.append(ioe.toString());
        }
        return result;
    }
}

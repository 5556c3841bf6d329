package netapp.fv.volumes.manage;

import java.io.IOException;
import java.util.TreeSet;

import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;

/**
 * Controls the Volume Rename wizard.
 */
public class VolumeRename extends Rename
{

  /**
   * Returns the title of the wizard.
   */
  public String getTitle()
  {
    return "Rename Volume";
  } // getTitle

  /**
   * Return a TreeSet of {@link StorageContainer} objects that can be renamed.
   */
  public TreeSet getStorConts() throws IOException
  {
    // This refreshes before listing, so the wizard offers the current volume names.
    // getStorContByName does not refresh.
    Volume.refresh(true);
    return Volume.getVolumes();
  } // getStorConts

  /**
   * Returns the {@link StorageContainer} for the given name.
   */
  public StorageContainer getStorContByName( String storContName )
    throws IOException
  {
    return Volume.getVolumeByName(storContName);
  } // getStorContByName

} // class VolumeRename

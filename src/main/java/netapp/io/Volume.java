package netapp.io;

import java.io.File;

/**
 * A WAFL volume of this filer, under /vol.
 * Volume() is the root volume.
 */
public class Volume
{
  private String volname;
  private boolean snapVisible = true;

  public Volume()
  {
    this.volname = "vol0";
  }

  /**
   * Return the names of the volumes of this filer.
   */
  public String[] list()
  {
    String[] names = new File("/vol").list();
    return names == null ? new String[0] : names;
  }

  /**
   * Return the path of this volume.
   */
  public String name()
  {
    return "/vol/" + volname;
  }

  /**
   * Make the .snapshot directory visible or not; return the old setting.
   */
  public synchronized boolean snapDirVisible(boolean visible)
  {
    boolean old = snapVisible;
    snapVisible = visible;
    return old;
  }
}

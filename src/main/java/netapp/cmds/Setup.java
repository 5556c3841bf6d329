/*
 * Copies the -f, -u and -v flags (or their long forms) into fields, then runs each package in a
 * fixed list through setup or unsetup.
 */
package netapp.cmds;

import java.util.Enumeration;
import java.util.Vector;

public class Setup
{
  private boolean m_force;
  private boolean m_unsetup;
  private boolean m_verbose;


  public
  Setup(String[] args)
  {
    m_force = false;
    m_unsetup = false;
    m_verbose = false;

    // Flags may appear in any order and may repeat; unrecognised arguments are ignored.
    for (int i = 0; i < args.length; ++i) 
    {
      String arg = args[i];
      if (arg.equals("-f") || arg.equals("-force"))
          m_force = true;
      if (arg.equals("-u") || arg.equals("-unsetup"))
          m_unsetup = true;
      if (arg.equals("-v") || arg.equals("-verbose"))
          m_verbose = true;
    }
  }

  public boolean
  setupPackage(netapp.util.Package pkg)
  {
    pkg.setVerbose(m_verbose);

    boolean rc = true;

    // In unsetup mode a package that cannot be unsetup is skipped, and rc stays true, so skipping
    // counts as success.
    if (m_unsetup)
    {
      if (pkg.canBeUnSetup())
      {
        rc = pkg.unsetup();

        if (rc)
            pkg.recordSetupComplete("off");
      }
    }
    else
    {
      // -f bypasses needsToBeSetup but not canBeSetup. Completion is recorded only when setup
      // returns true.
      if (pkg.canBeSetup() && (m_force || pkg.needsToBeSetup()))
      {
        rc = pkg.setup();

        if (rc)
            pkg.recordSetupComplete("on");
      }
    }

    return rc;
  }

  public boolean
  setupPackages(Vector pv)
  {
    boolean all_success = true;
    Enumeration e = pv.elements();
    // Every package is attempted even after an earlier one fails; a single failure makes the
    // result false.
    while (e.hasMoreElements())
    {
      if (! setupPackage((netapp.util.Package)e.nextElement()))
        all_success = false;
    }
    return all_success;
  }

  public static void
  main(String[] args)
  {
    Setup s = new Setup(args);

    Vector pv = new Vector();
    pv.addElement(new setupSnmpGuinness());
    pv.addElement(new setupDefaultOptionsGuinness());
    pv.addElement(new setupDefaultOptionsRedhook());
    pv.addElement(new setupDefaultOptionsRedhook1());
    pv.addElement(new setupCifsOptionsGuinness());
    pv.addElement(new setupCoreOptionsKrakus2());
    pv.addElement(new setupCoreOptionsFullsail1());

    s.setupPackages(pv);
  }
}

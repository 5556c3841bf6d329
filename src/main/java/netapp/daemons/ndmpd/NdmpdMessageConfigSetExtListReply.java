/*
 * Handles the request that sets the extension list. readBody reads a count and then (class,
 * version) pairs. execute applies them through the shared ExtVersion and replies with a single
 * error code. ExtVersion's extSet flag is what makes any later request fail with code 30.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/** Implements CONFIG_SET_EXT_LIST request
 */
class NdmpdMessageConfigSetExtListReply extends NdmpdMessage
{
  private int errcode;
  private int classlength;
  private int[] classlist;        //class ID of extension class
  private int[] classversion;     //extension class version requested
  private ExtVersion extVersion;  //store extension class versions

  protected NdmpdMessageConfigSetExtListReply(int seq, NdmpdInput input, NdmpdOutput output, ExtVersion extVersion)
  {
    super(seq);
    this.method = 265;
    this.name = "NDMP_CONFIG_SET_EXT_LIST";
    this.input = input;
    this.output = output;
    this.extVersion = extVersion;
  }

  protected void readBody()
      throws IOException
  {
    classlength = input.getLong();
    // A negative count is rejected before anything is allocated.
    if (classlength < 0) {
      throw new IOException("Invalid extension class list length: " + classlength);
    }
    classlist = new int[0];
    classversion = new int[0];
    for(int m = 0; m < classlength; m++) {
      if (m == classlist.length) {
        // grow with the data actually received rather than the announced length
        int size = (int) Math.min((long) classlength, Math.max(1L, 2L * m));
        classlist = resize(classlist, size);
        classversion = resize(classversion, size);
      }
      classlist[m] = input.getLong();
      classversion[m] = input.getLong();
    }
  }

  private static int[] resize(int[] src, int size)
  {
    int[] dst = new int[size];
    // The new size is never smaller than src, because growth happens only when m equals the
    // current length.
    System.arraycopy(src, 0, dst, 0, src.length);
    return dst;
  }

  protected void execute()
      throws IOException
  {
    errcode = 0;

    // extension versions can be set only once
    if (!extVersion.extSet) {
      // extSet is set only after every pair is applied, so a failed attempt leaves it false.
      try {
        for(int m = 0; m < classlength; m++)
          extVersion.setVersion(classlist[m], classversion[m]);
        extVersion.extSet = true;
      } catch (IllegalArgumentException iae) {
        // For these three failures, versions are reset to defaults, so a partial set does not
        // remain.
        errcode = 29;
        extVersion.setDefaults();
      } catch (ClassNotFoundException cnfe) {
        errcode = 27;
        extVersion.setDefaults();
      } catch (ArrayIndexOutOfBoundsException aioobe) {
        errcode = 28;
        extVersion.setDefaults();
      } catch (NdmpInternalException nie) {
        // An internal error keeps whatever versions were already set and does not reset to
        // defaults.
        errcode = 26;
      }
    } else
      errcode = 30;

    synchronized (output) {
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.markEndRec();
    }
  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    // After a complete readBody, both arrays are exactly classlength long.
    for (int i = 0; i < classlist.length; i++) {
      ndmpDebug.println(50, "Class: " + classlist[i] + ", Version: " + classversion[i]);
    }
  }
}

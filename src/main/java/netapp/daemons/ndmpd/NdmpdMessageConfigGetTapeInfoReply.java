/*
 * Answers the tape-information request by probing tape units named "0", "1" and so on through
 * Tape.getInfo. A counting pass runs first because the unit count precedes the unit entries in the
 * reply. A second pass then writes each unit's model and twelve mode entries, each with a device
 * name, attribute bits and a property list. Both passes stop at the first index that returns null,
 * so a gap in numbering ends the enumeration.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

import netapp.device.Tape;

/**
 * Implements CONFIG_GET_TAPE_INFO request
 */
class NdmpdMessageConfigGetTapeInfoReply extends NdmpdMessage
  {
    private int errcode;

    protected NdmpdMessageConfigGetTapeInfoReply(int seq, NdmpdInput input, NdmpdOutput output)
    {
      super(seq);
      this.method = 262;
      this.name = "NDMP_CONFIG_GET_TAPE_INFO";
      this.input = input;
      this.output = output;
    }

    protected void readBody()
            throws IOException
    {
    }

    protected void execute()
            throws IOException
    {
      // With an empty tapename, each unit is probed by its index alone, for example "0".
      int numdevice = 0;
      String tapename = "";
      Properties tapeInfo = null;
      errcode = 0;
      /* loop through tape devices to count how many there are */
      while (Tape.getInfo(tapename+numdevice) != null) {
        numdevice++;
      }

      int numtapes = numdevice;

      synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.putLong(errcode);
        output.putLong(numtapes);

        int tapeunit = 0;
        tapeInfo = Tape.getInfo(tapename+tapeunit);
        while (tapeInfo != null) {
          /* For one tape device (unit) */
          int tapemodes=12;
          String electricalname = tapeInfo.getProperty("ELECTRICAL_NAME");

          tapeunit++;

          output.putString(tapeInfo.getProperty("MODEL"));
          output.putLong(tapemodes);

          for(int m = 0; m < tapemodes; m++)
            {
              // attribute bits of this mode
              int attr  = 0;

              // Bit value 4 is set on every mode only when the protocol version is above 3.
              if (this.version > 3) {
                attr += 4;
              }

              String prefix = null;
              // Prefix "" adds bit 1 and "u" adds bit 2, while "n" adds none; the default branch
              // cannot be reached because m%3 is always 0, 1 or 2.
              switch (m%3) {
                case 0:
	          prefix = "";
                  attr += 1;
	          break;
                case 1:
                  prefix = "n";
	          break;
                case 2:
                  prefix = "u";
                  attr += 2;
	          break;
                default:
	          prefix = "X";
	          break;
		}

              String suffix = null;
              switch (m/3) {
                case 0: // Low
	          suffix = "l";
	          break;
                case 1: // Medium
	          suffix = "m";
	          break;
                case 2: // High
	          suffix = "h";
	          break;
                case 3: // Auto
	          suffix = "a";
	          break;
                default:
	          suffix = "X";
	          break;
		}

              // The per-mode device name, for example "nr.<electrical>.h", is looked up to get its
              // alias count and property values.
              Properties mediumInfo = Tape.getInfo(prefix+"r."+electricalname+"."+suffix);

   	      // NUM_ALIASES must be present and numeric, or Integer.valueOf throws
   	      // NumberFormatException.
   	      int aliases = Integer.valueOf(mediumInfo.getProperty("NUM_ALIASES")).intValue();

          	      if (aliases == 0) {
	                output.putString( prefix+"r."+electricalname+"."+suffix );
  	              } else {
            	        // Use first alias in lieu of ELECTRICAL_NAME         
            	        String alias_prefix  = mediumInfo.getProperty("ALIAS_PREFIX0");
                       	// When aliases exist, the first alias prefix replaces ".<electrical>." and
                       	// no dots are added around it.
                       	output.putString( prefix+"r"+alias_prefix+""+suffix );
		      }

                  output.putLong(attr);

                  // The pair count is the four fixed properties plus one per alias, and it must
                  // match the pairs written below.
                  output.putLong(4 + aliases);
                  output.putString("DENSITY");
                  output.putString(mediumInfo.getProperty("DENSITY"));
	          output.putString("ELECTRICAL_NAME");
                  output.putString(mediumInfo.getProperty("ELECTRICAL_NAME"));
	          output.putString("SERIAL_NUMBER");
                  output.putString(mediumInfo.getProperty("SERIAL_NUMBER"));
	          output.putString("WORLD_WIDE_NAME");
                  output.putString(mediumInfo.getProperty("WORLD_WIDE_NAME"));

                  for(int a = 0; a < aliases; a++) {
                    // Each alias is written as the pair "ALIAS n" followed by the value of
                    // ALIAS_PREFIXn.
                    output.putString( "ALIAS "+a );
                    
                    String alias_prefix = mediumInfo.getProperty("ALIAS_PREFIX"+a);
                    
                    output.putString( alias_prefix );
                  }
              }

	  tapeInfo = Tape.getInfo(tapename+tapeunit);
        }
        output.markEndRec();
      }
    }

    protected void writeLog(NdmpDebug ndmpDebug)
    {
      ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    }
  }

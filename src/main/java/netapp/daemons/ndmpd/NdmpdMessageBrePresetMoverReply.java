/*
 * Handles a preset-mover request. It reads a 64-bit byte offset and a record number and checks
 * them against the mover's record size and state. If both checks pass, it positions the movelet
 * output stream at that offset and marks the mover as preset. It always replies with just an error
 * code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;

class NdmpdMessageBrePresetMoverReply extends NdmpdMessage
{
   
   private int errcode;
   private NdmpdData ndmpdData;
   private NdmpdMover ndmpdMover;
   private long bytesMoved, rdupBytesMoved, temp;
   private int recordNum;
   private MoveletOutputStream moveletout;
   private OutputStream moveletouttemp;
   
   protected NdmpdMessageBrePresetMoverReply( int newSequence, NdmpdData ndmpdData, NdmpdMover ndmpdMover, NdmpdInput input, NdmpdOutput output ) {
      
      super(newSequence);
      method = 542115075;
      name = "NDMP_BRE_PRESET_MOVER";
      this.ndmpdData = ndmpdData;
      this.ndmpdMover = ndmpdMover;
      this.input = input;
      this.output = output;
   }
   
   protected void readBody() throws IOException {
      // The offset arrives as two 32-bit values joined by NdmpCons.toLong; Java evaluates the two
      // getLong calls left to right, so they are read in wire order.
      bytesMoved = NdmpCons.toLong(input.getLong(), input.getLong());
      recordNum = input.getLong();
   }
   
   protected void execute() throws IOException {
      
      errcode = 0;
      
      // Error 26 when no record size has been set on the mover yet.
      if (!ndmpdMover.getSetRecordSizeFlag()) errcode=26;
      else {
         // Round bytesMoved up to a whole record
         temp = bytesMoved % ndmpdMover.getRecordSize();
         if (temp != 0) rdupBytesMoved = bytesMoved + (ndmpdMover.getRecordSize() - temp);
         else rdupBytesMoved = bytesMoved;      
         if (recordNum != (rdupBytesMoved / ndmpdMover.getRecordSize())) errcode = 9;
         else {
            // A preset is accepted only in mover states 0 and 1; any other state gives error 19.
            if ((ndmpdMover.getState() != 0) && (ndmpdMover.getState() != 1)) 
               errcode = 19;
            else {
               moveletouttemp=ndmpdMover.getMoveletOutputStream();
               // The mover's stream must be a MoveletOutputStream, or this cast throws
               // ClassCastException.
               moveletout=(MoveletOutputStream)moveletouttemp;
               // The stream and the mover both get the unrounded bytesMoved, not rdupBytesMoved.
               moveletout.setPosition(bytesMoved);
               ndmpdMover.setBytesMoved(bytesMoved);
               ndmpdMover.setSetPresetMoverFlag(true);
            }
         }
      }
      
      synchronized( output ) {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.markEndRec();
      }
   }

   protected void writeLog(NdmpDebug ndmpdDebug) 
   {	  
      ndmpdDebug.println(30, "Bytes Moved: " + bytesMoved);
      ndmpdDebug.println(30, "Record Number: " + recordNum);
      ndmpdDebug.println( 30, "Error code: " + BreExtCons.ErrStrings(errcode) );
   }
}

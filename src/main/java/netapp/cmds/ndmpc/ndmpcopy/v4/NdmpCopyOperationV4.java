/*
 * Sets up the data connection for a copy by asking the destination filer (index 1) to listen, then
 * telling the source filer (index 0) to connect to the address that listen returned. Each request
 * is built from parallel arrays of parameter types and argument values through that filer's
 * message factory, then sent with the inherited sendMessage. Each failed step calls abort.
 */
package netapp.cmds.ndmpc.ndmpcopy.v4;

import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.messages.data.v4.NdmpMessageDataListenRReplyV4;
import netapp.cmds.ndmpc.messages.data.v4.NdmpTcpAddress;
import netapp.cmds.ndmpc.ndmpcopy.NdmpCopyData;
import netapp.cmds.ndmpc.ndmpcopy.NdmpCopyOperation;
import netapp.cmds.ndmpc.util.NdmpFatalException;

public class NdmpCopyOperationV4 extends NdmpCopyOperation
{
    public NdmpCopyOperationV4(NdmpCopyData copyData)
    {
        super(copyData);
    }
    
    public void setupCopyConnection() throws NdmpFatalException
    {
        // The type and value arrays are matched by position; the DataListen request takes a single
        // int argument, passed here as 1.
        Class inObjClassArray[] = {int.class};
        
        NdmpMessage requestMsg;
        NdmpMessage replyMsg;
        NdmpMessageDataListenRReplyV4 listenReply = null;
  	    Object inObjArray[] = { new Integer(1) };
  	    
        //1033 is the DataListen request, sent to the destination filer (1)
        requestMsg = copyData.filerData[1].msgFactory.createRequestMessage(
              1033, 
              inObjClassArray, inObjArray);
        if(requestMsg == null)
        {
            copyData.debugLog.println(20,
             "Request message creation failed for DataListen");
            abort("Connection setup for transfer failed");
        }
        
        // The listen has to finish before the connect, because the connect arguments come from
        // this reply.
        replyMsg = sendMessage(1,
                    requestMsg, 1033);
        if(replyMsg == null)
        {
            abort("Connection setup for transfer failed");
        }
        
        try
        {
            // The cast checks that the reply carries listen data; any other reply type goes to
            // abort.
            listenReply = (NdmpMessageDataListenRReplyV4)
                                        replyMsg.getMsgData();
        }
        catch (ClassCastException e)
        {
            abort(e,"Connection setup for transfer failed");
        }
        
        // The arrays are rebuilt for the two-argument DataConnect request, with types and values
        // in the same order.
        inObjClassArray = new Class[2];
        inObjClassArray[0] = int.class; //connType
        inObjClassArray[1] = NdmpTcpAddress[].class; //connect_addr 
        inObjArray = new Object[2];
        // The connection type and address list from the listen reply are passed on unchanged.
        inObjArray[0] = new Integer(listenReply.dataConnectionType);
        inObjArray[1] = listenReply.connect_addr;


        //1034 is the DataConnect request, sent to the source filer (0)
        requestMsg = copyData.filerData[0].msgFactory.createRequestMessage(
            		                    1034,
            		                    inObjClassArray, inObjArray);
         if(requestMsg == null)
         {
             copyData.debugLog.println(20,
                "Request message creation failed for DataConnect");
             abort("Connection setup for transfer failed");
         }
        
        replyMsg = sendMessage (0, 
                requestMsg, 1034);
        if(replyMsg == null)
        {
            abort("Connection setup for transfer failed");
        }
        return;
    }

}

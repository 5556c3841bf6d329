/*
 * Handles the test-echo extension. processMessage accepts only request messages: it answers method
 * 0x7ff00000 with an echo reply and any other method with an invalid-header reply. Reply messages
 * and every other message type make it throw NdmpInternalException. The echo reply comes from an
 * overridable factory, so a subclass can change the reply without touching the dispatch.
 */
package netapp.daemons.ndmpd;

class Class7ff0V1
    extends ExtClass
{
    public Class7ff0V1(NdmpdData iData,
			                 NdmpdMover iMover,
					       NdmpdInput iInput,
					       NdmpdOutput iOutput,
					       int sessionid)
    {
	super(iData, iMover, iInput, iOutput, sessionid);
    }

    public NdmpdMessage processMessage(NdmpdMessage inputmsg)
    throws NdmpInternalException
    {
	NdmpdMessage outputmsg = null;

	switch ( inputmsg . getMsgtype())
	{
            case 0: /* request */
            {
		switch (inputmsg.getMethod()) {
                    case 0x7ff00000: /* test echo */
                        outputmsg = newNMTestEchoReply(inputmsg.getSequence());
                        break;

                    // An unknown method inside a request is answered rather than thrown, and the
                    // reply is given the rejected method number.
                    default:
                        outputmsg=newNMInvalidHeaderMessageReply(inputmsg.getSequence(),
                                                     inputmsg.getMethod());

                } /* switch (inputmsg.getMethod()) */

                break;
            } /* case 0: request */

            // A reply arriving here counts as a protocol error, and nothing is returned.
            case 1: /* reply */
            {
                throw new NdmpInternalException("Unexpected reply message " +
                                              "received for method 0x" +
                                          Integer.toHexString(inputmsg.getMethod()));
            }

            default:
                throw new NdmpInternalException("Received neither request nor" +
                                              " reply message for method 0x" +
                                          Integer.toHexString(inputmsg.getMethod()));
        } /* switch (inputmsg.getMsgtype()) */

        // Only the request case reaches this point, so outputmsg holds whichever reply that case
        // built.
        return outputmsg;
    } /* public NdmpdMessage processMessage(NdmpdMessage inputmsg) */

    protected NdmpdMessage newNMTestEchoReply(int sequence)
    {
            return new NdmpdMessageTestEchoReply(sequence,
                                                 this.input,
                                                 this.output);
    }
}

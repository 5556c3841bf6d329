/*
 * Keeps the Class7ff0V1 dispatch unchanged and overrides only the echo factory, so requests for
 * method 0x7ff00000 get a NdmpdMessageTestEchoV2Reply.
 */
package netapp.daemons.ndmpd;

class Class7ff0V2
    extends Class7ff0V1
{

    public Class7ff0V2(NdmpdData iData,
			                 NdmpdMover iMover,
					       NdmpdInput iInput,
					       NdmpdOutput iOutput,
					       int sessionid)
    {
	super(iData, iMover, iInput, iOutput, sessionid);
    }

    protected NdmpdMessage newNMTestEchoReply(int sequence)
    {
            return new NdmpdMessageTestEchoV2Reply(sequence,
                                                   this.input,
                                                   this.output);
    }
}

/*
 * Base for the extension handlers: it stores the data, mover, streams and session id that
 * subclasses use when building replies. Each subclass must turn an incoming message into a reply
 * through processMessage. ExtClassFactory calls setData and setMover to swap references on cached
 * handlers, and cleanup is an empty hook that subclasses extend.
 */
package netapp.daemons.ndmpd;

abstract class ExtClass
{
    protected NdmpdData ndmpdData;
    protected NdmpdMover ndmpdMover;
    protected NdmpdInput input;
    protected NdmpdOutput output;
    protected int sessionid;

    public ExtClass(NdmpdData iData,
		                NdmpdMover iMover,
                    NdmpdInput iInput,
                    NdmpdOutput iOutput,
                    int sessionid)
    {
	this.ndmpdData = iData;
	this.ndmpdMover = iMover;
        this.input = iInput;
        this.output = iOutput;
        this.sessionid = sessionid;
    }

    protected NdmpdMessage newNMInvalidHeaderMessageReply(int sequence,
                                                          int method)
    {
        // Only the output stream is passed; this reply is given no input.
        return new NdmpdMessageInvalidHeaderMessageReply(sequence,
                                                         method,
                                                         this.output);
    }
    protected void cleanup ()
    {
    }

    protected void setData(NdmpdData iData)
    {
	this.ndmpdData = iData;
    }

    protected void setMover(NdmpdMover iMover)
    {
	this.ndmpdMover = iMover;
    }

    abstract public NdmpdMessage processMessage(NdmpdMessage message)
    throws NdmpInternalException;
}

package netapp.servlets.admin;

/**
 * Ends an idle tunnel. run subtracts 15000 ms per sleep from a 45000 ms budget, so with no reset
 * it sends Control-D after three sleeps, 45 s. reset restores the full budget, and an interrupt
 * skips straight to Control-D.
 */
class TunnelSessionTimeout extends Thread
{
    static final int TIME_TO_SLEEP_MS = 15000;
    static final int TIME_TO_EXPIRE_MS = 45000;
    static final int CONTROL_D = 0x04;
    TunnelSession _ts;
    int _timeToExpireMS;

    TunnelSessionTimeout(TunnelSession ts)
    {
	_ts = ts;
	reset();
    }

    void
    reset()
    {
	_timeToExpireMS = TIME_TO_EXPIRE_MS;
    }

    public void run()
    {
	try
	{
	    while (_timeToExpireMS > 0)
	    {
		_timeToExpireMS -= TIME_TO_SLEEP_MS;
		try { sleep(TIME_TO_SLEEP_MS); } catch (Exception e) { break; }
	    }
	    try
	    {
                byte b[] = new byte[1];
                b[0] = (byte) CONTROL_D;
                _ts._telnetSession.sendStdin(b);
	    } catch (Throwable e)
	    {
	    }
	} catch (Exception e)
	{
	}
    }
}

package netapp.util;

/**
 * Really high resolution timer.  Allows the user 
 * to get the current time in nanoseconds and get the elapsed time
 * to the nanosecond (depending on clock resolution).
 */
public class HiResTimer
{
    private long start_time;


    /**
     * Initializes the timer
     */
    public HiResTimer()
    {
        // Elapsed time is first measured from construction.
        start_time = getCurrentNanoSeconds0();
    }

    /**
     * Native method for getting the current time in nanoseconds.
     */
    private static native long getCurrentNanoSeconds0();

    private static native long currentTimeMicros0();

    /**
     * Returns the number of nanoseconds since the last call
     * (or the object instantiation if there have been no calls).
     */
    public long getElapsedNanoSeconds()    
    {
        // Restarting from the current reading makes each call return the interval since the
        // previous call. Resolution depends on the native clock.
        long start = start_time;
        long end = getCurrentNanoSeconds0();
        start_time = end;
        return end-start;
    }

    public static long currentTimeMicros()
    {
        return currentTimeMicros0();
    }


}

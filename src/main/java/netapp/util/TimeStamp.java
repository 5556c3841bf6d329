/*
 * Measures elapsed wall-clock milliseconds since construction or reset(), and since the last lap.
 * toString reports both and then starts a new lap.
 */
package netapp.util;

/**
 * Class for timing work. 
 */
public class TimeStamp {
    long _start, _lap;

    public TimeStamp(){
        reset();
    }

    /** Reset timer */
    public void reset(){
        _start = System.currentTimeMillis();
        _lap   = _start;
    }

    public void lap(){
        _lap = System.currentTimeMillis();
    }

    public long lapTime(){
        return System.currentTimeMillis() - _lap;
    }

    public long totalTime(){
        return System.currentTimeMillis() - _start;
    }
    
    String format( long t ){
        // For example, 5007 ms splits into 5 s and 7 ms, which is padded to "5.007s".
        long tmsec      = t % 1000;
        long tsec       = t / 1000;
        String msecstr = Long.toString(tmsec);

        if( tmsec < 10 )
            msecstr = "00"+msecstr;
        else if( tmsec < 100 )
            msecstr = "0"+msecstr;
            
        return Long.toString(tsec)+"."+msecstr+"s";
    }
    

    /** Return lap time and total time as string */
    public String toString(){
        String ret = format(lapTime()) +
            " ("+format(totalTime())+")";
        // This call has a side effect: reading the string restarts the lap, so each call reports
        // the time since the previous call.
        lap();

        return ret;
    }
}

package netapp.fv.volumes.snapshots;

import java.util.StringTokenizer;

/**
  * Class used to represent a snapshot schedule.
  * This is a dumb container class, with some formatting methods.
  */
public class SnapShotSchedule {
    /**
     * Counts are the number of snapshots of each kind to keep. _hourlySchedule is indexed by hour
     * of day, 0 to 23, and true means a snapshot is taken in that hour.
     */
    int     _hourlyCount=0,_dailyCount=0,_weeklyCount=0;
    boolean _hourlySchedule[] = new boolean[24];

    /* Defaults */

    static final int     DEFAULT_HOURLY_COUNT=0;
    static final int     DEFAULT_DAILY_COUNT=0;
    static final int     DEFAULT_WEEKLY_COUNT=0;
    static final String  DEFAULT_HOURLY_SCHEDULE="8,12,16,20";

    /**
      * Constructor.  Defines the snapshot schedule with defaults.
      */
    public SnapShotSchedule() {
        _hourlyCount = DEFAULT_HOURLY_COUNT;
        _dailyCount = DEFAULT_DAILY_COUNT;
        _weeklyCount = DEFAULT_WEEKLY_COUNT;
        setDefaultHourlySchedule();
    }

    /**
      * Sanity checks a snapshot's count value.  The number
      * of snapshots cannot be negative and cannot be greater
      * than the Maximum number of snapshots allowed on a volume.
      * <br>
      * Takes a snapshot kind and a value as parameters, and
      * throws a NumberFormatExcpetion that describes the kind
      * of snapshot that was mis-specified.
      *
      * @param   kind   e.g. "Hourly", "Nightly", "Weekly"
      * @param   value   value to check
      * @return  value as an int
      * @throws  NumberFormatException
      */
    int checkCount(String kind, String value) throws NumberFormatException {
        // The range is 0 to maxSnaps, inclusive at both ends.
        int maxSnaps = SnapShot.getMaxSnapShots();
        try {
            int value_i = Integer.parseInt(value);

            if ( value_i < 0 ) {
                throw new NumberFormatException();
            } else if ( value_i > maxSnaps ) {
                throw new NumberFormatException();
            }

            return value_i;
        } catch ( NumberFormatException e ) {
            throw new NumberFormatException(kind+": must be a number between 0 and "+maxSnaps);
        }
    }

    /**
      * sets the default hourly schedule (8am through 8pm)
      */
    public void setDefaultHourlySchedule() {
        setHourlySchedule(DEFAULT_HOURLY_SCHEDULE);
    }

    /**
      * Sets the number of hourly snapshots to keep
      *
      * @param count
      */
    public void setHourlyCount(int count) {
        // Unlike the String overload, this stores the count without a range check.
        _hourlyCount = count;
    }

    /**
      * Sets the number of hourly snapshots to keep
      * Verifies the string value is a number
      *
      * @param count
      * @throws NumberFormatException
      */
    public void setHourlyCount(String count) throws NumberFormatException {
        setHourlyCount(checkCount("Hourly",count));
    }

    /**
      * Returns the number of hourly snapshots to keep
      * @return number of hourly snapshots
      */
    public int getHourlyCount() {
        return _hourlyCount;
    }

    /**
      * Sets the number of daily snapshots to keep
      *
      * @param count
      */
    public void setDailyCount(int count) {
        _dailyCount = count;
    }

    /**
      * Sets the number of daily snapshots to keep.
      * Verifies the string value is a number first.
      *
      * @param count
      * @throws NumberFormatException
      */
    public void setDailyCount(String count) throws NumberFormatException {
        setDailyCount(checkCount("Nightly",count));
    }

    /**
      * returns the number of daily snapshots to keep.
      * @return number of daily snapshot kept
      */
    public int getDailyCount() {
        return _dailyCount;
    }

    /**
      * Sets the number of weekly snapshots to keep.
      *
      * @param count
      */
    public void setWeeklyCount(int count) {
        _weeklyCount = count;
    }

    /**
      * Sets the number of weekly snapshots to keep.
      * Verifies the string value is a number first.
      *
      * @param count
      * @throws NumberFormatException
      */
    public void setWeeklyCount(String count) throws NumberFormatException {
        setWeeklyCount(checkCount("Weekly", count));
    }

    /**
      * Returns the number of weekly snapshots to keep.
      * @return number of weekly snapshot kept
      */
    public int getWeeklyCount() {
        return _weeklyCount;
    }

    /**
      * Updates the hourly schedule, setting every time value to
      * the parameter.
      *
      * @param set new value for all hours - true for on, false for off
      */
    private void setHourlySchedule(boolean set) {
        for (int i=0; i<24; i++) {
            _hourlySchedule[i] = set;
        }
    }

    /**
      * Clears the hourly snapshot schedule entirely.
      */
    public void clearHourlySchedule() {
        setHourlySchedule(false);
    }

    /**
      * Sets all hours of the hourly snapshot schedule.
      */
    public void fillHourlySchedule() {
        setHourlySchedule(true);
    }

    /**
      * Returns true if any hour of the day is set for the
      * hourly snapshot schedule.
      *
      * @return true if any hour is set, false if no hours are set.
      */
    public boolean hasHourlySetting() {
        for (int i=0; i<24; i++) {
            if ( _hourlySchedule[i] ) { return true; }
        }
        return false;
    }

    /**
      * Returns true if every hour of the day is set for the
      * hourly snapshot schedule.
      *
      * @return true if all hours are set, false if some hours are set.
      */
    public boolean hasAllHourlySettings() {
        for (int i=0; i<24; i++) {
            if ( !_hourlySchedule[i] ) { return false; }
        }
        return true;
    }

    /**
      * Sets the hourly schedule, given a string of comma separated hours.
      * Before the update is made, the hourly schedule is cleared.
      *
      * @param newSched A string of times, e.g. "1,11,21"
      */
    public void setHourlySchedule(String newSched) {
        // The array is cleared before parsing. If a token fails part way through, the hours parsed
        // before it stay set and the rest stay clear.
        clearHourlySchedule();

        // A null argument fails here on trim(). An empty or blank string yields no tokens and
        // leaves every hour cleared.
        String hours = newSched.trim();
        // Hours schedule comes in as a comma separated list.
        // Create a string tokenizer out of that.
        StringTokenizer hourList = new StringTokenizer(hours, ",");
        while (hourList.hasMoreElements()) {
            // Only the whole string is trimmed, not each token, so "8, 12" fails on " 12" while
            // "8,12" parses. Empty tokens such as "8,,12" are skipped. Each hour must be 0 to 23,
            // or the array index below throws.
            int hour = Integer.parseInt((String) hourList.nextElement());
            _hourlySchedule[hour] = true;
        }
    }

    /**
      * Returns the full schedule as an array of boolean values.
      * Each element represents an hour, indexed between 0 and 23.
      * A value of true indicates the hour is set for the schedule,
      * false - it is not.
      *
      * @return array of boolean values representing the schedule
      */
    public boolean[] getHourlySchedule() {
        // This returns the live array, not a copy, so changes by the caller alter this schedule.
        // The AM and PM getters below return fresh copies.
        return _hourlySchedule;
    }

    /**
      * Returns the hourly schedule for hours between midnight
      * and noon (AM hours).  An 'hourly' time range
      * exists of twelve entries, each representing an hour.
      * Index 0 is midnight, index 11 is 11 AM.
      *
      * @return hourly schedule for AM hours.
      */
    public boolean[] getHourlyAMSchedule() {
        boolean range[] = new boolean[12];
        for (int i=0; i<12; i++) {
            range[i] = _hourlySchedule[i];
        }
        return range;
    }

    /**
      * Returns the hourly schedule for hours between noon and
      * midnight (PM hours).  An 'hourly' time range
      * exists of twelve entries, each representing an hour.
      * Index 0 is noon, index 11 is 11 PM.
      *
      * @return hourly schedule for PM hours.
      */
    public boolean[] getHourlyPMSchedule() {
        boolean range[] = new boolean[12];
        for (int i=0; i<12; i++) {
            range[i] = _hourlySchedule[i+12];
        }
        return range;
    }

    /**
      * Returns the selected hours of the day in the form
      * <tt>@x,y,z,...</tt>, or an empty string if no hour is set.
      *
      * @return schedule as a string. e.g. "@x,y,z,..."
      */
    public String getHoursString() {
        StringBuffer sb = new StringBuffer();

        // Example: hours 8 and 12 set gives "@8,12". No hours set gives "", so the '@' appears
        // only when at least one hour follows.
        for(int i=0; i<24; i++) {
            if ( _hourlySchedule[i] ) {
                if ( sb.length() == 0 ) {
                    // if this is the first item of the buffer,
                    // append the '@'
                    sb.append("@");
                } else {
                    // otherwise, this is not the first item,
                    // so append a comma
                    sb.append(",");
                }
                // append the hour value - 0-23
                sb.append(Integer.toString(i));
            }
        }

        return sb.toString();
    }

    /**
      * Returns the full schedule string, including weekly, nightly,
      * and hourly values and hours for the hourly values.
      *
      * @return schedule as a string - weekly nightly hourly @hour,hour,...
      */
    public String toString() {
        // Example: weekly 1, daily 6, hourly 2, hours 7 and 14 gives "1 6 2@7,14", with no space
        // before '@'. With no hours set it is just "1 6 2".
        StringBuffer sb = new StringBuffer();

        // weekly, daily, hourly... e.g. 1 6 2
        sb.append(Integer.toString(_weeklyCount));
        sb.append(" ");
        sb.append(Integer.toString(_dailyCount));
        sb.append(" ");
        sb.append(Integer.toString(_hourlyCount));

        // the hourly string, e.g. @7,14
        sb.append(getHoursString());

        return sb.toString();
    }
}

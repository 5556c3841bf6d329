/*
 * Sets the running JVM's default time zone from args[0].
 */
package netapp.util;

import java.util.TimeZone;

public class SetTimeZone {

    public static void main(String[] args) throws Exception
    {
		TimeZone.setDefault( TimeZone.getTimeZone( args[0] ) );
    }
}

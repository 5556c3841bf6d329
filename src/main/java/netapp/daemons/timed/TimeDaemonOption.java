/*
 * Holds one name/value option, and print writes both on one line, using the word null for an unset
 * field.
 */
package netapp.daemons.timed;

import java.io.PrintStream;

public class TimeDaemonOption {
	public String name;
	public String value;

        public void print(PrintStream out)
	{
	    out.print("name ");
            if (name != null)
                out.print(name);
            else
                out.print("null");

	    out.print(", value ");
            if (value != null)
                out.println(value);
            else
                out.println("null");
	}


}

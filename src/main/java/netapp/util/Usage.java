/*
 * Counts usage events in a registry, keeping one counter per key built from a category prefix plus
 * a name. Each record method builds its key and passes it to incrementUsage, which reads the
 * stored count, adds one, writes it back and commits. main records an API call when given three
 * arguments, or an MML query when given one.
 */
package netapp.util;

import java.io.IOException;

public class Usage
{

	public static final String SERVLET_PREFIX = "state.usage.servlet.";
	public static final String APPLET_PREFIX = "state.usage.applet.";
	public static final String API_PREFIX = "state.usage.api.";
	public static final String MML_PREFIX = "state.usage.mml.";

	private Usage()
	{
	}

	public static void recordServlet(String servletName)
	{
		incrementUsage(SERVLET_PREFIX + servletName);
	}

	public static void recordApplet(String appletName)
	{
		incrementUsage(APPLET_PREFIX + appletName);
	}

	public static void recordApi(String group, String className, String methodName)
	{
		incrementUsage(API_PREFIX + group + "." + className + "." + methodName);
	}

	public static void recordMML(String queryType)
	{
		incrementUsage(MML_PREFIX + queryType);
	}

	private static void incrementUsage(String s)
	{
		String v;
		try
		{
			v = Registry.get(s);
		}
		catch (IOException ioe)
		{
			v = null;
		}

		// A missing, unreadable or non-numeric stored value counts as zero, so the first record
		// stores "1".
		int i;
		if (v == null)
		{
			i = 0;
		}
		else
		{
			try
			{
				i = Integer.parseInt(v);
			}
			catch (Exception ex)
			{
				i = 0;
			}
		}

		i += 1;

		// An IOException from set or commit is swallowed, so that increment is silently lost.
		try
		{
			Registry.set(s, Integer.toString(i));
			Registry.commit();
		}
		catch (IOException ioe)
		{
			// ignore
		}
	}

	public static void main(String[] args)
	{
		if (args.length == 3)
		{
			recordApi(args[0], args[1], args[2]);
		}
		else if (args.length == 1)
		{
			recordMML(args[0]);
		}
		else
		{
			System.out.println("Bad usage");
		}
	}

}

package netapp.util;

public class UnitB extends Unit
{
	private static final String UNIT_B = "B";

	public UnitB(double value)
	{
		super(value, UNIT_B);
	}

	public UnitB(long value)
	{
		super(value, UNIT_B);
	}

	public UnitB(String valueString)
	{
		_units = UNIT_B;

                /**
                 * lastLetter is the index of the last letter in the
                 * string. If it is positive, the text before it is
                 * parsed as the number and the rest as the magnitude;
                 * otherwise the whole string is parsed as the number.
                 */
                int lastLetter = 0;
                String suffixString ="";

                // Only the last letter anywhere in the string counts, so the suffix must be a
                // single letter. Eg: 1.5G splits into 1.5 and G and reduces to 1.5 at MAG_G, while
                // 1e3 splits at e and is read as E.
                for (int ii = 0; ii < valueString.length(); ii++) {
                  if (Character.isLetter(valueString.charAt(ii))) {
                    lastLetter = ii;
                  }
                }

		// A letter at index 0 leaves the whole string to parseDouble, which fails and keeps 0.
		if (lastLetter > 0)
		{
                     parseDouble(valueString.substring(0, lastLetter));
                     parseMagnitude(valueString.substring(lastLetter));
		} else {
		    parseDouble(valueString);
		}

	}

	public UnitB(String valueString, String magnitude)
	{
		super(valueString, UNIT_B, magnitude);
	}

	public static String format(String valueString, int mag)
	{
		return Unit.format(valueString, mag, UNIT_B, true);
	}

	public static String format(String valueString, String mag)
	{
		// indexOf is case sensitive, and an empty mag gives MAG_0.
		return Unit.format(valueString, MAG_CHAR.indexOf(mag), UNIT_B, true);
	}

	public static String format(String valueString)
	{
		Unit temp;

		try
		{
			temp = new UnitB(valueString);
		}
		catch (NullPointerException n)
		{
			// A null valueString throws at length() in the constructor.
			return DEFAULT_RETURN;
		}
		catch (NumberFormatException ne)
		{
			return DEFAULT_RETURN;
		}

		return temp.toString();
	}

	public static String format(double value)
	{
		return new UnitB(value).toString();
	}
}

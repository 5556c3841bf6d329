package netapp.util;

import java.text.DecimalFormat;

/**
 * Holds a value and a magnitude index into MAG_CHAR. The quantity is the value times the base
 * (1024 or 1000) to the power of the magnitude.
 */
public class Unit
{
	// Default return string
	final static String DEFAULT_RETURN = "???";

	// numerical magnitudes
	public final static int MAG_0 = 0;
	public final static int MAG_K = 1;
	public final static int MAG_M = 2;
	public final static int MAG_G = 3;
	public final static int MAG_T = 4;
	public final static int MAG_P = 5;
	public final static int MAG_E = 6;
	public final static int MAG_Z = 7;
	public final static int MAG_Y = 8;
	public final static int MAG_MAX = MAG_Y;
	// magnitude characters
	public final static String MAG_CHAR = " KMGTPEZY";

	// Defaults
	final static String DEFAULT_FORMAT = "###.##";
	final static boolean DEFAULT_USE_1024 = true;
	final static int DEFAULT_MAG = MAG_0;

	// Actual 1K
	final static int K_1024 = 1024;
	final static int K_1000 = 1000;

	// variables
	double _value = 0; // The value is multiplied by K^mag
	/**
	 * Index into MAG_CHAR, expected between MAG_0 and MAG_MAX.
	 */
	int _magnitude = DEFAULT_MAG;
	String _units = null; // i.e. B (for bytes)
	boolean _use1024 = DEFAULT_USE_1024;
	boolean _showFraction = true;
	boolean _forHTML = true;
	boolean _useSeparator = true;

	/**
	 * Each instance owns its formatter because reduce() changes its precision. toStringBaseValue()
	 * uses whatever precision the last reduce() left, or two fraction digits before any reduce().
	 */
	DecimalFormat _format = new DecimalFormat(DEFAULT_FORMAT);

	/**
	 * Constructor with no arguments.
	 *
	 * Sets some default values, but others must be set by some other means such
	 * as: <code>setValue()</code>, <code>setMagnitude()</code>, and
	 * <code>setUnits()</code>
	 */
	public Unit()
	{
	}

	/**
	 * Constructor with defined value and units.
	 *
	 * @param value double
	 * @param units String
	 */
	public Unit(double value, String units)
	{
		this();
		_value = value;
		_units = units;

	}
	/**
	 * Constructor with defined value and units.
	 *
	 * @param value long
	 * @param units String
	 */
	public Unit(long value, String units)
	{
		// The cast picks the (double, String) overload; without it this call would target itself.
		this((double)value,units);

	}

	/**
	 * Constructor taking a string.
	 * The string must be a plain number; if it cannot be parsed the value
	 * stays 0.
	 *
	 * @param text String the string containing a numerical value.
	 * @param units String the units for the string
	 */
	public Unit(String text, String units){
		this();
		_units = units;
		// An unparsable string leaves the value at 0; a null one throws NullPointerException from
		// Double.parseDouble.
		parseDouble(text);

	}

	protected void parseDouble(String text){
		// convert text to double
		try
		{
			_value = Double.parseDouble(text);
		} catch (NumberFormatException e)
		{
			// If that fails - leave the value unchanged.
		}

	}

	protected void parseMagnitude(String mag){
		// Determine the magnitude of the value (ie: K, M, G, T, etc.)
		double mult = 1;
		if (Utilities.isNullOrBlank(mag))
			mult = 1;
		else
		{
			// Compute the number of times to do the conversion
			int kCount = MAG_CHAR.indexOf(mag.toUpperCase());
			// 1K = 1024 bytes
			mult = Math.rint(Math.pow(K_1024, kCount));
		}
		// The value is brought to base units and then reduced. In the constructors _magnitude is
		// still 0, so the magnitude comes only from the value. Eg: 1.5 with M becomes 1572864,
		// then reduces to 1.5 at MAG_M.
		_value *= mult;
		// reduce the value and the units based on the magnitude
		reduce();
	}

	/**
	 * Constructor taking a string and explicit magnitude.
	 * Same as the two parameter version, but the value is then scaled
	 * by the given magnitude character (base 1024) and reduced.
	 *
	 * @param text String the string containing a numerical value.
	 * @param units String the units for the string
	 * @param magnitude String the magnitude as a string "KMGTPEZY "
	 */
	public Unit(String text, String units, String magnitude)
	{
		this(text, units);
		// The text is parsed before scaling, so a failed parse scales 0.
		parseMagnitude(magnitude);
	}

	/**
	 * Constructor that takes double with no units
	 *
	 * @param value double
	 */
	public Unit(double value)
	{
		this(value, null);
	}
	/**
	 * Constructor that takes long with no units
	 *
	 * @param value long
	 */
	public Unit(long value)
	{
		this((double)value, (String)null);
	}

	/**
	 * Manually set the value - at the base magnitude.
	 *
	 * @param value double
	 */
	public void setValue(double value)
	{
		// The magnitude is not reset, so the new value is read at the current magnitude.
		_value = value;
	}
	public void setValue(String text){
		// convert text to double
		try
		{
			// Null text throws NullPointerException, which is not caught here.
			setValue(Double.parseDouble(text));

		} catch (NumberFormatException e)
		{
			// If that fails - leave the value unchanged.
		}

	}

	/**
	 * Get the magnitude unadjusted value.
	 * To get the value as scaled by the magnitude use getValue()
	 *
	 * @return double value
	 */
	public double getBaseValue()
	{
		return _value;
	}

	/**
	 * Get the value adjusted by the magnitude.
	 *
	 * @return double value
	 */
	public double getValue()
	{
		// The base is the one chosen now. After setUse1024(false), a value scaled by
		// parseMagnitude in base 1024 comes back with a different size.
		int base = (_use1024) ? K_1024 : K_1000;
		double value = Math.pow(base, _magnitude);
		return _value * value;
	}

	/**
	 * Set the units - used when printing.
	 *
	 * @param units String
	 */
	public void setUnits(String units)
	{
		_units = units;
	}

	/**
	 * Get the units set for this object.
	 *
	 * @return String
	 */
	public String getUnits()
	{
		return (_units == null) ? "" : _units;
	}

	/**
	 * Set the magnitude.
	 * Determines which preceding magnitude character is used: "KMGTPEZY".
	 *
	 * @param mag int One of MAG_K, MAG_M, MAG_T,...
	 */
	public void setMagnitude(int mag)
	{
		_magnitude = mag;
	}

	/**
	 * Get the scaled magnitude as a string.
	 * The units (Eg: B) are NOT printed.
	 *
	 * @return String: One of "", "K", "M", "G", "T",...
	 */
	public String getMagnitude()
	{
		// Magnitudes above MAG_MAX print as ??. With base 1000 the letter is lower case, eg kB.
		if (_magnitude > MAG_MAX)
			return "??";
		if (_magnitude == MAG_0)
			return "";
		String ret = MAG_CHAR.substring(_magnitude, _magnitude + 1);
		if (_use1024 == false)
			ret = ret.toLowerCase();
		return ret;

	}

	/**
	 * Get the magnitude as an int.
	 *
	 * @return int: One of MAG_K, MAG_M, ...
	 */
	public int getMagnitudeValue()
	{
		return _magnitude;
	}

	/**
	 * Divides the value by the base while it is at least the base,
	 * raising the magnitude each time, then sets the display precision.
	 * Eg: 1024Kb becomes 1Mb (where Kb == 1024b)
	 */
	void reduce()
	{
		// Given the scale - determine the best magnitude for display.
		int base = (_use1024) ? K_1024 : K_1000;
		// Negative values reduce by their absolute size. The magnitude only goes up here, so a
		// value below 1 is never moved to a smaller unit, and calling this again on an already
		// reduced value changes nothing.
		while (Math.abs(_value) >= base)
		{
			_value = _value / base;
			_magnitude++;
		}

		// the larger the value, the fewer fraction digits are shown
		if (Math.abs(_value) >= 100)
		{
			// After the loop the value is below the base, so at most four integer digits are
			// needed (up to 1023). DecimalFormat drops high-order digits beyond the maximum, so
			// each tier's integer limit must cover its whole range. Eg: 12.345 prints as 12.3 and
			// 1.2345 as 1.23.
			_format.setMaximumIntegerDigits(4);
			_format.setMaximumFractionDigits(0);
		}
		else if (Math.abs(_value) >= 10)
		{
			_format.setMaximumIntegerDigits(2);
			_format.setMaximumFractionDigits(1);
		}
		else if (Math.abs(_value) >= 1)
		{
			_format.setMaximumIntegerDigits(1);
			_format.setMaximumFractionDigits(2);
		}
		else
		{
			_format.setMaximumIntegerDigits(0);
			_format.setMaximumFractionDigits(3);
		}

		// if no fraction wanted - then set the max to 0
		if (_showFraction == false)
			_format.setMaximumFractionDigits(0);

	}

	/**
	 * Sets whether the units are measured by BASE 1024 or 1000.
	 * With BASE 1000 the magnitude character is printed in lower case.
	 * @param use1024 boolean True if the units are using BASE 1024 instead of 1000.
	 */
	public void setUse1024(boolean use1024)
	{
		_use1024 = use1024;
	}

	/**
	 * Flag to tell if the separator between the value and magnitude should be HTML or not.
	 * @param forHTML boolean
	 */
	public void setForHTML(boolean forHTML)
	{
		_forHTML = forHTML;
	}

	/**
	 * Flag to tell if the value and magnitude should have a space (or nbsp) between them
	 * @param useSeparator boolean
	 */
	public void setUseSeparator(boolean useSeparator)
	{
		_useSeparator = useSeparator;
	}

         /**
          * @param showFraction the showFraction to set
          */
         public void setShowFraction(boolean showFraction) {
                 this._showFraction = showFraction;
         }


	public static String format(String text, int mag, String units, boolean use1024)
	{
		double value = 0;
		try
		{
			// Null text throws NullPointerException and bad text throws NumberFormatException;
			// both return ???.
			value = Double.parseDouble(text);
		}
		catch (NullPointerException n)
		{
			return DEFAULT_RETURN;
		}
		catch (NumberFormatException ne)
		{
			return DEFAULT_RETURN;
		}
		Unit u = new Unit(value, units);
		u.setUse1024(use1024);
		// Eg: format("1500", MAG_0, "B", false) reduces to 1.5 at MAG_K and returns 1.5&nbsp;kB.
		u.setMagnitude(mag);
		return u.toString();
	}

	public static String format(String text, int mag, String units)
	{
		return format(text, mag, units, true);
	}

	public static String format(String text, String units, boolean use1024)
	{
		return format(text, MAG_0, units, use1024);
	}

	public static String format(String text, String units)
	{
		return format(text, MAG_0, units, true);
	}

	public static String format(String text)
	{
		return format(text, MAG_0, null, true);
	}

	public static String format(String text, boolean use1024)
	{
		return format(text, MAG_0, null, use1024);
	}

        /**
         * @return the current value in the unit's Base Value as string.
         *
         * Use the NumberFormater to present the ValueBase, do not perform any
         * unit transformation of the absolute value.
         */
        public String toStringBaseValue() {

		// Use the NumberFormater to present the ValueBase, do not perform any
		// unit transformation of the absolute value.

	    String outStr;

            outStr = _format.format(_value);
            return outStr;
        }

	/**
	 *
	 * @return String containing the value.
	 *
	 * This performs a unit transformation on the value.
	 * From raw value, to the approx 2 or 3 characters + units.
	 *
	 */
	public String toString()
	{
		String sep = "";
		if (_useSeparator == true)
		{
			if (_forHTML == true)
				sep = "&nbsp;";
			else
				sep = " ";
		}
		else
			sep = "";

		// reset the reduction
		// to validate the _magnitude and _value fields
		reduce();

		double tmp = _value;
		StringBuffer sb = new StringBuffer();
		sb.append(_format.format(_value));
		// don't tack on K and Units if units are empty string
		StringBuffer mUnits = new StringBuffer();
		mUnits.append(getMagnitude());
		mUnits.append(getUnits());
		// No separator is added when both the magnitude and the units are empty.
		if (mUnits.length() != 0)
		{
			sb.append(sep);
			sb.append(mUnits);

		}
		return sb.toString();
	}
}

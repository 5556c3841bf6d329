package netapp.servlets.util.help;

/**
Hashes a key word into a short lowercase file name
*/
public class	Hash
{
	private static int stringHash(String key)
	{
		// Null and empty both give 0, which is "aa" for two characters.
		if ( key == null ) return 0;
		int    i, hash = 0;
		for ( i = 0; i < key.length(); i++ )
			hash += key.charAt(i);
		return hash;
	}

	/**
	 * Sum of char codes modulo 26^nChars, written as letters with the least significant digit
	 * first. E.g. "ab": 97+98=195, 195%676=195, digits 13 and 7 give "nh". Anagrams share a hash.
	 */
	static String	hash(String key, int nChars)
	{
		// 1. get the int key as the sum of the characters
		int	IKey = stringHash(key);

		// 2. get base26 representation
		int[] ARepresentation = new int[nChars];
		int base = 1;
		for (int i = 0; i < nChars; i++)
			base *= 26;

		int M = IKey % base;
		for (int i = 0; i < nChars; i++)
		{
			ARepresentation[i] = M % 26;
			M = (M - ARepresentation[i]) / 26;
		}

		// 3. convert base26 of the index into a string
		StringBuffer		retval = new StringBuffer();
		for (int i = 0; i < nChars; i++)
			retval.append((char)('a' + ARepresentation[i]));

		return retval.toString();
	}

	static String	hash(String key)
	{
		return hash(key, 2);
	}

	public static void	main(String args[])
	{
		// args[0] is the character count; the remaining arguments are keys.
		int nChars = Integer.parseInt(args[0]);
		for (int i = 1; i < args.length; i++)
		{
			System.out.println("key:    " + args[i]);
			System.out.println( "  hash#: " + stringHash(args[i]) );
			System.out.println("  hash:  " + hash(args[i], nChars));
		}
	}
}

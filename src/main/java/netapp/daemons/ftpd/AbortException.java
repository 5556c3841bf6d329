package netapp.daemons.ftpd;

/**
 * Checked exception with an optional message and no state of its own.
 */
class AbortException extends Exception 
{
	/* EXCEPTION OBJECT ONLY. HAS NO METHODS OR VARIABLES */

	AbortException()
	{
		super();
	}

	AbortException(String str)
	{
		super(str);
	}
}

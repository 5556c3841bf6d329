package netapp.daemons.ftpd;

class ConnException extends Exception 
{
	/* EXCEPTION OBJECT ONLY. HAS NO METHODS OR VARIABLES */

	ConnException ()
	{
		super();
	}

	ConnException (String str)
	{
		super(str);
	}
}

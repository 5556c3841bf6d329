package netapp.daemons.ndmpd;

/**
 * TestExtCons is a class that defines the NDMP extensions for tests
 *
 */
public class TestExtCons extends NdmpCons 
{
	// requests
	final static int NDMP_TEST_ECHO = 0x7ff00000;
}

package netapp.util;

import java.io.IOException;

/**
 * A utility to get option parameters.
 */

public class  Options
{

    /**
     * Runs options-get as "root". A "failed" status becomes an IOException carrying the API's
     * reason.
     */
    private static NaElement init( String optionName ) throws IOException
    {
	NaElement request = new NaElement( "filer", "options-get" );
	request.child_add_string( "name", optionName );
	NaElement result = Zapi.api( "root", request );
	
	if( result.attr_get( "status" ).equals( "failed" ) )
	    throw new IOException ( "Error ! cannot invoke the API "
	                           +"Reason: "+ result.results_reason() 
				   ); 
	return result; 
    }

    /**
    * returns the trimmed cluster-constraint of an option name
    * @param  optionName option name
    */

    public static String getOptionConstraints( String optionName )
    throws IOException
    {
	NaElement resultElem = init( optionName );
	// Trimmed here, while getOptionsInfo passes the raw strings through.
	String optionsConstraints = resultElem.child_string( "cluster-constraint"
                                                             ).trim();  
	return optionsConstraints; 
    }


    /** 
    * returns the trimmed option value of an option name
    * @param  optionName option name 
    */

    public static String getOptionValue( String optionName )
    throws IOException
    {
	NaElement resultElem = init( optionName );
	String optionValue = resultElem.child_string( "value" ).trim(); 
	return  optionValue; 
    }


    /**
    * returns an object containing the option parameters
    * of an option name
    * @param  optionName option name
    */

    public  static OptionsParameters getOptionsInfo( String optionName )
    throws IOException
    {
	// One API call serves both fields, and neither is trimmed.
	NaElement resultElem = init( optionName );
	String value = resultElem.child_string( "value" ); 
	String constraints = resultElem.child_string( "cluster-constraint" ); 

	OptionsParameters optionsParm; 
	optionsParm = new OptionsParameters( constraints, value ) ; 
	return  optionsParm; 

    }
    
}

package netapp.util;

/**
 * Holds the current value and cluster constraints of an
 * option object.
 */

public class OptionsParameters
{

    /**
     * Both fields stay null when built with the no-argument constructor, and no setters exist.
     */
    private String  _optionConstraints;
    private String  _optionValue;
     
    /**
    * Constructs an OptionParameters object
    */

    public OptionsParameters(){ }

    public OptionsParameters( String constraints, String value )
    {
	_optionConstraints = constraints;
	_optionValue = value; 
    }

    /**
    * Returns the cluster constraints for an option object.
    */

    public String getOptionConstraint()
    {
	return _optionConstraints;
    }


    /**
    * Returns value of an option object.
    */

    public String getOptionValue()
    {
	return  _optionValue; 
    }
}

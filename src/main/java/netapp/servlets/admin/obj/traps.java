package netapp.servlets.admin.obj;

import java.util.Enumeration;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.RequiredParameterException;
import netapp.util.ApiStatus;
import netapp.util.Pairs;
import netapp.util.Registry;
import netapp.util.SNMPTrap;

/**
 * Trap fields arrive as request parameters whose names start with SNMP_TRAP_PARAMETER_PREFIX and
 * carry "__" for each hyphen. "trapname" and "active" are read separately, outside that set.
 */
public class traps extends ApiObject {

	/**
	 * Prefix that must be applied to the beginning of any trap name used
	 * with this servlet. */
	public static final String SNMP_TRAP_PARAMETER_PREFIX = "SNMPTrapParam";
	
	/** Encoded value of a hyphen used inside parameter names. */
	private static final String SNMP_TRAP_HYPHEN_ENCODING = "__";

	/**
	 * Defines if the string starts with the prefix. */
	private static boolean isValidTrapParameterName(String trapName) {
		// Null and empty names are rejected before startsWith. A name equal to the prefix alone
		// still passes.
		if (trapName == null || trapName.length() == 0) {
			return false;
		}
				
		return trapName.startsWith(SNMP_TRAP_PARAMETER_PREFIX);
	}
	
	/**
	 * Strips off the prefix and decodes the hyphens. */
	private static String getValidParameterName(String paramName) {
		if (paramName == null || paramName.length() == 0) {
			// Can't have a blank parameter name
			return null;
		}
				
		if (!isValidTrapParameterName(paramName)) {
			// Accidentally was picked up but it's not a valid
			// Trap Parameter Name
			return null;
		}
		
		// Example: "SNMPTrapParamtrap__host__name" leaves "trap__host__name", which the loop turns
		// into "trap-host-name".
		String trapParam = paramName.substring(SNMP_TRAP_PARAMETER_PREFIX.length());
		String revisedParam = trapParam;
		
		// Now replace each encoded hyphen with a single dash.
		int dashPlace = revisedParam.indexOf(SNMP_TRAP_HYPHEN_ENCODING);
		// Each pass rescans from the start. The inserted dash is never an underscore, so the loop
		// ends: "____" becomes "--" and "___" becomes "-_".
		while (dashPlace >= 0) {
			
			// There is an encoded hyphen in the revised param
			String oldRevisedParam = revisedParam; // hang on to old version
			revisedParam = oldRevisedParam.substring(0,dashPlace); // get before the encoding
			revisedParam += "-"; // put in a single dash
			revisedParam += oldRevisedParam.substring(dashPlace+SNMP_TRAP_HYPHEN_ENCODING.length()); // And get after the encoding
			
			dashPlace = revisedParam.indexOf(SNMP_TRAP_HYPHEN_ENCODING);

		}
		
		return revisedParam;
	}
	
	/**
	 * Extracts valid trap parameters from the parameter list. */
	private Pairs getValidParameterPairs(Pairs fullPairs) {
		Enumeration fullPairEnum = fullPairs.getNames();
		Pairs validParamPairs = new Pairs();
		
		if (fullPairs == null) {
			return null;
		}
		
		while (fullPairEnum.hasMoreElements()) {
			try {
				// A failure on one entry is swallowed, so only that entry is skipped.
				String paramName = (String) fullPairEnum.nextElement();
				if (isValidTrapParameterName(paramName)) {
					// Only return the ones that are valid.
					validParamPairs.set(paramName,fullPairs.get(paramName));
				}
			}
			catch (Exception ex) {
			}
		}
				
		return validParamPairs;
	}
	
	/**
	 * Strips out trap parameter prefix. */
	private Pairs convertParameters(Pairs oldPairs) {

		Pairs newPairs = new Pairs();
		if (oldPairs == null) {
			// No parameters to convert
			return null;
		}
		
		Enumeration oldPairEnum = oldPairs.getNames();
		
		while (oldPairEnum.hasMoreElements()) {
			try {
				String paramName = (String) oldPairEnum.nextElement();
				String paramValue = oldPairs.get(paramName);

				// This returns null for names without the prefix, so those are dropped here even
				// if the caller did not filter them first.
				String newParamName = getValidParameterName(paramName);
				
				if (newParamName != null) {
					// Only return the ones that are valid for the conversion
					newPairs.set(newParamName,paramValue);
				}
			}
			catch (Exception ex) {
			}
		}
		
		return newPairs;

	
	}
	
	/**
	 * Extracts the trap name from the list of parameters passed in, since it's
	 * required outside of the @SNMPTrapParam@ lists. */
	private String getTrapName() {
		String trapName = null;
		try {
			trapName = getNonBlankParameter("trapname");
		}
		catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		
		return trapName;		
	}
	
	/**
	 * Extracts the active state from the list of parameters passed in, since it's
	 * required outside of the @SNMPTrapParam@ lists. */
	private String getActiveState() {
		String activeState = null;
		try {
			activeState = getNonBlankParameter("active");
		}
		catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		
		return activeState;		
	}
	
	/**
	 * Adds a new Trap */
	public void addTrapAction() {
		// Adding and modifying share one path, so an add also runs the off, set and restore
		// sequence.
		modifyTrapAction();
	}
	
	/**
	 * Deletes a current SNMP Trap. */
	public void deleteTrapAction() {
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		String trapName = getTrapName();
		ApiStatus confirmStatus;
		
		// A missing name skips deleteTrap and reports a status with code "4" instead.
		if (trapName == null) {
				
				confirmStatus = new ApiStatus("4", "No Trap Name Provided");
			
		}
		else {
			
			confirmStatus = SNMPTrap.deleteTrap(trapName, cred);
		}
		
		handleApiResult(confirmStatus, "Trap "+trapName+" was successfully deleted");
	}
	
	/**
	 * Modifies a current SNMP Trap. */
	public void modifyTrapAction() {
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		String trapName = getTrapName();
		String activeState = getActiveState();
		ApiStatus confirmStatus;
		
		if (trapName == null) {
				
				confirmStatus = new ApiStatus("4", "No Trap Name Provided");
			
		}
		else {
					
			String trapState;
			try {
				// The prior state is read before the trap is switched off so it can be restored
				// when no "active" value is given. For trap "cpu" the key is
				// "options.trap.cpu.active". If the read throws, "off" is restored.
				trapState = Registry.get("options.trap."+trapName+".active");
			}
			catch (Exception ex) {
				trapState = "off";
			}
			
			// The trap is turned off while its parameters change. The status of this call is not
			// checked.
			SNMPTrap.setTrapState(trapName, "off", cred);
			
			confirmStatus = SNMPTrap.setTrapParameters(
						                  trapName, 
														  convertParameters(getValidParameterPairs(parameterPairs())), 
														  true, 
														  cred);
			
			ApiStatus stateStatus;
			// getActiveState has already reported a missing "active" through error(), yet the
			// change still goes ahead and reapplies the prior state.
			if (activeState != null) {
				stateStatus = SNMPTrap.setTrapState(trapName, activeState, cred);
			}
			else {
				stateStatus = SNMPTrap.setTrapState(trapName, trapState, cred);
			}
			
			
			// Result priority: when both steps fail, their messages are merged into one status
			// with code "4". A parameter failure alone is returned as is. Otherwise a state
			// failure is returned.
			if (!confirmStatus.isSuccessful()) {
				if (!stateStatus.isSuccessful()) {
					// If they both fail, then we're going to end up returning
				  // a "combined" ApiStatus.
					confirmStatus = new ApiStatus("4",confirmStatus.getMessage()+" "+stateStatus.getMessage());
				}
				// Otherwise, the failed confirmStatus is kept
			}
			else if (!stateStatus.isSuccessful()) {
				// If the param succeeds, but state fails, then stateStatus
				// will be returned.
				confirmStatus = stateStatus;
			}
		}
		
		handleApiResult(confirmStatus, "Modifications to "+trapName+" were successful");
	}

}

package netapp.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds "snmp traps ..." command lines and runs them through Utilities.doCmd. Bad input is
 * returned as an ApiStatus with code "4" rather than thrown.
 */
public class SNMPTrap {
  private static final String SNMP_TRAP_COMMAND_STRING = "snmp traps";

  private static final String SNMP_TRAP_DELETE_STRING = "delete";

  private static final String NO_TRAP_NAME_SPECIFIED = "No Trap Name Specified";

  private static final String INVALID_STATE_SPECIFIED = "Invalid Active State Specified";

  // --- P U B L I C ------------------------------------------------------------

  /**
   * Delete a trap
   * 
   * @param trapName
   *          is the name of the trap to be deleted
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus deleteTrap( String trapName, Credentials credentials ) {
    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", "No Trap Name Specified for deletion");
    }

    // For example trapName "t1" gives "snmp traps delete t1".
    String command = SNMP_TRAP_COMMAND_STRING + " " + SNMP_TRAP_DELETE_STRING
        + " " + trapName;
    return Utilities.doCmd(command, credentials);
  }

  /**
   * This primitive just turns on/off a trap.
   * 
   * @param trapName
   *          is the name of the trap to be activated/deactivated
   * @param activeState
   *          is on/off
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus setTrapState( String trapName, String activeState,
      Credentials credentials ) {
    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", "No Trap Name Specified for state change");
    }

    if( activeState == null || activeState.length() == 0 ) {
      return new ApiStatus("4", INVALID_STATE_SPECIFIED);
    }

    String command;
    // Case-insensitive, so "ON" and "Off" are accepted. Any other word returns code "4" without
    // running a command.
    if( activeState.equalsIgnoreCase("off") ) {
      command = SNMP_TRAP_COMMAND_STRING + " disable" + " " + trapName;
    } else if( activeState.equalsIgnoreCase("on") ) {
      command = SNMP_TRAP_COMMAND_STRING + " enable" + " " + trapName;
    } else {
      return new ApiStatus("4", INVALID_STATE_SPECIFIED);
    }

    return Utilities.doCmd(command, credentials);
  }

  /**
   * Set a trap parameter to a value
   * 
   * @param trapName
   *          The trap parameter to be modified, as trap.parameter
   * @param trapParameterAndOption
   *          the value for the trap parameter
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus setTrapParameter( String trapName,
      String trapParameterAndOption, Credentials credentials ) {
    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", "No Trap Parameter Specified");
    }
    if( trapParameterAndOption == null
        || trapParameterAndOption.length() == 0 ) {
      return new ApiStatus("4", "No Trap Parameter Value Specified for "
          + trapName);
    }

    // For example "t1.interval" with "30" gives "snmp traps t1.interval 30".
    String command = SNMP_TRAP_COMMAND_STRING + " " + trapName + " "
        + trapParameterAndOption;
    return Utilities.doCmd(command, credentials);
  }

  /**
   * 
   * @param trapName
   *          The name of the trap to be modified
   * @param trapParameter
   *          The parameter to be modified
   * @param value
   *          to assign to the parameter
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus setTrapParameter( String trapName,
      String trapParameter, String value, Credentials credentials ) {
    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", "No Trap Name Specified for parameter change");
    }

    if( trapParameter == null || trapParameter.length() == 0 ) {
      return new ApiStatus("4", "No Trap Parameter Specified");
    }

    if( value == null || value.length() == 0 ) {
      return new ApiStatus("4", "No Trap Parameter Value Specified");
    }

    // Joins name and parameter with a dot, e.g. "t1" and "interval" give "t1.interval".
    return setTrapParameter(trapName + "." + trapParameter, value, credentials);
  }

  /**
   * Set many values for a single trap
   * 
   * @param trapName
   *          The name of the trap to be modified
   * @param parameters
   *          Vector containing parameter strings
   * @param values
   *          Vector containing values
   * @param continueOnError
   *          If true, continue on errors, otherwise bail
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus setTrapParameters( String trapName,
      Vector parameters, Vector values, boolean continueOnError,
      Credentials credentials ) {
    // Stays "0" if every command succeeds. The first failure replaces it, and later failures are
    // folded into one "4" status with their messages joined by spaces.
    ApiStatus returnStatus_hold = new ApiStatus("0");

    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", "No Trap Name Specified");
    }

    if( parameters == null || parameters.size() == 0 ) {
      return new ApiStatus("4", "No Trap Parameter List");
    }

    if( values == null || values.size() == 0 ) {
      return new ApiStatus("4", "No Trap Value List");
    }

    // Parameters and values are paired by index, so the lists must be the same length.
    if( parameters.size() != values.size() ) {
      return new ApiStatus("4", "Mis-matched Parameter & Value Lists");
    }

    for( int ii = 0; ii < parameters.size(); ii++ ) {
      try {
        // build the command
        ApiStatus command_returnStatus;
        // A non-String element throws ClassCastException, which is caught below as "Casting
        // Exception".
        if( (command_returnStatus = SNMPTrap.setTrapParameter(trapName,
            (String) parameters.elementAt(ii), (String) values.elementAt(ii),
            credentials)).isSuccessful() != true ) {
          // Without continueOnError the first failure is returned and the remaining parameters are
          // never sent.
          if( continueOnError == false ) {
            return command_returnStatus;
          }
          if( returnStatus_hold.isSuccessful() ) {
            returnStatus_hold = command_returnStatus;
          } else {
            // Is this handled correctly if we return more than one status string?
            returnStatus_hold = new ApiStatus("4", returnStatus_hold
                .getMessage()
                + " " + command_returnStatus.getMessage());
          }
        }
      } catch( Exception commandArgsError ) {
        ApiStatus commandArgsError_returnStatus = new ApiStatus("4",
            "Casting Exception");

        if( continueOnError == false ) {
          return commandArgsError_returnStatus;
        }
        // A casting error is recorded only if nothing has failed yet. Its message is not appended
        // to earlier ones.
        if( returnStatus_hold.isSuccessful() ) {
          returnStatus_hold = commandArgsError_returnStatus;
        }
      }
    }
    return returnStatus_hold;
  }

  /**
   * Set many values for a single trap
   * 
   * @param trapName
   *          The name of the trap to be modified
   * @param parameters
   *          pairs containing parameter strings
   * @param continueOnError
   *          If true, continue on errors, otherwise bail
   * @param credentials
   *          for the filer, e.g. root password
   * @return ApiStatus
   */
  public static ApiStatus setTrapParameters( String trapName,
      Pairs parameters, boolean continueOnError, Credentials credentials ) {
    // Same rules as the Vector version. An empty Pairs runs no command and returns "0". Commands
    // run in the order getNames yields.
    ApiStatus returnStatus_hold = new ApiStatus("0");

    if( trapName == null || trapName.length() == 0 ) {
      return new ApiStatus("4", NO_TRAP_NAME_SPECIFIED);
    }

    if( parameters == null ) {
      return new ApiStatus("4", "No Trap Parameter List");
    }

    String currentParameter;
    Enumeration parameterNames = parameters.getNames();
    while( parameterNames.hasMoreElements() ) {
      try {
        // build the command
        currentParameter = (String) parameterNames.nextElement();
        ApiStatus command_returnStatus;
        // A null or empty value is rejected by the four-argument setTrapParameter with code "4".
        if( (command_returnStatus = SNMPTrap.setTrapParameter(trapName,
            currentParameter, parameters.get(currentParameter), credentials))
            .isSuccessful() != true ) {
          if( continueOnError == false ) {
            return command_returnStatus;
          }
          if( returnStatus_hold.isSuccessful() ) {
            returnStatus_hold = command_returnStatus;
          } else {
            // Is this handled correctly if we return more than one status string?
            returnStatus_hold = new ApiStatus("4", returnStatus_hold
                .getMessage()
                + " " + command_returnStatus.getMessage());
          }
        }
      } catch( Exception commandArgsError ) {
        ApiStatus commandArgsError_returnStatus = new ApiStatus("4",
            "Casting Exception");

        if( continueOnError == false ) {
          return commandArgsError_returnStatus;
        }
        if( returnStatus_hold.isSuccessful() ) {
          returnStatus_hold = commandArgsError_returnStatus;
        }
      }
    }
    return returnStatus_hold;
  }
}

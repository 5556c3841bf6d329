/*
 * Checks request parameters for adapter changes, builds an fcp or iscsi config command as a vector
 * of words, quotes it with Utilities.quotizeCommand and runs it through ONTAP.systemGrab with the
 * request's credentials. A missing or invalid parameter reports an error and returns before any
 * command runs. Empty or null command output counts as success, and any other output becomes the
 * error text. The update path also records the command in /etc/rc through EtcRc, which its error
 * message treats as making the setting persistent.
 */
package netapp.servlets.admin.obj;

import java.io.IOException;
import java.util.Vector;

import netapp.servlets.util.ApiObject;
import netapp.util.EtcRc;
import netapp.util.ONTAP;
import netapp.util.Utilities;

public class adapter extends ApiObject {
/**
	Handles configuring changes to adapters, ie:

	fcp config <adapter> up|down
	fcp config <adapter> [-]partner [pname]
	fcp config <adapter> mediatype <type>
**/

	/** changes the up/down state of an adapter
	 */
	public void UpDownAction() {
	/**
	Obligatory parameters:
 		adapterName		adapter name

		state			up|down

		adapterType		FCP or iSCSI
	**/

		addDebugOutput();
		addInputParametersToOutput();
		// Here up holds the adapterName value and adapter_name holds the state value, and the
		// command below is built from them in that sense.
		String up, adapter_name, adapter_type, t;

		try {
			up = getNonBlankParameter("adapterName");
		} catch ( Exception e ) {
			error( "Missing a required parameter: Adapter" );
			return;
		}

		try {
			adapter_name = getNonBlankParameter( "state" );
		} catch( Exception e ) {
			error( "Missing a required parameter: State" );
			return;
		}

		try {
			t = getNonBlankParameter( "adapterType" );
		} catch( Exception e ) {
			error( "Missing a required parameter: Adapter Type" );
			return;
		}

		try {
			// The empty branch lets only the exact, case-sensitive values FCP or iSCSI pass.
			// Anything else throws into the catch, so a lowercase fcp is rejected.
			if ( t.equals( "FCP" ) || t.equals( "iSCSI" ) ) ;
			else throw new Exception();
			adapter_type = t.toLowerCase();
		} catch( Exception e ) {
			error( "Adapter Type not FCP or iSCSI" );
			return;
		}

		// For example, adapterName 0a, state up and type FCP give the words fcp config 0a up.
		Vector cmd = new Vector();
		cmd.addElement( adapter_type );
		cmd.addElement( "config" );
		cmd.addElement( up );
		if ( adapter_name.equalsIgnoreCase( "up" ) ) cmd.addElement( "up" );
		else if ( adapter_name.equalsIgnoreCase( "down" ) ) cmd.addElement( "down" );
		else {
			error( "Requested state was neither 'up' nor 'down'" );
			return;
		}

		String cmdString = Utilities.quotizeCommand( cmd );
		String out;
		out = ONTAP.systemGrab( cmdString, cred );
		if ( out == null || out.length() == 0 ) success( "Success" );
		else error( out );
		// Pause briefly after issuing the command
		try {
			// The action returns two seconds after its result has been reported.
			Thread.sleep( 2000 );
		} catch( Exception e ) {}
	}
/** updates the adapter properties
 */
	public void updateAction() {
	/**
	Obligatory parameters:
 		adapterType		FCP or iSCSI

		adapterName		cmd arg <adapter>

	Optional parameters:
		adapterPartner		partner adapter

		adapterMediaType	media type
	**/

		addDebugOutput();
		addInputParametersToOutput();
		String adapter_name, adapter_type, t;

		try {
			t = getNonBlankParameter( "adapterType" );
		} catch( Exception e ) {
			error( "Missing a required parameter: Adapter Type" );
			return;
		}

		try {
			if ( t.equals( "FCP" ) || t.equals( "iSCSI" ) ) ;
			else throw new Exception();
			adapter_type = t.toLowerCase();
		} catch( Exception e ) {
			error( "Adapter Type not FCP or iSCSI" );
			return;
		}

		try {
			t = getNonBlankParameter( "adapterName" );
			adapter_name = t;
		} catch( Exception e ) {
			error( "Missing a required parameter: Adapter Name" );
			return;
		}

		// For iSCSI, no command is built or run, and the action reports success at once.
		if ( adapter_type.equals( "iscsi" ) ) {
			success( "Success" );
			return;
		}
			
		Vector cmd = new Vector();
		cmd.addElement( adapter_type );
		cmd.addElement( "config" );
		cmd.addElement( adapter_name );

		// This is the unquoted form of the command prefix, passed to EtcRc alongside the quoted
		// command.
		String cliString = adapter_type + " config " + adapter_name;
		if ( adapter_type.equals( "fcp" ) ) {
			String partner = getParameter( "adapterPartner" );
			if ( partner != null ) partner = partner.trim();
			// An absent or blank partner adds -partner; otherwise partner and the given name
			// follow, so partner 0b gives fcp config 0a partner 0b.
			if ( partner == null || partner.length() == 0 ) cmd.addElement( "-partner" );
			else {
				cmd.addElement( "partner" );
				cmd.addElement( partner );
			}
			try {
				t = getParameter( "adapterMediaType" );
				if ( t != null ) t = t.trim();
				// The media type is optional, and when it is absent or blank no mediatype words
				// are added.
				if ( t != null && t.length() != 0 ) {
					cmd.addElement( "mediatype" );
					cmd.addElement( t );
				}
			} catch( Exception e ) {
				error( "Missing a required parameter: Media Type" );
				return;
			}
		}

		String cmdString = Utilities.quotizeCommand( cmd );
		String out;
		out = ONTAP.systemGrab( cmdString, cred );
		try {
			// The quoted command is recorded in /etc/rc even when systemGrab returned output. An
			// IOException appends a message to out, so the action then reports an error.
			EtcRc.setLine( cmdString, cliString, "hostname ifconfig", "", true, true );
		} catch( IOException e ) {
			out += "Error making settings persistent in /etc/rc\n";
		}
		if ( out == null || out.length() == 0 ) success( "Success" );
		else error( out );
	}
}

package netapp.servlets.admin.obj;

import netapp.servlets.util.ApiObject;
import netapp.util.ApiStatus;
import netapp.util.SnapMirror;
import netapp.util.Utilities;

/** Handles the SnapMirror object which encompasses the following
    actions on a unique basis:
	<UL>
		<LI> Initialize </LI>
		<LI> Update </LI>
		<LI> Break </LI>
		<LI> Resync </LI>
		<LI> Quiesce </LI>
		<LI> Resume </LI>
		<LI> Abort </LI>
		<LI> Enable / Disable (stop) </LI>
	</UL> */

public class snapmirror extends ApiObject {

	/** Constant for the destination host parameter. */
	private final String HOST_PARAM = "destHost";
	
	/** Constant for the destination volume parameter. */
	private final String VOL_PARAM = "destVol";
	
	/** Name of the tape list parameter. */
	private final String TAPELIST_PARAM = "tapeList";
	
	/** Name of the header-only parameter. */
	private final String HEADERONLY_PARAM = "headerOnly";
	
	/** Name of the short-only flag parameter. */
	private final String SHORTONLY_PARAM = "shortOnly";
	
	/** Suffix appended to the success messages of long-running operations. */
	private final String MONITOR_STATUS = "Monitor the status and state for completion.";

	/**
	 * Handles enabling SnapMirror. */
	public void startAction() {
		
		// Unlike the other actions, this one reads no destination parameters; only the credentials
		// go to the enable call.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Now try and apply the selected action
		ApiStatus startStatus = SnapMirror.setSnapMirrorEnable(true, cred);
		
		// And output the results
		handleApiResult(startStatus, "SnapMirror successfully started");
	}
	
	/**
	 * Handles disabling SnapMirror. */
	public void stopAction() {
		
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();

		// Same call as startAction with the flag cleared; no host or volume is checked or sent.
		ApiStatus stopStatus = SnapMirror.setSnapMirrorEnable(false, cred);
		
		// And output the results
		handleApiResult(stopStatus, "SnapMirror successfully stopped");

	}

	/**
	 * Handles initializing the SnapMirror transfer. */
	public void initializeAction() {
		
		// Host is checked before volume, so when both are missing only the host error is reported.
		// Either missing value ends the action before any SnapMirror call is made. The success
		// text says the work has only started, so MONITOR_STATUS is appended to send the user to
		// check the state for completion.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Initialization.");
			// No success text is passed because this status only ever reports the missing host.
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Initialization.");
			handleApiResult(noVolumeStatus, null);
			// Returning here keeps a blank volume from reaching initializeMirror.
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus initStatus = SnapMirror.initializeMirror(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(initStatus, "SnapMirror: initialization started successfully. " + MONITOR_STATUS);

	}

	/**
	 * Handles updating the mirrored volume. */
	public void updateAction() {
		
		// Same validation order as initializeAction: host, then volume, then the call. The success
		// text also carries MONITOR_STATUS.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Update.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Update.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus updateStatus = SnapMirror.updateMirror(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(updateStatus, "SnapMirror: update started successfully. " + MONITOR_STATUS);

	}

	/**
	 * Handles breaking the snapmirror. */
	public void breakAction() {
		
		// Validates host and then volume like the other mirror actions, but its success text omits
		// MONITOR_STATUS.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Break Operation.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Break Operation.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus breakStatus = SnapMirror.breakMirror(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(breakStatus, "SnapMirror: break started successfully.");

	}

	/**
	 * Handles resyncing the mirror. */
	public void resyncAction() {
		
		// Host and then volume are required. The success text carries MONITOR_STATUS because the
		// resync is reported as started, not finished.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Re-sync.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Re-sync.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus resyncStatus = SnapMirror.resyncMirror(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(resyncStatus, "SnapMirror: resync started successfully. " + MONITOR_STATUS);

	}

	/**
	 * Handles quiescing the mirror. */
	public void quiesceAction() {
		
		// Same host-then-volume checks. The success text carries MONITOR_STATUS.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Quiesce.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Quiesce.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus quiesceStatus = SnapMirror.quiesceMirror(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(quiesceStatus, "SnapMirror: quiesce started successfully. " + MONITOR_STATUS);

	}

	/**
	 * Handles resuming the mirror. */
	public void resumeAction() {
		
		// Same host-then-volume checks. The success text has no MONITOR_STATUS suffix.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Resume.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Resume.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Now try and apply the selected action
		ApiStatus resumeStatus = SnapMirror.resumeMirror(destHost, destVolume, cred);

		// And output the results
		handleApiResult(resumeStatus, "SnapMirror: resume started successfully");

	}

	/**
	 * Handles aborting the SnapMirror transfer. */
	public void abortAction() {
		
		// Same host-then-volume checks. The transfer to abort is named only by destination host
		// and volume.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Host
		String destHost = getParameter(HOST_PARAM);
		if (Utilities.isNullOrBlank(destHost)) {
			
			// There is no destination host - report the error
			ApiStatus noHostStatus = new ApiStatus("2", "No Destination Filer Provided for Transfer Abort.");
			handleApiResult(noHostStatus, null);
			return;
			
		}
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Destination Volume Provided for Transfer Abort.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		ApiStatus abortStatus = SnapMirror.abortTransfer(destHost, destVolume, cred);
		
		// And output the results
		handleApiResult(abortStatus, "SnapMirror successfully aborted the transfer");

	}
	
	/**
	 * Handles starting the tape transfer. */
	public void transferToTapeAction() {
		
		// Tape actions take no destination host. The volume and the tape list are the required
		// inputs, checked in that order.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Volume Provided for Tape Transfer.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Make sure that there is a Tape List
		String tapeList = getParameter(TAPELIST_PARAM);
		if (Utilities.isNullOrBlank(tapeList)) {
			
			// There is no tape list - report the error
			ApiStatus noTapeStatus = new ApiStatus("2", "No Tape List Provided for Tape Transfer.");
			handleApiResult(noTapeStatus, null);
			return;
			
		}
		
		// Determine whether the short only parameter was selected
		String shortOnlyFlag = getParameter(SHORTONLY_PARAM);
		// Only presence matters here. Any non-blank value, whatever it says, sets the flag, and a
		// missing or blank parameter clears it.
		boolean shortOnlyBool = !Utilities.isNullOrBlank(shortOnlyFlag);
		
		ApiStatus tapeStatus = SnapMirror.startTapeTransfer(destVolume, tapeList, shortOnlyBool, cred);
		
		// And output the results
		handleApiResult(tapeStatus, "SnapMirror successfully started tape transfer");

	}
	
	/**
	 * Handles starting the retrieval from tape. */
	public void retrieveFromTapeAction() {
		
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Volume
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Volume Provided for Tape Retrieval.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
		
		// Make sure that there is a Tape List
		String tapeList = getParameter(TAPELIST_PARAM);
		if (Utilities.isNullOrBlank(tapeList)) {
			
			// There is no tape list - report the error
			ApiStatus noTapeStatus = new ApiStatus("2", "No Tape List Provided for Tape Retrieval.");
			handleApiResult(noTapeStatus, null);
			return;
			
		}
		
		// Determine whether the short only parameter was selected
		String shortOnlyFlag = getParameter(SHORTONLY_PARAM);
		// Same presence rule as in transferToTapeAction.
		boolean shortOnlyBool = !Utilities.isNullOrBlank(shortOnlyFlag);
		
		ApiStatus tapeStatus = SnapMirror.retrieveFromTape(destVolume, tapeList, shortOnlyBool, cred);
		
		// And output the results
		handleApiResult(tapeStatus, "SnapMirror successfully started tape retrieval");

	}
	
	/**
	 * Handles continuing the tape transfer. */
	public void continueTapeAction() {
		
		// Only the volume name is required here; no tape list or shortOnly flag is read.
		addDebugOutput();
		
		// Make sure that the v- variables are output for the debug screen
		addInputParametersToOutput();
		
		// Make sure that there is a Destination Volume Name
		String destVolume = getParameter(VOL_PARAM);
		if (Utilities.isNullOrBlank(destVolume)) {
			
			// There is no destination volume - report the error
			ApiStatus noVolumeStatus = new ApiStatus("2", "No Volume Name Provided for Tape Continuation.");
			handleApiResult(noVolumeStatus, null);
			return;
			
		}
			
		ApiStatus tapeStatus = SnapMirror.continueTapeTransfer(destVolume, cred);
		
		// And output the results
		handleApiResult(tapeStatus, "SnapMirror continued the tape operation");

	}
	

}

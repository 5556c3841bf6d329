package netapp.util;

/**
 * Supports status values from a Base API.
 *
 **/
public class ApiStatus {

    private String status;
    private String msg;

    /**
     * Construct new instance using the specified status and message.
     */
    public ApiStatus(String status, String msg) {
	this.status = status;
	this.msg = msg;
    }

    /**
     * Construct new instance.
     */
    public ApiStatus(String status) {
	// The message defaults to an empty string rather than null, so getMessage never returns null
	// here.
	this(status,"");
    }

    /**
     * Return true if successful based on status from Base API.
     */
    public boolean isSuccessful() {
	// Only the exact string "0" counts as success. A null status throws NullPointerException.
	return status.equals("0");
    }

    /**
     * Return the status from the Base API.
     */
    public String getStatus() {
	return status;
    }

    /**
     * Return the error message from the Base API, if applicable.
     */
    public String getMessage() {
	return msg;
    }
}

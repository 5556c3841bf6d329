package netapp.jaf;

/**
 * Every hook is a no-op by default; subclasses override only what they need, and init succeeds
 * unless overridden.
 */
public abstract class ServiceControl {

    // Initialization separate from the constructor
    public boolean init(String cfgfile) {
	return true;
    }

    // Starts the service
    public void start() {
    }

    // Stops the service
    public void stop() {
    }

    // Optional destructor code
    public void destroy() {
    }

    // Return info
    public String getProperty(String key) {
	return null;
    }
}

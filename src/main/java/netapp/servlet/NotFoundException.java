package netapp.servlet;

/**
 * The servlet asked for could not be found.
 */
class NotFoundException extends Exception {
    NotFoundException(String msg) {
        super(msg);
    }
}

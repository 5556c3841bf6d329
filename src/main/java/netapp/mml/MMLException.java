package netapp.mml;

/**
   An exception that occurs during the execution of the macro processor.
 **/
public class MMLException extends Exception {
}

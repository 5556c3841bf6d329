package netapp.cmds.ndmpc.ndmpcopycmd;

/**
  *
  * NdmpCopyCmdException : This class is used as a common exception for all
  * the exceptions generated in NdmpCopyCmd
  *
  */
public class NdmpCopyCmdException extends Exception
{
    /**
      * Creates NdmpCopyCmdException with the specified detail message.
      * This method calls the constructor of the base class which stores
      * the message internally.
      *
      * @param message the detail message string
      */
    public NdmpCopyCmdException(String message)
    {
        // Carries only a message text; no cause exception is kept.
        super(message);
    }
}

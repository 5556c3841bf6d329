package netapp.fv.volumes.quotas.manage;

/**
 *  An exception class for indicating that /etc/quotas contains
 *  more than a particular number of quota rules.
 *
 */

public class TooManyQuotaRulesException extends Exception {

  /**
   *  Constructor
   *
   *  @param maxObjects		Maximum number of objects which can be managed
   *  @param size			number of quota entries in /etc/quotas
   */

   public TooManyQuotaRulesException(int maxObjects, int size) {
     // The message has newlines and <i> markup, so how it is shown depends on the page that
     // displays it. maxObjects and size are inserted as plain numbers.
     super("FilerView is not recommended for editing"
            + "\nquotas, due to the performance impact."
            + "\n\nAvoid managing more than "
            + maxObjects
            + "\n"
            + "quota rules with FilerView.  There are\n"
            + "currently "
            + size
            + " entries in <i>/etc/quotas</i>."
          );
   }
}

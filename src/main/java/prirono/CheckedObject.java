/*
 * Base class whose reportCheck logs the current check status for a given context at level 15 under
 * "finalize", or logs that no status is set.
 */
package prirono;

public abstract class CheckedObject
{

  private static boolean checkEnabled = true ;
  private CheckStatus checkStatus ;

  public final void reportCheck(final String context) {
    final CheckStatus s = checkStatus;
    if (s == null) {
      Logger.log("checkstatus for " + context + " is null", 15,"finalize") ;
      return;
    }
    Logger.log(s, "Value of checkstatus for " + context, 15,"finalize") ;
  }

  static public void setCheckEnabled(final boolean value) {
    checkEnabled = value;
  }

  @Override
  protected final void finalize() {
  }
}

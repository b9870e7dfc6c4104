package oracle.wireless.me.messaging;

/**
 * PushException is an Exception class defined for push.
 */
public class PushException extends Exception
{
  /**
   * Checked exception carrying only a message. Service error codes arrive already folded into that
   * text.
   */
  public PushException(String msg)
  {
    super(msg);
  }
}

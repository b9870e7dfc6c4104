/*
 * Sends one message through the push server named by the url and login arguments, then prints the
 * server's transports, the message IDs and their statuses. When the send gives null instead, it
 * prints the requests queued for a later retry, or "not sent" when there are none. The Push is
 * closed in the finally block whatever happens.
 */
import oracle.wireless.me.messaging.Push;
import oracle.wireless.me.messaging.PushException;
import oracle.wireless.me.messaging.QueuedPushReq;

/**
 * Sends one message through a push server.
 *
 * java -cp target/classes examples/PushExample.java url user password transport sender recipients subject body
 */
public class PushExample
{
  public static void main(String[] args)
    throws PushException
  {
    Push push = new Push(args[0], args[1], args[2]);
    try
    {
      String[] ids = push.sendMessageByTransport(args[3], args[4], args[5], args[6], args[7]);
      // The tests show null both when the server can't be reached and the call is queued, and when
      // the login is refused and nothing is queued.
      if (ids != null)
      {
        System.out.println("transports: " + String.join(" ", push.getSupportedTransports()));
        System.out.println("message IDs: " + String.join(" ", ids));
        System.out.println("statuses: " + String.join(" ", push.getStatuses(ids)));
        return;
      }
      QueuedPushReq[] queued = push.getQueuedRequests();
      // The null check in the loop condition keeps the refused-login case, where getQueuedRequests
      // gives null, from failing.
      System.out.println(queued == null ? "not sent" : "queued requests:");
      for (int i = 0; queued != null && i < queued.length; i++)
      {
        System.out.println("  sender " + queued[i].getSender() + ", recipients " + queued[i].getRecipients()
                           + ", subject " + queued[i].getSubject() + ", body " + queued[i].getBody()
                           + ", sent " + queued[i].getInvocationStatus());
      }
    }
    finally
    {
      push.close();
    }
  }
}

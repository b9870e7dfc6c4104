package oracle.wireless.me.messaging;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.QueuedService;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.ServiceException;

/**
 * QueuedPushReq is a storage to save the queued-request's
 * parameters.
 *
 * public methods include:
 *    String getSender();
 *    String getRecipients();
 *    String getSubject();
 *    String getBody();
 *    boolean getInvocationStatus();
 *    String [] getInvocationResult();
 */
public class QueuedPushReq
{
  /**
   * Constructor
   * @param queuedService - a QueuedService obj created by
   *                Push obj itself.
   *                This QueuedService obj will be added into a Vector
   *                and can be used when getInvocationStatus() or
   *                getInvocationResult() is called by Push user.
   */
  QueuedPushReq(QueuedService queuedService)
  {
    // Kept package-private so Push can cancel this request through the manager.
    this.queuedService = queuedService;
  }

  /**
   * Gets the status of the queued service invocation
   * @return the status of the queued service invocation
   * @exception PushException
   */
  public boolean getInvocationStatus()
    throws PushException
  {
    try
    {
      return queuedService.getInvocationStatus();
    }
    catch(ServiceException se)
    {
      throw new PushException("errorCode " + se.getErrorCode()
                              + " " + se.getMessage());
    }
  }

  /**
   * Gets sender from a request.
   * @return the sender that the message was sent from
   */
  public String getSender()
  {
    Vector params = queuedService.getParameters();

    // Any parameter vector not of the six-entry layout built by Push.sendMessageByTransport yields
    // null.
    if(params != null && params.size() == 6)
    {
      String sender = (String)params.elementAt(2);
      // Only the text after the first ':' is returned. With "sms:a:b" the result is "a:b".
      return sender.substring(sender.indexOf(":") + 1);
    }
    return null;
  }

  /**
   * Gets recipients from a request.
   * @return recipients of the message
   */
  public String getRecipients()
  {
    Vector params = queuedService.getParameters();

    if(params != null && params.size() == 6)
    {
      String recipients = (String)params.elementAt(3);
      return recipients.substring(recipients.indexOf(":") + 1);
    }
    return null;
  }

  /**
   * Gets subject from a request.
   * @return subject of the message
   */
  public String getSubject()
  {
    Vector params = queuedService.getParameters();

    if(params != null && params.size() == 6)
    {
      return (String)params.elementAt(4);
    }
    return null;
  }

  /**
   * Gets the body of the message from a request.
   * @return the body of the message
   */
  public String getBody()
  {
    Vector params = queuedService.getParameters();

    if(params != null && params.size() == 6)
    {
      return (String)params.elementAt(5);
    }
    return null;
  }

  /**
   * Gets the result of the queued service invocation
   * @return an array of result strings, or null if the invocation failed
   * @exception PushException
   */
  public String[] getInvocationResult()
    throws PushException
  {
    Response response = null;
    try
    {
      response = queuedService.getResponse();
      if( response != null )
      {
        if ( response.getReturnCode() == 0 )
        {
          Enumeration e = response.getEnumeration();
          // With no enumeration, the single string result is wrapped in a one-element array.
          if( e == null )
          {
            String []result = new String[1];
            result[0] = response.getString();
            return result;
          }
          else
            return enumerationToArray(e);
        }
        else
          return null;
      }
      else
        throw new PushException("null response from QueuedPushReq");
    }
    catch(Exception e)
    {
      // Every failure, including the null-response case above, surfaces as PushException with the
      // original message.
      throw new PushException(e.getMessage());
    }
  }

  /**
   * Same conversion as in Push: null gives null, empty gives a zero-length array.
   */
  private String[] enumerationToArray(Enumeration e)
  {
    if( e == null)
    {
      System.out.println("Enumeration of String is null!");
      return null;
    }
    String str;
    String[] array;
    Vector v = new Vector();
    while(e.hasMoreElements())
    {
      str = (String)e.nextElement();
      System.out.println("str="+str);
      v.addElement(str);
    }
    array = new String[v.size()];
    for(int i=0; i<v.size(); i++)
      array[i] = (String)v.elementAt(i);
    return array;
  }

  QueuedService queuedService;
}

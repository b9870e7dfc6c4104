package oracle.wireless.me.messaging;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.Connection;
import oracle.wireless.me.core.QueuedService;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.ServiceException;
import oracle.wireless.me.core.ServiceManager;

/**
 * class Push is a user interface to define an object to speak a push application
 * which has the same pushname.
 *
 * public methods of a Push obj include:
 *
 *    String []sendMessageByTransport(String transport,String sender, String recipients, String subject,
 *                      String body);
 *
 *   QueuedPushReq [] getQueuedRequests();
 *   boolean cancel( QueuedPushReq queuedReq );
 *
 */

public class Push
{
  /**
   * Constructor
   * It also inits a ServiceManager obj reference.
   *
   * @param serverUrl - target server's url string which is
   *            used for building a connection to the service
   *            owned by a push application.
   *            The format of a portal server's url string is like:
   *            "w3://host:port/pushname".
   * @param username - the login username for the portal application.
   * @param passwd - the password for the login username.
   */
  public Push(String serverUrl, String username, String passwd)
  {
    // Each Push opens its own connection and "pushservice" Service; close() releases both.
    conn = new Connection(serverUrl);
    pushService = conn.createService("pushservice");

    this.username = username;
    this.password = passwd;

    // The count and the shared manager state are changed only under this lock, so the last close()
    // can tell that no Push is left open.
    synchronized (pushObjCountLock)
    {
      ++pushObjCount;

      // Whenever a Push obj is created, It will check if
      // there is a ServiceManager obj.
      // Checking if not existed is to keep only one ServiceManager
      // obj during an application.
      // After ServiceManager.getInstance() gets a obj,
      // then inits the refernece of it and creates a queue.
      if (serviceManager == null || serviceManagerInited == false)
      {
        try
        {
          // If an earlier Push failed to get the manager, this is tried again on each new Push. A
          // ServiceException resets both static fields so the next attempt starts clean.
          serviceManager = ServiceManager.getInstance();
          if (serviceManager != null)
          {
            // The shared queue exists only once a manager has been obtained. Queue methods check
            // serviceManagerInited before touching it.
            queuedRequests = new Vector();
            serviceManagerInited = true;
          }
        }
        catch (ServiceException e)
        {
          serviceManager = null;
          serviceManagerInited = false;
        }
      }
    }
  }

  /**
   * Sends a message.
   * @return an array of message IDs for this message
   * @param transport the desired delivery transport
   * @param sender the 'from' field
   * @param recipients the recipients of this message
   * @param subject the subject for this message
   * @param body the body of this message
   * @exception PushException
   */
  public String [] sendMessageByTransport(String transport,
                              String sender ,
                              String recipients ,
                              String subject ,
                              String body)
    throws PushException
  {
    if (transport == null || transport.length() == 0)
    {
      throw new PushException("No transport");
    }
    if (recipients == null || recipients.length() == 0)
    {
      throw new PushException("No recipient");
    }

    // The six-entry layout is username, password, "transport:sender", "transport:recipients",
    // subject, body. QueuedPushReq reads entries 2 to 5 by these positions and only when the size
    // is exactly 6.
    Vector queuedParam = new Vector(6);
    queuedParam.addElement(this.username);
    queuedParam.addElement(this.password);

    // With transport "sms" and sender "a", this adds "sms:a". QueuedPushReq strips everything up
    // to the first ':' to recover "a".
    queuedParam.addElement(transport + ":" + sender);
    queuedParam.addElement(transport + ":" + recipients);
    queuedParam.addElement(subject);
    queuedParam.addElement(body);

    try
    {
      Response response = pushService.invoke("sendMessage",
                                             queuedParam);

      // A non-zero return code with no exception falls through and returns null.
      if (response.getReturnCode() == 0)
      {
       Enumeration e = response.getEnumeration();
       return enumerationToArray(e);
      }
    }
    catch (ServiceException e)
    {
      // On error code -2 the request is queued instead of failing.
      if (e.getErrorCode() == -2)
      {
        // A queued send returns null instead of message IDs. The request can be reached through
        // getQueuedRequests(). Throws PushException if the shared queue was never set up.
        queuePushRequest(this);
      }
      else
      {
        throw new PushException("errorCode " + e.getErrorCode() + " " + e.getMessage());
      }
    }

    return null;
  }

  /**
   * Gets queued requests to this application
   * @return An array of queued send requests or null if none.
   * @exception PushException
   */
  public QueuedPushReq [] getQueuedRequests()
    throws PushException
  {
    // Returns null, not an empty array, when there is no manager or nothing is queued.
    if(serviceManager != null && serviceManagerInited)
    {
      // The vector's lock keeps a send, cancel() or close() from changing it while it is copied.
      synchronized (queuedRequests)
      {
        if( queuedRequests != null && queuedRequests.size() > 0)
        {
          // The array is a copy, so a later cancel() does not change an array already returned.
          QueuedPushReq[] qPushReqs = new QueuedPushReq[queuedRequests.size()];
          for (int i=0; i< queuedRequests.size(); i++)
          {
            qPushReqs[i] = (QueuedPushReq)queuedRequests.elementAt(i);
          }
          return qPushReqs;
        }
        else
        {
          return null;
        }
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Removes a queued request
   * @param queuedPushReq the queued request to remove
   * @return true if the queue is not empty and the request was cancelled
   */
  public boolean cancel(QueuedPushReq queuedPushReq)
  {
    if( serviceManager != null  && serviceManagerInited )
    {
      // Returns false when the given request is not in the queue.
      if(queuedRequests == null || queuedRequests.size() <= 0
         || !queuedRequests.contains(queuedPushReq))
      {
        return false;
      }
      else
      {
        serviceManager.cancel(queuedPushReq.queuedService);
        queuedRequests.removeElement(queuedPushReq);
        return true;
      }
    }
    else
    {
        return false;
    }
  }

    /** Gets the status of an array of messages
   * @param msgIDs message IDs for the messages whose status are being asked
   * @return an array of statuses for those messages
   * @exception PushException
   */
  public String[] getStatuses(String[] msgIDs)
    throws PushException
  {
    Vector messageIDs = new Vector();

    // A null array returns before any service call. An empty array sends an empty ID vector.
    if (msgIDs == null) return null;

    for ( int i=0; i<msgIDs.length; i++ )
      messageIDs.addElement(msgIDs[i]);

    Vector queuedParam = new Vector();
    queuedParam.addElement(this.username);
    queuedParam.addElement(this.password);

    // The IDs go in as one nested Vector in the third position, not as separate entries.
    queuedParam.addElement(messageIDs);

    try
    {
      Response response =
        pushService.invoke("getStatuses",
                           queuedParam);

      if ( response.getReturnCode() == 0)
      {
        Enumeration e = response.getEnumeration();

        return enumerationToArray(e);
      }
    }
    catch (ServiceException e)
    {
      e.printStackTrace();

      throw new PushException("ServiceException thrown out");
    }

    return null;
  }

  /** Gets an array of transports supported by the push service
   * @return an array of transport strings
   * @exception PushException
   */
  public String[] getSupportedTransports()
    throws PushException
  {
    // This call sends no parameters, not even credentials.
    Vector queuedParam = new Vector();
    try
    {
      Response response =
        pushService.invoke("getSupportedTransports",
                           queuedParam);

      if ( response.getReturnCode() == 0)
      {
        Enumeration e = response.getEnumeration();

        return enumerationToArray(e);
      }
    }
    catch (ServiceException e)
    {
      e.printStackTrace();

      throw new PushException("ServiceException thrown out");
    }

    return null;
  }

  /**
   * Returns null for a null enumeration and a zero-length array for an empty one. Each element
   * must be a String or the cast throws.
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
    {
      array[i] = (String)v.elementAt(i);
    }
    return array;
  }

  /**
   * Releases a PushService obj used in a Push obj.
   */
  public void close()
  {
    // The per-instance service and connection are closed before the shared count is touched.
    if ( pushService != null )
      pushService.close();

    if( conn != null )
      conn.close();

    synchronized(pushObjCountLock)
    {
      --pushObjCount;
      // when NO Push obj is used, cancel all queued requests
      // and close the ServiceManager.
      if( pushObjCount == 0 && serviceManager != null
          && serviceManagerInited )
      {
        try
        {
          // Queued requests are cancelled before the manager is closed. If either step throws, the
          // local vector keeps its entries.
          cleanQueue();

          serviceManager.close();
          // The next Push gets a new manager, as this one queues nothing more.
          serviceManagerInited = false;

          queuedRequests.removeAllElements();
        }
        catch (ServiceException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /*
   * Remove all queued requests in the queue.
   */
  static private void cleanQueue()
    throws ServiceException
  {
    if( serviceManagerInited && serviceManager != null )
      serviceManager.cancelAll(null);
  }

  /*
   * Queues the push service of the given Push obj and records the request.
   */
  static private QueuedPushReq queuePushRequest(Push push)
    throws PushException
  {
    QueuedService queuedService;
    QueuedPushReq queuedPushReq = null;

    try
    {
      if( serviceManagerInited && serviceManager != null
          && queuedRequests != null)
      {
        // The request is queued against the calling instance's pushService.
        queuedService = serviceManager.queueService(push.pushService);

        queuedPushReq = new QueuedPushReq(queuedService);

        queuedRequests.addElement(queuedPushReq);

        return queuedPushReq;
      }
      else
        throw new PushException("Queue is not initialized");
    }
    catch(ServiceException se)
    {
      throw new PushException("errorCode " + se.getErrorCode()
                              + " " + se.getMessage());
    }
  }

  private Connection conn;
  private Service pushService;
  private String username,password;

  /**
   * Shared by all Push instances. getQueuedRequests, cancel and queuePushRequest read the static
   * fields without this lock.
   */
  private final static Object pushObjCountLock = new Object();
  private static int pushObjCount = 0;

  private static boolean serviceManagerInited = false;
  private static ServiceManager serviceManager = null;
  private static Vector queuedRequests = null;
}

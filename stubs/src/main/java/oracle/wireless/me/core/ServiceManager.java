/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging.
 */
package oracle.wireless.me.core;

import java.util.Vector;

/**
 * The one manager of the process. It keeps the queued calls and retries them, about once a
 * second, on a background thread, until each reaches the server.
 */
public class ServiceManager
{
  public static synchronized ServiceManager getInstance()
    throws ServiceException
  {
    if (instance == null)
    {
      instance = new ServiceManager();
    }
    return instance;
  }

  /**
   * Queues the call that last failed on the service. A closed manager queues nothing.
   */
  public synchronized QueuedService queueService(Service service)
    throws ServiceException
  {
    if (closed)
    {
      throw new ServiceException(-1, "ServiceManager is closed");
    }
    QueuedService queued = new QueuedService(service, service.failedMethod, service.failedParams);
    queue.addElement(queued);
    if (retrier == null)
    {
      retrier = new Thread(this::retry, "ServiceManager retry");
      retrier.setDaemon(true);
      retrier.start();
    }
    return queued;
  }

  public synchronized void cancel(QueuedService queued)
  {
    queue.removeElement(queued);
  }

  /**
   * Drops the queued calls of the service, or all of them with null.
   */
  public synchronized void cancelAll(Service service)
  {
    for (int i = queue.size() - 1; i >= 0; i--)
    {
      if (service == null || ((QueuedService)queue.elementAt(i)).service == service)
      {
        queue.removeElementAt(i);
      }
    }
  }

  /**
   * Stops the retrying; getInstance gives a new manager from now on.
   */
  public void close()
  {
    synchronized (ServiceManager.class)
    {
      if (instance == this)
      {
        instance = null;
      }
    }
    synchronized (this)
    {
      closed = true;
    }
  }

  private void retry()
  {
    while (true)
    {
      try
      {
        Thread.sleep(1000);
      }
      catch (InterruptedException e)
      {
        return;
      }
      synchronized (this)
      {
        if (closed)
        {
          return;
        }
        for (int i = 0; i < queue.size(); )
        {
          QueuedService queued = (QueuedService)queue.elementAt(i);
          try
          {
            // The call goes out even where its Push was closed since: the queue owns it.
            queued.response = queued.service.call(queued.method, queued.params);
            queue.removeElementAt(i);
          }
          catch (ServiceException e)
          {
            i++;
          }
        }
      }
    }
  }

  private static ServiceManager instance = null;
  private Vector queue = new Vector();
  private Thread retrier = null;
  private boolean closed = false;
}

/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging.
 */
package oracle.wireless.me.core;

import java.util.Vector;

/**
 * A call queued by the ServiceManager, retried until it reaches the server.
 */
public class QueuedService
{
  QueuedService(Service service, String method, Vector params)
  {
    this.service = service;
    this.method = method;
    this.params = params;
  }

  public Vector getParameters()
  {
    return params;
  }

  /**
   * @return true once a retry has reached the server
   */
  public boolean getInvocationStatus()
    throws ServiceException
  {
    return response != null;
  }

  /**
   * @return the server's Response, or null until a retry has reached it
   */
  public Response getResponse()
  {
    return response;
  }

  Service service;
  String method;
  Vector params;
  volatile Response response = null;
}

/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging. A call is a Java object stream over a socket of its
 * own: the application name, the method and the parameter Vector go out, a Response comes back.
 */
package oracle.wireless.me.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Vector;

public class Service
{
  Service(Connection conn)
  {
    this.conn = conn;
  }

  /**
   * Calls a method of the push application. A failed call is kept, so that
   * ServiceManager.queueService can queue it.
   */
  public Response invoke(String method, Vector params)
    throws ServiceException
  {
    if (closed || conn.closed)
    {
      throw new ServiceException(-1, "Service is closed");
    }
    try
    {
      return call(method, params);
    }
    catch (ServiceException e)
    {
      failedMethod = method;
      failedParams = params;
      throw e;
    }
  }

  Response call(String method, Vector params)
    throws ServiceException
  {
    try (Socket socket = new Socket(conn.host, conn.port))
    {
      ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
      out.writeObject(conn.application);
      out.writeObject(method);
      out.writeObject(params);
      out.flush();
      return (Response)new ObjectInputStream(socket.getInputStream()).readObject();
    }
    catch (ConnectException e)
    {
      throw new ServiceException(-2, e.getMessage());
    }
    catch (IOException | ClassNotFoundException e)
    {
      throw new ServiceException(-1, e.toString());
    }
  }

  public void close()
  {
    closed = true;
  }

  private Connection conn;
  private volatile boolean closed = false;
  String failedMethod;
  Vector failedParams;
}

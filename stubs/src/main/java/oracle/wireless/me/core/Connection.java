/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging.
 */
package oracle.wireless.me.core;

import java.net.URI;

/**
 * A connection to the push application of a server, named by a url "w3://host:port/pushname".
 */
public class Connection
{
  public Connection(String url)
  {
    URI uri = URI.create(url);
    host = uri.getHost();
    port = uri.getPort();
    application = uri.getPath().substring(1);
  }

  /**
   * The stand-in server serves one service an application, so the name is not sent.
   */
  public Service createService(String name)
  {
    return new Service(this);
  }

  public void close()
  {
    closed = true;
  }

  String host;
  int port;
  String application;
  volatile boolean closed = false;
}

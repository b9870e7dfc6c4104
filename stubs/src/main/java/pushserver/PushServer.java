/*
 * Stand-in for the maker's push server, which can't be had: it serves one push application, with
 * one login and the transports it is started with, to the stand-in client classes of
 * oracle.wireless.me.core. It delivers nothing: its outbox is a line printed a message ID.
 *
 * Start: java -cp target/classes pushserver.PushServer port pushname user password transport...
 */
package pushserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.wireless.me.core.Response;

public class PushServer implements Runnable
{
  public PushServer(int port, String application, String user, String password,
                    Vector transports, PrintStream outbox)
    throws IOException
  {
    socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.application = application;
    this.user = user;
    this.password = password;
    this.transports = transports;
    this.outbox = outbox;
  }

  public static void main(String[] args)
    throws IOException
  {
    Vector transports = new Vector();
    for (int i = 4; i < args.length; i++)
    {
      transports.addElement(args[i]);
    }
    new PushServer(Integer.parseInt(args[0]), args[1], args[2], args[3], transports, System.out).run();
  }

  /**
   * Answers one call a connection until the server is closed.
   */
  public void run()
  {
    while (!socket.isClosed())
    {
      try (Socket client = socket.accept())
      {
        ObjectInputStream in = new ObjectInputStream(client.getInputStream());
        Response response = answer((String)in.readObject(), (String)in.readObject(),
                                   (Vector)in.readObject());
        ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
        out.writeObject(response);
        out.flush();
      }
      catch (Exception e)
      {
        // A broken call is dropped; a closed server socket ends the loop.
      }
    }
  }

  public void close()
    throws IOException
  {
    socket.close();
  }

  private Response answer(String app, String method, Vector params)
  {
    if (!application.equals(app))
    {
      return new Response(1, null, "No push application " + app);
    }
    if (method.equals("getSupportedTransports"))
    {
      return new Response(0, transports, null);
    }
    if (!method.equals("sendMessage") && !method.equals("getStatuses"))
    {
      return new Response(1, null, "No method " + method);
    }
    if (!user.equals(params.elementAt(0)) || !password.equals(params.elementAt(1)))
    {
      return new Response(1, null, "Login refused");
    }
    Vector result = new Vector();
    if (method.equals("getStatuses"))
    {
      Enumeration ids = ((Vector)params.elementAt(2)).elements();
      while (ids.hasMoreElements())
      {
        result.addElement(given.contains(ids.nextElement()) ? "sent" : "unknown");
      }
      return new Response(0, result, null);
    }
    // sendMessage: "transport:sender" and "transport:recipients"
    String sender = (String)params.elementAt(2);
    String transport = sender.substring(0, sender.indexOf(':'));
    if (!transports.contains(transport))
    {
      return new Response(1, null, "Transport not supported: " + transport);
    }
    String recipients = (String)params.elementAt(3);
    StringTokenizer to = new StringTokenizer(recipients.substring(recipients.indexOf(':') + 1), ",");
    while (to.hasMoreTokens())
    {
      String id = String.valueOf(given.size() + 1);
      given.addElement(id);
      result.addElement(id);
      outbox.println(id + "\t" + transport + "\t" + sender.substring(transport.length() + 1) + "\t"
                     + to.nextToken().trim() + "\t" + params.elementAt(4) + "\t" + params.elementAt(5));
    }
    return new Response(0, result, null);
  }

  private ServerSocket socket;
  private String application, user, password;
  private Vector transports;
  private PrintStream outbox;
  private Vector given = new Vector();
}

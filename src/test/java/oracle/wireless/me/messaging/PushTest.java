/*
 * Tests Push and QueuedPushReq against a PushServer run on its own thread, bound to a loopback
 * port found free before each test. Tests open Push objects through open, which records them for
 * closeAll, and start the server only where needed, so tests without it see sends queued. The
 * server prints one tab-separated line per delivered message into outbox, and assertions search
 * that text for ID, transport, sender, recipient, subject and body. Queued sends are delivered by
 * background retries, so tests poll them through waitForResult.
 */
package oracle.wireless.me.messaging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pushserver.PushServer;

/**
 * The jobs of Push and QueuedPushReq against the stand-in push server on a free loopback port.
 */
public class PushTest
{
  /**
   * Set before each test and used both to bind the server and in every Push url, so client and
   * server meet.
   */
  private int port;
  private PushServer server;
  /**
   * The PrintStream given to the server autoflushes, so each printed line is here once println
   * returns.
   */
  private ByteArrayOutputStream outbox = new ByteArrayOutputStream();
  private Vector pushes = new Vector();

  @Before
  public void findPort()
    throws Exception
  {
    ServerSocket free = new ServerSocket(0);
    port = free.getLocalPort();
    free.close();
  }

  @After
  public void closeAll()
    throws Exception
  {
    // Closes every Push still recorded, then the server only if this test started one.
    for (int i = 0; i < pushes.size(); i++)
    {
      ((Push)pushes.elementAt(i)).close();
    }
    if (server != null)
    {
      server.close();
    }
  }

  private void startServer()
    throws Exception
  {
    Vector transports = new Vector();
    transports.addElement("sms");
    transports.addElement("email");
    // Application "push" and login alice/secret match the url path and user of open; the
    // transports come back in this order.
    server = new PushServer(port, "push", "alice", "secret", transports, new PrintStream(outbox, true));
    // run loops on accept until close shuts the socket, so it needs its own thread.
    new Thread(server).start();
  }

  private Push open(String password)
  {
    // Any password other than "secret" makes the server refuse the login.
    Push push = new Push("w3://localhost:" + port + "/push", "alice", password);
    pushes.addElement(push);
    return push;
  }

  private String[] waitForResult(QueuedPushReq req)
    throws Exception
  {
    // At most 50 polls of 100 ms, about five seconds, against retries about once a second; on
    // timeout the result is still asked for, which throws PushException.
    for (int i = 0; i < 50 && !req.getInvocationStatus(); i++)
    {
      Thread.sleep(100);
    }
    return req.getInvocationResult();
  }

  /**
   * Waits for the request to be delivered, then closes the Push, which waits for a retry under way,
   * so that the outbox is complete.
   */
  private String outboxAfterDelivery(Push push, QueuedPushReq req)
    throws Exception
  {
    waitForResult(req);
    push.close();
    // Already closed, so closeAll must not close it again.
    pushes.removeElement(push);
    return outbox.toString();
  }

  @Test
  public void sendsOneIdForEachRecipient()
    throws Exception
  {
    startServer();
    // Two comma-separated recipients give two IDs and two outbox lines, in recipient order.
    String[] ids = open("secret").sendMessageByTransport("sms", "me", "bob,carol", "Hello", "Hi");
    assertEquals(2, ids.length);
    assertTrue(outbox.toString().contains(ids[0] + "\tsms\tme\tbob\tHello\tHi"));
    assertTrue(outbox.toString().contains(ids[1] + "\tsms\tme\tcarol\tHello\tHi"));
  }

  @Test
  public void getsStatuses()
    throws Exception
  {
    startServer();
    Push push = open("secret");
    String[] ids = push.sendMessageByTransport("email", "me", "bob", "Hello", "Hi");
    // "none" was never given out as an ID, so the server answers "unknown" for it.
    assertArrayEquals(new String[] {"sent", "unknown"}, push.getStatuses(new String[] {ids[0], "none"}));
  }

  @Test
  public void getsSupportedTransports()
    throws Exception
  {
    startServer();
    assertArrayEquals(new String[] {"sms", "email"}, open("secret").getSupportedTransports());
  }

  @Test
  public void queuesSendWhileServerIsDown()
    throws Exception
  {
    Push push = open("secret");
    // No server listens, so the send gives null and the request is queued whole, recipients still
    // one string.
    assertNull(push.sendMessageByTransport("sms", "me", "bob,carol", "Hello", "Hi"));
    QueuedPushReq[] queued = push.getQueuedRequests();
    assertEquals(1, queued.length);
    assertEquals("me", queued[0].getSender());
    assertEquals("bob,carol", queued[0].getRecipients());
    assertEquals("Hello", queued[0].getSubject());
    assertEquals("Hi", queued[0].getBody());
  }

  @Test
  public void deliversQueuedSendOnceServerIsUp()
    throws Exception
  {
    Push push = open("secret");
    push.sendMessageByTransport("sms", "me", "bob", "Hello", "Hi");
    QueuedPushReq req = push.getQueuedRequests()[0];
    // Before delivery the status is false and the result throws instead of giving null.
    assertFalse(req.getInvocationStatus());
    try
    {
      req.getInvocationResult();
      fail("result before delivery");
    }
    catch (PushException e)
    {
    }
    // Started only now, so the queued call arrives on a later retry.
    startServer();
    String[] ids = waitForResult(req);
    assertTrue(req.getInvocationStatus());
    assertEquals(1, ids.length);
    assertTrue(outbox.toString().contains(ids[0] + "\tsms\tme\tbob\tHello\tHi"));
  }

  @Test
  public void cancelledSendIsNeverDelivered()
    throws Exception
  {
    Push push = open("secret");
    push.sendMessageByTransport("sms", "me", "bob", "Cancelled", "Hi");
    push.sendMessageByTransport("sms", "me", "bob", "Kept", "Hi");
    QueuedPushReq[] queued = push.getQueuedRequests();
    // cancel gives true and removes only that request.
    assertTrue(push.cancel(queued[0]));
    assertEquals(1, push.getQueuedRequests().length);
    assertEquals("Kept", push.getQueuedRequests()[0].getSubject());
    startServer();
    String sent = outboxAfterDelivery(push, queued[1]);
    assertTrue(sent.contains("Kept"));
    assertFalse(sent.contains("Cancelled"));
  }

  @Test
  public void lastCloseCancelsEveryQueuedSend()
    throws Exception
  {
    Push first = open("secret");
    Push other = open("secret");
    first.sendMessageByTransport("sms", "me", "bob", "Dropped", "Hi");
    // Closing one of two open Push objects leaves the other's queued request in place.
    other.close();
    assertEquals(1, first.getQueuedRequests().length);
    // Closing the last open one drops every queued request, so "Dropped" never reaches the server.
    first.close();
    pushes.removeAllElements();
    Push later = open("secret");
    // Nothing queued gives null, not an empty array.
    assertNull(later.getQueuedRequests());
    later.sendMessageByTransport("sms", "me", "bob", "Later", "Hi");
    startServer();
    String sent = outboxAfterDelivery(later, later.getQueuedRequests()[0]);
    assertTrue(sent.contains("Later"));
    assertFalse(sent.contains("Dropped"));
  }

  @Test
  public void refusesSendWithoutTransportOrRecipient()
    throws Exception
  {
    Push push = open("secret");
    try
    {
      // No server runs, so the exception comes from the empty transport, not from a connection.
      push.sendMessageByTransport("", "me", "bob", "Hello", "Hi");
      fail("no transport");
    }
    catch (PushException e)
    {
      assertEquals("No transport", e.getMessage());
    }
    try
    {
      push.sendMessageByTransport("sms", "me", null, "Hello", "Hi");
      fail("no recipient");
    }
    catch (PushException e)
    {
      assertEquals("No recipient", e.getMessage());
    }
  }

  @Test
  public void refusedLoginGivesNullAndQueuesNothing()
    throws Exception
  {
    startServer();
    Push push = open("wrong");
    // The server refuses the login, so the send and getStatuses give null and, unlike an
    // unreachable server, nothing is queued or printed.
    assertNull(push.sendMessageByTransport("sms", "me", "bob", "Hello", "Hi"));
    assertNull(push.getStatuses(new String[] {"1"}));
    assertNull(push.getQueuedRequests());
    assertEquals("", outbox.toString());
  }

  @Test
  public void nullIdsAndEmptyQueueGiveNothing()
    throws Exception
  {
    Push push = open("secret");
    // Both hold without any server.
    assertNull(push.getStatuses(null));
    assertFalse(push.cancel(null));
  }
}

/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging. It is also what the stand-in push server sends back.
 */
package oracle.wireless.me.core;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The answer of the push server to one call: a return code (0 is success), the String values
 * returned, if any, and a text, the reason of a refusal.
 */
public class Response implements Serializable
{
  public Response(int returnCode, Vector values, String string)
  {
    this.returnCode = returnCode;
    this.values = values;
    this.string = string;
  }

  public int getReturnCode()
  {
    return returnCode;
  }

  /**
   * @return the values returned, or null where there are none
   */
  public Enumeration getEnumeration()
  {
    return values == null ? null : values.elements();
  }

  public String getString()
  {
    return string;
  }

  private int returnCode;
  private Vector values;
  private String string;
}

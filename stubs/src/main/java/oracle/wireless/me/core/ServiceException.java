/*
 * Stand-in for the maker's client library class of this name, which can't be had: written from
 * its callers in oracle.wireless.me.messaging.
 */
package oracle.wireless.me.core;

/**
 * A failed service call. Error code -2: the server could not be reached; -1: any other failure.
 */
public class ServiceException extends Exception
{
  public ServiceException(int errorCode, String msg)
  {
    super(msg);
    this.errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  private int errorCode;
}

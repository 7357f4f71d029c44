package com.ibm.sysmgt.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Hashtable;

/**
 * Answers whether a host name names this machine, keeping each answer per host name.
 */
public class InetCache
{
  // host name -> Boolean
  private static Hashtable locals = new Hashtable();

  /**
   * True for null, "", "localhost", a loopback address and this machine's own names and
   * addresses; false for any other host, and for a name that does not resolve.
   */
  public static boolean isLocal( String host )
  {
    if( host == null || host.length() == 0 || "localhost".equalsIgnoreCase( host ) )
      return true;
    // Each Hashtable call is synchronized but this get and put are not atomic together; two
    // threads may both look the host up, storing the same answer.
    Boolean local = (Boolean) locals.get( host );
    if( local == null )
    {
      local = Boolean.valueOf( lookup( host ) );
      // False answers are kept too, so a name that failed to resolve stays non-local for the life
      // of the class.
      locals.put( host, local );
    }
    return local.booleanValue();
  }

  private static boolean lookup( String host )
  {
    try
    {
      // A match with this machine's own name needs no further resolution.
      if( host.equalsIgnoreCase( InetAddress.getLocalHost().getHostName() ) )
        return true;
      InetAddress[] addresses = InetAddress.getAllByName( host );
      for( int i = 0; i < addresses.length; i++ )
      {
        // A non-null interface means this machine owns the address.
        if( addresses[i].isLoopbackAddress() || NetworkInterface.getByInetAddress( addresses[i] ) != null )
          return true;
      }
    }
    catch( Exception E )
    {
    }
    // Any exception on the way, such as an unknown host, ends here as false.
    return false;
  }
}

/*
 * Maps a failed COM call's HRESULT to a CIMException. Missing object, namespace or class and a bad
 * object path all become CIM_ERR_NOT_FOUND. Invalid-query and already-exists codes get their CIM
 * counterparts. An unavailable RPC server becomes a transport exception with the id NO_CIMOM, and
 * every other code becomes CIM_ERR_FAILED. The original ComFailException and the optional data
 * array travel with the new exception.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.sun.wbem.cim.CIMException;

/**
 * Class provides mapping of COM Exceptions (HResult) to CIMExceptions.
 */
public class CIMWmiComException
      extends CIMWmiWrappedException
{
  public static final String COM_EXCEPTION = "COM_EXCEPTION";
  public static final int WBEM_E_INVALID_NAMESPACE = 0x8004100E;
  public static final int WBEM_E_INVALID_QUERY = 0x80041017;
  public static final int WBEM_E_ALREADY_EXISTS = 0x80041019;
  public static final int WBEM_E_INVALID_OBJECT_PATH = 0x8004103A;
  public static final int WBEM_E_INVALID_CLASS = 0x80041010;
  public static final int WBEM_E_NOT_FOUND = 0x80041002;

  public static final int  RPC_S_SERVER_UNAVAILABLE  = 0x800706BA;

  public CIMWmiComException( String id, ComFailException com )
  {
    super( id, com );
  }

  public CIMWmiComException( String id, ComFailException com, Object data[] )
  {
    super( id, com, data );
  }

  /**
   * The HRESULT constants are int literals with the high bit set, so they are negative. They match
   * getHResult's int value directly in the switch.
   */
  public static CIMException mapComFailException( ComFailException com, Object data[] )
  {
    switch( com.getHResult() )
    {
      case WBEM_E_NOT_FOUND:
      case WBEM_E_INVALID_NAMESPACE: 
      case WBEM_E_INVALID_CLASS:
      case WBEM_E_INVALID_OBJECT_PATH:
        return new CIMWmiComException( "CIM_ERR_NOT_FOUND", com, data );
      case WBEM_E_INVALID_QUERY:
        return new CIMWmiComException( "CIM_ERR_INVALID_QUERY", com, data );
      case WBEM_E_ALREADY_EXISTS:
        return new CIMWmiComException( "CIM_ERR_ALREADY_EXISTS", com, data );
      case RPC_S_SERVER_UNAVAILABLE: 
        return new CIMWmiTransportException("NO_CIMOM", com, data );  
      default:
        return new CIMWmiComException( "CIM_ERR_FAILED", com, data );
    }
  }

  public static CIMException mapComFailException( ComFailException com )
  {
    return mapComFailException( com, null );
  }

}

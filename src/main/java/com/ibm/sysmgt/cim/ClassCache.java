package com.ibm.sysmgt.cim;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

/**
 * A source of class definitions that keeps them once fetched.
 */
public interface ClassCache
{
  /**
   * Returns the class that the path names, in the path's namespace.
   */
  public CIMClass getCachedClass( CIMObjectPath path, boolean includeSystem ) throws CIMException;
}

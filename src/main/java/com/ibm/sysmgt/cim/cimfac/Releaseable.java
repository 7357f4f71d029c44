package com.ibm.sysmgt.cim.cimfac;

/**
 * An object holding resources that its user releases when done with it.
 */
public interface Releaseable
{
  /**
   * Releases the resources; the object is not used afterward.
   */
  public void close();
}

/*
 * Wraps a native qualifier set whose pointer is held in peer. Instances are created only inside
 * the package from an existing pointer, as WbemClassObject.wrapQualifierSet does. Callers read one
 * qualifier with Get, or walk them with BeginEnumeration, Next and EndEnumeration, and then call
 * release.
 */
package com.ibm.sysmgt.cim.wmi.wbem;

import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.com.WinSupport;

/**
 * A class representing the IQualifierSet interface.
 *
 */
public class WbemQualifierSet {

  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

  WbemQualifierSet(long peer) {
    this.peer = peer;
  }

  public synchronized native void release();

  protected void finalize() {
    try {
      release();
    } finally {
      try {
        super.finalize();
      } catch (Throwable t) {
      }
    }
  }

  private long peer;

  public native void BeginEnumeration(int enumFlags);
  public native void EndEnumeration();
  public native String Next(int flags, Variant qualifierValue, int[] flavor);
  public native Variant Get(String qualifierName, int[] flavor);

  /**
   * These flags are passed to BeginEnumeration to limit the walk to local or to propagated
   * qualifiers.
   */
  public static final int WBEM_FLAG_LOCAL_ONLY     = 0x10;
  public static final int WBEM_FLAG_PROPAGATED_ONLY = 0x20;


}

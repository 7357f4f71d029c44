/*
 * Java wrapper around a native WBEM locator whose pointer is kept in peer. The constructor
 * allocates it through create, ConnectServer opens a WbemServices for a namespace, and release
 * frees it; finalize also calls release. The static block loads cimwmi.dll and binds the natives,
 * swallowing failures, so a missing library shows up later as UnsatisfiedLinkError on the first
 * native call.
 */
package com.ibm.sysmgt.cim.wmi.wbem;

import com.ibm.sysmgt.cim.wmi.com.WinSupport;

/**
 * A class representing the IWbemLocator interface.
 *
 */
 public class WbemLocator {
    
  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

  private native long create();

  /**
   * Public, so callers can read or overwrite the native pointer directly.
   */
  public long peer;

  /**
   * Creates a new native locator.
   */
  public WbemLocator() {
    peer = create();
  }

  /**
   * How to connect to a remote namespace.
   */
  public native WbemServices ConnectServer(String networkResource, 
                                               String user, 
                                               String password,
                                               String locale, 
                                               int lSecurityFlags, 
                                               String authority);

  public synchronized native void release();

  protected void finalize() {
    try {
      release();
    } finally {
      try {
        // Exceptions from Object.finalize are discarded so finalization ends quietly.
        super.finalize();
      } catch (Throwable t) {
      }
    }
  }

}

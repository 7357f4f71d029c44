package com.ibm.sysmgt.cim.wmi.wbem;

import com.ibm.sysmgt.cim.wmi.com.WinSupport;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A class representing the IEnumWbemClassObject interface.
 *
 */
public class EnumWbemClassObject implements Enumeration {

  /**
   * The number of ms to wait for the next replies.
   */
  private static final int NEXT_TIMEOUT = 30000; // 30 seconds

  /**
   * The number of times to retry a next block.
   */
  private static final int NEXT_REPEAT  = 4;


  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

    // Releases the COM object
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
  private WbemClassObject[] cache;
  private int cacheLen;
  private int nextObject;

  private static final int cacheSize = 5;

  /**
   * cacheLen and nextObject start equal and nonzero, so the first hasMoreElements() fetches a
   * block.
   */
  EnumWbemClassObject(long peer) {
    this.peer = peer;
    cache = new WbemClassObject[cacheSize];
    cacheLen = cacheSize;
    nextObject = cacheSize;
  }

  /**
   * Returns true if there are more objects in this enumeration.  This
   * releases the COM object when it knows it doesn't have more
   * elements.
   *
   * @return true if another element is available
   */
  public boolean hasMoreElements() {
    if (nextObject < cacheLen) {
      return true;
    }
    // A block of zero means the enumeration is finished; cacheLen stays 0 and no further Next
    // calls are made.
    if (cacheLen > 0) {
      nextObject = 0;
      // An empty block is retried up to 4 times, each waiting up to 30000 ms, so the end can take
      // up to about two minutes to detect.
      for (int i=0; i<NEXT_REPEAT; ++i) {
        cacheLen = Next(NEXT_TIMEOUT, cache);
        if (cacheLen != 0) break;
      }
      boolean success = (nextObject < cacheLen);
      if (!success) {
        // The COM enumerator is released as soon as no element is left.
        release();
      }
      return success;
    }
    return false;
  }

  /**
   * Returns the next element in this enumeration as an Object.
   */
  public Object nextElement() {
    if (hasMoreElements()) {
      // Callers must cast to WbemClassObject; the slot is not cleared after it is handed out.
      return cache[nextObject++];
    }
    throw new NoSuchElementException();
  }


  /**
   * Fetches the next block of objects into the array and returns how many were read.
   */
  private native int Next(int lTimeout, WbemClassObject[] objects);

}

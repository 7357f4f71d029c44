package com.ibm.sysmgt.cim.wmi.com;

/**
 * A class representing a COM VARIANT.
 */
public class Variant {

  protected long peer;



  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

  /**
   * Constructor: Variant
   */
  public Variant() {
      // The native VARIANT is owned by this object until release() or unwrap() hands it off.
      peer = create();
  }

  /**
   * Constructor: Variant
   */
  private Variant(long peer) {
    this.peer = peer;
  }

  /**
   * Allocates the native VARIANT.
   */
  private native long create();


  /**
   * Destructor: finalize
   */
  protected void finalize() {
    // Finalization releases the native VARIANT; super.finalize() runs even if release throws, and
    // its own failure is ignored.
    try {
      release();
    } finally {
      try {
        super.finalize();
      } catch (Throwable t) {
      }
    }
  }

  /**
   * Release the COM object.
   */
  public synchronized native void release();

  /**
   * Extract the pointer to the COM interface and zero our
   * reference.
   */
  public synchronized long unwrap() {
    // After unwrap the caller owns the native pointer and this object holds 0, so a later release
    // or finalize acts on 0 rather than on the pointer handed out.
    long peer = this.peer;
    this.peer = 0;
    return peer;
  }

  // -----------------
  // special VARTYPEs 
  // -----------------

  /**
   * Empty variant.
   */
  public static final short VariantEmpty = 0;

  /**
   * Null variant.
   */
  public static final short VariantNull = 1;

  public static final short VT_NULL = VariantNull;

  // ----------------
  // simple VARTYPEs 
  // ----------------

  /**
   * 16-bit signed int (a short in Java).
   */
  public static final short VariantShort = 2;

  /**
   * 32-bit signed int (an int in Java).
   */
  public static final short VariantInt = 3;

  /**
   * 32-bit floating point (a float in Java).
   */
  public static final short VariantFloat = 4;

  /**
   * 64-bit floating point (a double in Java).
   */
  public static final short VariantDouble = 5;

  /**
   * 64-bit fixed point currency.
   */
  public static final short VariantCurrency = 6;

  /**
   * Date.
   */
  public static final short VariantDate = 7;

  /**
   * COM string (Java string).
   */
  public static final short VariantString = 8;

  /**
   * COM object reference (IDispatch).
   */
  public static final short VariantDispatch = 9;

  /**
   * 32-bit SCODE.
   */
  public static final short VariantError = 10;

  /**
   * 16-bit Boolean (a boolean in Java).
   */
  public static final short VariantBoolean = 11;

  /**
   * COM Variant.
   */
  public static final short VariantVariant = 12;

  /**
   * COM object reference (IUnknown).
   */
  public static final short VariantObject = 13;

  /**
   * 8-bit unsigned int.
   */
  public static final short VariantByte = 17;  

  // -------------------------------------
  // vartype modifiers
  // -------------------------------------

  /**
   * SAFEARRAY flag.
   */
  public static final short VariantArray = 8192;

  /**
   * By-reference flag.
   */
  public static final short VariantByref = 16384;

  // ---------------------
  // reserved VARTYPEs
  // ---------------------

  /**
   * Extract type bits from the vt.
   */
  public static final short VariantTypeMask = 4095;

  /**
   * Returns the boolean value; throws if the variant is not a boolean.
   */
  public boolean getBoolean()
      throws ClassCastException {
    // The check is an exact match on the whole vt, so a by-reference or array boolean is rejected
    // too.
    if (getvt() != VariantBoolean) throw new ClassCastException();
    return getBooleanNative();
  }

  public native void clear();

  private native boolean getBooleanNative();

  public native short getvt();

  public native void putNull();

  public native void putBoolean(boolean b);

  public native void putDouble(double d);

  public native void putFloat(float f);

  public native void putInt(int i);

  public native void putShort(short s);

  public native void putString(String s);

  public native boolean toBoolean()
      throws ClassCastException;

  public native double toDouble()
      throws ClassCastException;

  public native float toFloat()
      throws ClassCastException;

  public native int toInt()
      throws ClassCastException;

  public native short toShort()
      throws ClassCastException;

  public native String asString()
      throws ClassCastException;

  public native boolean[] toBooleanArray()
      throws ClassCastException;

  public native char[] toCharArray()
      throws ClassCastException;

  public native double[] toDoubleArray()
      throws ClassCastException;

  public native float[] toFloatArray()
      throws ClassCastException;

  public native int[] toIntArray()
      throws ClassCastException;

  public native short[] toShortArray()
      throws ClassCastException;

  public native String[] toStringArray()
      throws ClassCastException;

  public native void putBooleanArray(boolean[] b);

  public native void putCharArray(char[] c);

  public native void putDoubleArray(double[] d);

  public native void putFloatArray(float[] f);

  public native void putIntegerArray(int[] i);

  public native void putShortArray(short[] s);

  public native void putStringArray(String[] s);

  /**
   * This is a special-purpose String representation.
   */
  public String toString() {
    // Any ClassCastException from asString() passes through toString(), so printing a variant of
    // another type can throw.
    return asString();
  }

}

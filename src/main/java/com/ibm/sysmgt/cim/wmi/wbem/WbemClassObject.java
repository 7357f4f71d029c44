package com.ibm.sysmgt.cim.wmi.wbem;

import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.com.WinSupport;

/**
 * A class representing the IWbemClassObject interface.
 *
 */
public class WbemClassObject {

  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

  private native long create();

  // ------------------------
  // @MAPPING WMI TYPES START
  // ------------------------

  public static final int CIM_EMPTY       = 0;
  /**
   * These codes line up with the Variant VARTYPE values where both exist: 8 string, 3 int, 11
   * boolean.
   */
  public static final int CIM_STRING      = 8;
  public static final int CIM_SINT8       = 16;
  public static final int CIM_SINT16      = 2;
  public static final int CIM_SINT32      = 3;
  public static final int CIM_SINT64      = 20;
  public static final int CIM_UINT8       = 17;
  public static final int CIM_UINT16      = 18;
  public static final int CIM_UINT32      = 19;
  public static final int CIM_UINT64      = 21;
  public static final int CIM_REAL32      = 4;
  public static final int CIM_REAL64      = 5;
  public static final int CIM_DATETIME    = 101;
  public static final int CIM_BOOLEAN     = 11;
  public static final int CIM_REFERENCE   = 102;
  public static final int CIM_CHAR16      = 103;
  public static final int CIM_OBJECT      = 13;

  // ----------------------
  // @MAPPING WMI TYPES END
  // ----------------------


  // ----------------------
  // @MAPPING WMI FLAGS START
  // ----------------------

  public static final int CIM_FLAG_ARRAY = 0x2000;

  // Flags passed in the flags parameter with BeginEnumeration
  public static final int WBEM_FLAG_KEYS_ONLY                = 4;
  public static final int WBEM_FLAG_NONSYSTEM_ONLY           = 0x40;

  // Flavor flags for qualifiers and class properties
  public static final int WBEM_FLAVOR_FLAG_PROPAGATE_TO_INSTANCE = 0x1;
  public static final int WBEM_FLAVOR_FLAG_PROPAGATE_TO_DERIVED_CLASS = 0x2;
  
  // Mask to get only propagation flags
  public static final int WBEM_FLAVOR_MASK_PROPAGATION = 0xF;
  
  // Allows overriding in subclasses. This is the default flavor.  
  // Use WBEM_FLAVOR_NOT_OVERRIDABLE to change the default.
  public static final int WBEM_FLAVOR_OVERRIDABLE = 0x0;
  
  // Disallows overriding in subclasses.  This must be used to change the default
  // flavor setting.
  public static final int WBEM_FLAVOR_NOT_OVERRIDABLE = 0x10;
  
  // Mask to get only override flags
  public static final int WBEM_FLAVOR_MASK_PERMISSIONS = 0x10;

  // Indication of origin: the value of this flag is reset to <ORIGIN_LOCAL> whenever a write 
  // operation is performed unless it is performed with 
  // WBEM_FLAG_NONSYSTEM_ONLY
  public static final int WBEM_FLAVOR_ORIGIN_LOCAL = 0x0;
  /**
   * Origin values are read by masking with WBEM_FLAVOR_MASK_ORIGIN, 0x60.
   */
  public static final int WBEM_FLAVOR_ORIGIN_PROPAGATED = 0x20;
  public static final int WBEM_FLAVOR_ORIGIN_SYSTEM = 0x40;
  
  // Mask to get only origin flags
  public static final int WBEM_FLAVOR_MASK_ORIGIN = 0x60;

  // Can be set when <ORIGIN_PROPAGATED> is specified to indicate the 
  // qualifier value has changed locally in some ancestor class. 
  public static final int WBEM_FLAVOR_NOT_AMENDED = 0x0;
  public static final int WBEM_FLAVOR_AMENDED = 0x80;

  // Mask to get only amended flags
  public static final int WBEM_FLAVOR_MASK_AMENDED = 0x80;

  // ----------------------
  // @MAPPING WMI FLAGS END
  // ----------------------


 /**
  * Creates a new native object.
  */
  public WbemClassObject() {
    // The native object is released by release() or by finalization.
    peer = create();
  }

  public WbemClassObject(long peer) {
    // Takes ownership of an already created native pointer; it is released by release() or
    // finalization.
    this.peer = peer;
  }

  /**
   * Extract the native pointer and zero our reference.
   */
  public synchronized long unwrap() {
    // After unwrap the caller owns the pointer and this object holds 0.
    long peer = this.peer;
    this.peer = 0;
    return peer;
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

  /**
   * Get the value of the named property.
   * @param property The name of the property.
   * @param value A VARIANT which will hold the value.
   * @param flavorFlags An array which will hold the flavor flags.
   * @return Zero if successful, otherwise an error code.
   */
  public native int Get(String property, Variant value, int[] flavorFlags);

  /**
   * Returns the value of a String property.
   */
  public String getStringProperty(String p)
      throws ClassCastException {
    Variant var = new Variant();
    // The returned status code is ignored; asString() on an unset variant is what fails.
    Get(p, var, null);
    return var.asString();
  }

  /**
   * Returns the value of a REFERENCE property.
   */
  public String getReferenceType(String p) {

    Variant  qv = null;
    WbemQualifierSet qset = null;
    try {
      qset = GetPropertyQualifierSet(p);
      // CIMTYPE for a reference reads like "ref:ClassName"; the text after the first ':' is
      // returned.
      qv = qset.Get("CIMTYPE", null);
      String Cimtype = qv.asString();
      // With no ':' indexOf gives -1, so the whole string is returned.
      return Cimtype.substring(Cimtype.indexOf(':') + 1);
    } finally {
      // Both native handles are released even when the lookup throws.
      if (qset != null) {
        qset.release();
      }
      if (qv != null) {
        qv.release();
      }
    }

  }


  public native void BeginEnumeration(int flags);

  public native void EndEnumeration();

  public native String Next(Variant propertyName, int[] flavorFlags, 
                            int[] type);

  private static WbemQualifierSet wrapQualifierSet(long l) {
    // Has no Java caller here.
    return new WbemQualifierSet(l);
  }

  public native WbemQualifierSet GetQualifierSet();

  public native WbemQualifierSet GetPropertyQualifierSet(String property);

  public native WbemQualifierSet GetMethodQualifierSet(String method);

  public native WbemClassObject SpawnInstance();

  /**
   * Sets the value of the named property.
   *
   * @param property The name of the property.
   * @param var The value to set.
   * @param type The type of the data in <code>var</code>.
  */
  public native void Put(String property, Variant var, int type);

  public native void BeginMethodEnumeration(int flags);

  public native void EndMethodEnumeration();

  public native String NextMethod(int flags, WbemClassObject[] inParam, 
                                  WbemClassObject[] outParam);

  public native void GetMethod(String method, int flags, 
                               WbemClassObject[] inParam, 
                               WbemClassObject[] outParam);
}

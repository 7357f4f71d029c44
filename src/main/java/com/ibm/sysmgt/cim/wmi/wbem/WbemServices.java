package com.ibm.sysmgt.cim.wmi.wbem;

import com.ibm.sysmgt.cim.wmi.com.WinSupport;

/**
 * A class representing the IWbemServices interface.
 */
 public class WbemServices {

  static {
    try {
      WinSupport.loadDll();
      initClass();
    } catch (Exception e) {}
  }

  public native static void initClass();

  private long peer;

  public static final boolean LOG = true;

  // ---------------------------------
  // @MAPPING BEGIN WMI FLAGS
  // ---------------------------------

  /**
   * If this flag is specified, the method returns immediately,
   * regardless of how long it takes the actual method to complete its
   * operation.
   */
  public static final int WBEM_FLAG_RETURN_IMMEDIATELY  = 0x10;

  /**
   * If this flag is specified and an implementation supports it, the
   * <code>GetObject</code> method is to fail if it requires any
   * instance providers.
   */
  public static final int WBEM_FLAG_DIRECT_READ  = 0x200;

  /**
   * If specified, the qualifier retrieved will be obtained using the
   * version of the class in the repository with the amended
   * qualifiers.
   */
  public static final int WBEM_FLAG_USE_AMENDED_QUALIFIERS = 0x20000;

  /**
   * Asks that returned objects can be located by their path.
   */
  public static final int WBEM_FLAG_ENSURE_LOCATABLE = 0x100;

  /**
   * If this flag is specified, a generic class definition with all of
   * the system properties defined but no class-specific properties or
   * qualifiers is returned.
   */
  public static final int WBEM_FLAG_PROTOTYPE = 2;


  /**
   * Values overlap: DEEP and CREATE_OR_UPDATE are 0, and SHALLOW and UPDATE_ONLY are 1; which one
   * is meant depends on the method called.
   */
  public static final int WBEM_FLAG_DEEP = 0;

  public static final int WBEM_FLAG_SHALLOW = 1;

  public static final int WBEM_FLAG_CREATE_OR_UPDATE = 0;

  public static final int WBEM_FLAG_UPDATE_ONLY = 1;

  /**
   * Creation fails if an object of the same name already exists.
   */
  public static final int WBEM_FLAG_CREATE_ONLY = 2;

  public static final int WBEM_FLAG_UPDATE_SAFE_MODE = 0x20;

  public static final int WBEM_FLAG_UPDATE_FORCE_MODE = 0x40;

  // ---------------------------------
  // @MAPPING END WMI FLAGS
  // ---------------------------------  

  /**
   * Wraps the given native pointer.
   */
  public WbemServices(long peer) {
    // Takes ownership of the native pointer; it is released by release() or finalization.
    this.peer = peer;
  }

  public synchronized native void release();

  /**
   * Destructor: finalize
   */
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

  /**
   * Retrieves a class or an instance from the current namespace,
   * depending on the value of objectPath; synchronous.
   *
   * @param objectPath Path to the class or instance to retrieve.
   * @param flags A flag that controls the behaviour of the
   * operation.
   */
  public native WbemClassObject GetObject(String objectPath, int flags);

  /**
   * Executes a query.
   */
  public native EnumWbemClassObject execQuery(String query, 
                                              int flags);

  /**
   * Creates an enumerator of all instances of the specified class.
   *
   * @param className The class whose instances are to be
   * enumerated.
   * @param flags A WBEM_FLAG_* flag.
   */
  public native EnumWbemClassObject CreateInstanceEnum(String className, 
                                                       int flags);

  public native WbemClassObject GetInstance(String objectPath, int flags);

  /**
   * Creates an enumerator for a given superclass.
   */
  public native EnumWbemClassObject CreateClassEnum(String parentPath, 
                                                    int flags);

  /**
   * Connects to a new namespace.
   */
  public native WbemServices OpenNameSpace(String namespace);

  /**
   * Has no Java caller here.
   */
  private static WbemClassObject wrapWbemClassObject(long l) {
    return new WbemClassObject(l);
  }

  /**
   * Has no Java caller here.
   */
  private static EnumWbemClassObject wrapEnumWbemClassObject(long l) {
    return new EnumWbemClassObject(l);
  }
  
 /**
  * Save an instance
  *
  * @param obj The instance to save.
  * @param flags A flag that controls the behaviour of the operation.
  */
  public native void PutInstance(WbemClassObject obj, int flags);
  
 /**
  * Execute a method call
  *
  * @param objectPath Path to the object the method is called on.
  * @param strMethodName Name of the method.
  * @param lFlags A flag that controls the behaviour of the operation.
  * @param inParam The input parameters.
  */  
  public native WbemClassObject ExecMethod(String objectPath, String strMethodName, int lFlags, WbemClassObject inParam);
  
 /**
  * Delete a class from the CIM repository and commit the operation.
  *
  * @param strClass Path to the class to delete.
  * @param lFlags A flag that controls the behaviour of the operation.
  */  
  public native void DeleteClass(String strClass, int lFlags);
  
 /**
  * Delete an instance from the CIM repository and commit the operation. 
  *
  * @param strObjectPath Path to the Instance to delete.
  * @param lFlags A flag that controls the behaviour of the operation.
  */  
  public native void DeleteInstance(String strObjectPath, int lFlags);    


}

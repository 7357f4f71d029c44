/*
 * Exception type for failed COM calls: each constructor hands its arguments straight to
 * ComException, and the no-argument form supplies E_FAIL as the code.
 */
package com.ibm.sysmgt.cim.wmi.com;

/**
 * A standard com exception.
 */
 public class ComFailException extends ComException { 

  /**
   * The E_FAIL HRESULT.
   */
  public static final int E_FAIL = -2147467259;

  /**
   * Constructor: ComFailException 
   *
   */
  public ComFailException(int code, String message, String source, 
                       String helpFile, int helpContext) {
    super(code, message, source, helpFile, helpContext);
  }

  public ComFailException(int code, String message) {
    super(code, message);
  }

  public ComFailException(int code, String message, String source, 
                       int helpContext) {
    super(code, message, source, helpContext);
  }

  public ComFailException(String message) {
    super(message);
  }

  public ComFailException(int code) {
    super(code);
  }

  public ComFailException() {
    // With no arguments the code falls back to E_FAIL, so the exception still carries an HRESULT.
    super(E_FAIL);
  }

  /**
   * Throw a new ComFailException.
   */
  public static void throwNew(int code) {
    // Always throws, so it never returns to its caller.
    throw new ComFailException(code);
  }

}

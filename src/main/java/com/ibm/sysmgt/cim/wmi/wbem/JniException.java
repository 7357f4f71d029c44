package com.ibm.sysmgt.cim.wmi.wbem;

/**
 * A JniException.
 *
 */
public class JniException extends RuntimeException {

  /**
   * Constructs a JniException from the given message.
   *
   * @param   message   Message.
   */
  public JniException(String message) {
    // Unchecked, so native code can raise it without a throws clause.
    super(message);
  }

}

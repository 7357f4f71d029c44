package com.ibm.sysmgt.cim.wmi.com;

/**
 * A COM exception carrying its HRESULT.  Unchecked, so that native methods
 * can throw it without a throws clause.
 */
public class ComException extends RuntimeException {

  /**
   * The HRESULT.
   */
  protected int hr;

  /**
   * Only the full constructors set these; the others leave them null or 0.
   */
  protected String source;

  protected String helpFile;

  protected int helpContext;

  public ComException(int code, String message, String source,
                      String helpFile, int helpContext) {
    super(message);
    this.hr = code;
    this.source = source;
    this.helpFile = helpFile;
    this.helpContext = helpContext;
  }

  /**
   * source and helpFile stay null, and helpContext stays 0.
   */
  public ComException(int code, String message) {
    super(message);
    this.hr = code;
  }

  public ComException(int code, String message, String source,
                      int helpContext) {
    this(code, message, source, null, helpContext);
  }

  /**
   * hr stays 0.
   */
  public ComException(String message) {
    super(message);
  }

  public ComException(int code) {
    // The code is printed unsigned in hex, so -1 gives "HRESULT 0xffffffff".
    super("HRESULT 0x" + Integer.toHexString(code));
    this.hr = code;
  }

  /**
   * Returns the HRESULT.
   */
  public int getHResult() {
    return hr;
  }

}

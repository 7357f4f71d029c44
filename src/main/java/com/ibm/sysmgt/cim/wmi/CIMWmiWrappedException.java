package com.ibm.sysmgt.cim.wmi;

/**
 * This exception wraps a non-CIM Throwable so that it can travel as a CIMException.
 */
public class CIMWmiWrappedException extends CIMWmiException {

    /**
     * The message key for exceptions to whose original exception
     * should be wrapped.
     */
    public static final String EXCEPTION = "EXCEPTION";

    /**
     * An internal exception which, if attached to a CIMWmiException
     * as a wrapped exception object, directs that the CIMWmiException not
     * be displayed directly as it is, but displayed instead as a 
     * chain extension of the wrapped exception.
     */
    Throwable wrappedException;

    /**
     * Create a CIMWmiWrappedException with a simple string message.
     * @param message The message for this exception.
     */
    public CIMWmiWrappedException(String msg, Throwable e) {
        // The Throwable is handed to super as a template parameter, not as a cause, which is why
        // it is also stored in this field.
        super(msg,e);
	this.wrappedException = e;
    }

    /**
     * Create a CIMWmiWrappedException with a message with a one fill-in
     * parameter.
     * @param message The message template for this exception.
     * @param param A parameter for the message template.
     */
    public CIMWmiWrappedException(String msg, Throwable e, Object arg0) {
        // The super argument order is argument first, then the wrapped Throwable as a further
        // parameter.
        super(msg, arg0, e);
	this.wrappedException = e;
    }

    /**
     * Create a CIMWmiWrappedException with a message with a two fill-in
     * parameters.
     * @param message The message template for this exception.
     * @param param0 Parameter 0 for the message template.
     * @param param1 Parameter 1 for the message template.
     */
    public CIMWmiWrappedException(String msg, Throwable e, Object arg0, Object arg1) {
        super(msg, arg0, arg1, e);
	this.wrappedException = e;
    }

    /**
     * Create a CIMWmiException with a message with an arbitrary number
     * of fill-in parameters.
     * @param message The message template for this exception.
     * @param params An array of arbitrary length containing parameters 
     *		    to be used to fill in parts of the error message.
     */
    public CIMWmiWrappedException(String msg, Throwable e, Object args[]) {
        // The Throwable is kept only in this field here. mapException reaches this form with the
        // key "EXCEPTION".
        super(msg);
	this.wrappedException = e;
	// The params are set after construction because CIMWmiException has no constructor that takes
	// both a message and an array alone plus a cause.
	super.setParams(args);
    }

    /**
     * Cause the stacktrace for this exception to be printed to stderr.
     * In addition, the trace for the wrapped exception is also printed,
     * since the wrapped exception is not displayed directly 
     * in the stack trace for this exception.
     *
     */
    public void printStackTrace() {
	super.printStackTrace();
	System.err.println("Wrapped Exception:");
	// A null wrapped exception would throw NullPointerException here.
	wrappedException.printStackTrace();
    }

    /**
     * Cause the stacktrace for this exception to be printed to the
     * specified stream.
     * In addition, the trace for the wrapped exception is also printed,
     * since the wrapped exception is not displayed directly 
     * in the stack trace for this exception.
     *
     * @param s The stream to which the stack trace should be printed.
     *
     */
    public void printStackTrace(java.io.PrintStream s) {
	super.printStackTrace(s);
	s.println("Wrapped Exception:");
	wrappedException.printStackTrace(s);
    }

    /**
     * Cause the stacktrace for this exception to be printed to the
     * specified writer.
     * In addition, the trace for the wrapped exception is also printed,
     * since the wrapped exception is not displayed directly 
     * in the stack trace for this exception.
     *
     * @param s The writer to which the stack trace should be written.
     *
     */
    public void printStackTrace(java.io.PrintWriter s) {
	super.printStackTrace(s);
	s.println("Wrapped Exception:");
	wrappedException.printStackTrace(s);
    }
}

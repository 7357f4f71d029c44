package com.ibm.sysmgt.cim.wmi;

/**
 * This unchecked exception wraps a checked exception so that it can escape Enumeration methods,
 * which cannot declare checked exceptions.
 */
public class CIMWmiWrappedRuntimeException extends RuntimeException {
    /**
     * An internal exception which, if attached to a
     * CIMWmiWrappedRuntimeException as a wrapped exception object,
     * directs that the CIMWmiWrappedRuntimeException not be displayed
     * directly as it is, but displayed instead as a chain extension of
     * the wrapped exception.
     */
    Throwable wrappedException;

    /**
     * Create a CIMWmiWrappedRuntimeException wrapping another exception.
     * @param e The exception to be wrapped.
     */
    public CIMWmiWrappedRuntimeException(Throwable e) {
        // There is no message or cause on the superclass; the wrapped exception is reachable only
        // through this field and the printed traces.
        super();
	this.wrappedException = e;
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
	// The wrapped trace is printed after this one, because super() recorded no cause.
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


    /**
     * An unchecked exception is passed through untouched, and only a checked one gets wrapped, so
     * a RuntimeException is never double-wrapped.
     */
    public static RuntimeException mapException(Throwable e) {
	if (e instanceof RuntimeException) {
	    return (RuntimeException)e;
        } else {
	    return new CIMWmiWrappedRuntimeException(e);
	}
    }
}

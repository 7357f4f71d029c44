/*
 * Wraps a lower-level Throwable in a CIMTransportException and keeps it in a field, so that each
 * printStackTrace overload prints this exception's trace, then a "Wrapped Exception:" marker, then
 * the wrapped trace to the same destination.
 */
package com.ibm.sysmgt.cim.wmi;

import com.sun.wbem.cim.CIMTransportException;

public class CIMWmiTransportException extends CIMTransportException {
    /**
     * Must be non-null, because every printStackTrace overload dereferences it.
     */
    Throwable wrappedException;
 
    public CIMWmiTransportException(String msg, Throwable e) {
        super(msg,e);
        this.wrappedException = e;
    }
 
    public CIMWmiTransportException(String msg, Throwable e, Object arg0) {
        // The superclass takes the message parameters before the Throwable, the reverse of this
        // constructor's order.
        super(msg, arg0, e);
        this.wrappedException = e;
    }
 
    public CIMWmiTransportException(String msg, Throwable e, Object arg0, Object arg1) {
        super(msg, arg0, arg1, e);
        this.wrappedException = e;
    }
 
    public CIMWmiTransportException(String msg, Throwable e, Object args[]) {
        // The Throwable is not passed to the superclass here, so only the field keeps it; the
        // parameter array is attached afterwards through setParams.
        super(msg);
        this.wrappedException = e;
        super.setParams(args);
    }
 
    public void printStackTrace() {
        super.printStackTrace();
        System.err.println("Wrapped Exception:");
        wrappedException.printStackTrace();
    }
 
    public void printStackTrace(java.io.PrintStream s) {
        super.printStackTrace(s);
        s.println("Wrapped Exception:");
        wrappedException.printStackTrace(s);
    }
 
    public void printStackTrace(java.io.PrintWriter s) {
        super.printStackTrace(s);
        s.println("Wrapped Exception:");
        wrappedException.printStackTrace(s);
    }
}

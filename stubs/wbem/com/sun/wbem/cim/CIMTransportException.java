/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A CIM error in reaching the CIM Object Manager; it may carry a cause.
 */
public class CIMTransportException extends CIMException {

    public CIMTransportException(String id) {
        super(id);
    }

    public CIMTransportException(String id, Throwable cause) {
        super(id);
        initCause(cause);
    }

    public CIMTransportException(String id, Object param, Throwable cause) {
        super(id, param);
        initCause(cause);
    }

    public CIMTransportException(String id, Object param0, Object param1, Throwable cause) {
        super(id, param0, param1);
        initCause(cause);
    }
}

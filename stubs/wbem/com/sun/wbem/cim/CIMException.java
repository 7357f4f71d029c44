/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A CIM error: an ID such as "CIM_ERR_NOT_FOUND" and the parameters that go with it.
 */
public class CIMException extends Exception {

    private String id;

    private Object[] params;

    public CIMException() {
        this(null, new Object[0]);
    }

    public CIMException(String id) {
        this(id, new Object[0]);
    }

    public CIMException(String id, Object param) {
        this(id, new Object[] { param });
    }

    public CIMException(String id, Object param0, Object param1) {
        this(id, new Object[] { param0, param1 });
    }

    public CIMException(String id, Object param0, Object param1, Object param2) {
        this(id, new Object[] { param0, param1, param2 });
    }

    public CIMException(String id, Object[] params) {
        super(id);
        this.id = id;
        this.params = params;
    }

    public String getID() {
        return id;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public String getMessage() {
        return params == null || params.length == 0 ? id : id + ": " + java.util.Arrays.asList(params);
    }
}

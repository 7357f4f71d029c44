/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * A method: name, return type, parameters and qualifiers.
 */
public class CIMMethod extends CIMTypedElement {

    private Vector parameters = new Vector();

    public CIMMethod(String name) {
        super(name);
    }

    public Vector getParameters() {
        return parameters;
    }

    public void setParameters(Vector parameters) {
        this.parameters = parameters;
    }
}

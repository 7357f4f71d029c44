/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A method parameter: name, type and qualifiers.
 */
public class CIMParameter extends CIMTypedElement {

    public CIMParameter(String name) {
        super(name);
    }
}

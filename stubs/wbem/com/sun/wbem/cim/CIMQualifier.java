/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A named qualifier value.
 */
public class CIMQualifier {

    private String name;

    private CIMValue value;

    public CIMQualifier(String name) {
        this.name = name;
    }

    public CIMQualifier(String name, CIMQualifierType type) {
        this(name);
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
    }

    public String toString() {
        return name + "(" + value + ")";
    }
}

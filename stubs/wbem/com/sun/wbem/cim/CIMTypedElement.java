/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A qualified element with a data type.  The type object given to setType is kept as it is.
 */
public class CIMTypedElement extends CIMQualifiedElement {

    private CIMDataType type;

    private int size = -1;

    CIMTypedElement(String name) {
        super(name);
    }

    public CIMDataType getType() {
        return type;
    }

    public void setType(CIMDataType type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * A property: name, type, value and qualifiers.
 */
public class CIMProperty extends CIMTypedElement implements Cloneable {

    private CIMValue value;

    private String originClass;

    /**
     * The type is the value's own.
     */
    public CIMProperty(String name, CIMValue value) {
        super(name);
        this.value = value;
        if (value != null) {
            setType(value.getType());
        }
    }

    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
    }

    public void setOriginClass(String originClass) {
        this.originClass = originClass;
    }

    /**
     * A copy with its own qualifier list.
     */
    public Object clone() {
        try {
            CIMProperty p = (CIMProperty) super.clone();
            p.qualifiers = qualifiers == null ? null : (Vector) qualifiers.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return name + "=" + value;
    }
}

/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * The declaration of a qualifier: its type.
 */
public class CIMQualifierType {

    private CIMDataType type;

    public void setType(CIMDataType type) {
        this.type = type;
    }
}

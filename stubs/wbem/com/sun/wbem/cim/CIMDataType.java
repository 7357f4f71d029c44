/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A CIM data type: one of the predefined type codes, or a reference to a named class.
 */
public class CIMDataType {

    public static final int REFERENCE = 28;

    private static final String[] NAMES = {
        "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
        "string", "boolean", "real32", "real64", "datetime", "char16" };

    private static final CIMDataType[] PREDEFINED = new CIMDataType[31];

    private int type;

    private String refClassName;

    public CIMDataType(int type) {
        this.type = type;
    }

    /**
     * A reference to the named class.
     */
    public CIMDataType(String refClassName) {
        this.type = REFERENCE;
        this.refClassName = refClassName;
    }

    /**
     * Returns one shared object per type code.
     */
    public static synchronized CIMDataType getPredefinedType(int type) {
        if (PREDEFINED[type] == null) {
            PREDEFINED[type] = new CIMDataType(type);
        }
        return PREDEFINED[type];
    }

    public int getType() {
        return type;
    }

    public boolean isArrayType() {
        return getType() >= 14 && getType() <= 27;
    }

    public String toString() {
        int t = getType();
        if (t == REFERENCE) {
            return refClassName + " REF";
        }
        if (t >= 0 && t < 28) {
            return NAMES[t % 14] + (t >= 14 ? "[]" : "");
        }
        return "NULL";
    }
}

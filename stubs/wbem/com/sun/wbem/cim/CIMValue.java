/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A value and its CIM data type.
 */
public class CIMValue {

    private Object value;

    private CIMDataType type;

    /**
     * The type is taken from the class of a scalar value; new CIMValue(null) holds nothing.
     */
    public CIMValue(Object value) {
        this(value, typeOf(value));
    }

    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
        this.type = type;
    }

    private static CIMDataType typeOf(Object value) {
        Class[] classes = { UnsignedInt8.class, Byte.class, UnsignedInt16.class, Short.class,
                            UnsignedInt32.class, Integer.class, UnsignedInt64.class, Long.class,
                            String.class, Boolean.class, Float.class, Double.class,
                            CIMDateTime.class, Character.class };
        for (int t = 0; t < classes.length; t++) {
            if (classes[t].isInstance(value)) {
                return CIMDataType.getPredefinedType(t);
            }
        }
        if (value instanceof CIMObjectPath) {
            return new CIMDataType(((CIMObjectPath) value).getObjectName());
        }
        return null;
    }

    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return type;
    }

    public String toString() {
        return String.valueOf(value);
    }
}

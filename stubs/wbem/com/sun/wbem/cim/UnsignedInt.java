/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * The unsigned integers of up to 32 bits; values outside their range are refused.
 */
abstract class UnsignedInt extends Number {

    private long value;

    UnsignedInt(long value, int bits) {
        if (value < 0 || value >= (1L << bits)) {
            throw new NumberFormatException("Out of range for uint" + bits + ": " + value);
        }
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedInt) o).value == value;
    }

    public int hashCode() {
        return (int) value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}

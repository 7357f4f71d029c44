/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.math.BigInteger;

/**
 * An unsigned 64-bit integer; values outside MIN_VALUE..MAX_VALUE are refused.
 */
public class UnsignedInt64 extends Number {

    public static final BigInteger MIN_VALUE = BigInteger.ZERO;

    public static final BigInteger MAX_VALUE = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    private BigInteger value;

    public UnsignedInt64(BigInteger value) {
        if (value.compareTo(MIN_VALUE) < 0 || value.compareTo(MAX_VALUE) > 0) {
            throw new NumberFormatException("Out of range for uint64: " + value);
        }
        this.value = value;
    }

    /**
     * Takes a decimal string.
     */
    public UnsignedInt64(String value) {
        this(new BigInteger(value));
    }

    public int intValue() {
        return value.intValue();
    }

    public long longValue() {
        return value.longValue();
    }

    public float floatValue() {
        return value.floatValue();
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    public boolean equals(Object o) {
        return o instanceof UnsignedInt64 && ((UnsignedInt64) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}

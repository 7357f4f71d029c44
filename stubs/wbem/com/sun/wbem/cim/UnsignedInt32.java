/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * An unsigned 32-bit integer.
 */
public class UnsignedInt32 extends UnsignedInt {

    public UnsignedInt32(long value) {
        super(value, 32);
    }
}

/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * An unsigned 8-bit integer.
 */
public class UnsignedInt8 extends UnsignedInt {

    public UnsignedInt8(short value) {
        super(value, 8);
    }
}

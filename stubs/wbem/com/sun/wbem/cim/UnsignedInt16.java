/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * An unsigned 16-bit integer.
 */
public class UnsignedInt16 extends UnsignedInt {

    public UnsignedInt16(int value) {
        super(value, 16);
    }
}

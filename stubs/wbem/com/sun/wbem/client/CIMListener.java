/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.client;

/**
 * A receiver of CIM indications.
 */
public interface CIMListener {
}

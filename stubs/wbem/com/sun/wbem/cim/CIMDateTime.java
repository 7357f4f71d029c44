/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

/**
 * A CIM datetime in the DMTF form yyyymmddHHMMSS.mmmmmmsUUU, or an interval in the form
 * ddddddddHHMMSS.mmmmmm:000.
 */
public class CIMDateTime {

    private String text;

    /**
     * Throws IllegalArgumentException for any other form.
     */
    public CIMDateTime(String text) {
        if (text == null || text.length() != 25 || text.charAt(14) != '.') {
            throw new IllegalArgumentException("Invalid datetime: " + text);
        }
        char sign = text.charAt(21);
        boolean interval = sign == ':';
        if (sign != '+' && sign != '-' && !(interval && text.endsWith("000"))) {
            throw new IllegalArgumentException("Invalid datetime: " + text);
        }
        for (int i = 0; i < 25; i++) {
            if (i != 14 && i != 21 && !Character.isDigit(text.charAt(i))) {
                throw new IllegalArgumentException("Invalid datetime: " + text);
            }
        }
        this.text = text;
    }

    public String toString() {
        return text;
    }
}

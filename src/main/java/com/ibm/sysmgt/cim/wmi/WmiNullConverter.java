package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.sun.wbem.cim.CIMValue;

/**
  WMI null value converter.  Provides locale-independent conversion
  routines between NULL VARIANT and CIM values.
 */

class
WmiNullConverter extends WmiValueConverter {
    /**
     * The 8 passed to the superclass is the WMI string type code; getType reports the CIM null
     * code 30.
     */
    WmiNullConverter() {
        super(8);
    }

    public int getType() {
        return 30;
    }

    public String toString() {
        return "NULL";
    }

    public String toMof() {
        return toString();
    }

    /**
     * A NULL variant always maps to a Java null, not to a CIMValue holding null.
     */
    CIMValue toCimValue(Variant var) {
        return null;
    }
}

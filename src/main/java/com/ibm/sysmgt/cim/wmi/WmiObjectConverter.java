/*
 * Converts a WMI embedded-object value, held as a path string in a VARIANT, into a CIM value whose
 * object path comes from the inherited reference parser. Its data type string is "embedded:" plus
 * the class name that the WBEM object reports for the property. newObjectConverter reads that
 * class name and hands the cache and namespace on to the reference converter.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

/**
  WMI embedded object converter.  Provides locale-independent conversion
  routines between WMI string references and CIM object paths.
 */

class
WmiObjectConverter extends WmiReferenceConverter {

    WmiObjectConverter(ClassCache cache, String dt, String nameSpaceName) throws CIMException {
        super(cache, dt, nameSpaceName);
    }

    static
    WmiObjectConverter
    newObjectConverter(ClassCache cache, WbemClassObject cimobj, String name, String nameSpaceName)
    throws CIMException {
        String dt = cimobj.getReferenceType(name);
        // Example: a property whose reference type reads Foo gets the data type string
        // embedded:Foo.
        dt = new StringBuffer().append("embedded:").append(dt).toString();
        return new WmiObjectConverter(cache, dt, nameSpaceName);
    }

    CIMValue toCimValue(Variant var) throws CIMException {
        // A null variant gives null before any string conversion.
        if (var.getvt() == Variant.VT_NULL) {
            return null;
        }
        String path = var.asString();

        if (path != null) {
            CIMObjectPath cop = toCimObjectPath(path);
            // A null string from the VARIANT, or a path the parser returns as null, yields null
            // instead of a value.
            if (cop != null) {
                return new CIMValue(cop, dt);
            }
        }
        return null;
    }
}

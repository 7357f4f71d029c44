package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

/**
  WMI embedded object array converter.  Provides locale-independent conversion
  routines between WMI string references and CIM object paths.
 */

class
WmiObjectArrayConverter extends WmiReferenceConverter {

    WmiObjectArrayConverter(ClassCache cache, String dt, String nameSpaceName) {
        super(cache, dt, nameSpaceName);
    }

    static
    WmiObjectArrayConverter
    newObjectArrayConverter(ClassCache cache, WbemClassObject cimobj, String name, String nameSpaceName) {
        // The type name is marked "embedded[]:" so the resulting CIMValue shows an array of
        // embedded objects of that class.
        String dt = cimobj.getReferenceType(name);
        dt = new StringBuffer().append("embedded[]:").append(dt).toString();
        return new WmiObjectArrayConverter(cache, dt, nameSpaceName);
    }

    CIMValue toCimValue(Variant var) throws CIMException {
        // A null variant gives null rather than a parse attempt.
        if (var.getvt() == Variant.VT_NULL) {
            return null;
        }
        String path = var.asString();

        // A path that cannot be read as a string or parsed also gives null, so callers cannot tell
        // that apart from a NULL variant.
        if (path != null) {
            CIMObjectPath cop = toCimObjectPath(path);
            if (cop != null) {
                return new CIMValue(cop, dt);
            }
        }
        return null;
    }
}

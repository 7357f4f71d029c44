/*
 * Turns WMI reference strings held in VARIANTs into CIM values that wrap parsed CIMObjectPaths.
 * Parsing uses a ReferenceParser built on the class cache, with the namespace given at
 * construction as the default. The data type string is the reference type the WBEM object reports
 * for a property. The embedded-object converters reuse this parsing and the same toCimValue steps.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.ReferenceParser;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

/**
  WMI reference converter.  Provides locale-independent conversion
  routines between WMI string references and CIM strong/weak references.
 */

class
WmiReferenceConverter extends WmiValueConverter {
    private static CIMValue nullValue = new CIMValue(null);
    /**
     * Both fields are transient, so Java serialization leaves them out; each constructor rejects a
     * null cache because every parse needs it.
     */
    private transient ClassCache cache;
    private transient String nameSpaceName;

    WmiReferenceConverter(ClassCache cache, String dt, String nameSpaceName) {
        super(dt);
        if (cache == null) {
            throw new IllegalArgumentException("WmiReferenceConverter: cache == null");
        }
        this.cache = cache;
        this.nameSpaceName = nameSpaceName;
    }

    /**
     * This constructor sets no data type or namespace, so toCimObjectPath(String) passes a null
     * default namespace to the parser.
     */
    public WmiReferenceConverter(ClassCache cache) throws CIMException {
        if (cache == null) {
            throw new IllegalArgumentException("WmiReferenceConverter: cache == null");
        }
        this.cache = cache;
    }

    static
    WmiReferenceConverter
    newReferenceConverter(ClassCache cache, WbemClassObject cimobj, String name, String nameSpaceName) {
        String dt = cimobj.getReferenceType(name);
        return new WmiReferenceConverter(cache, dt, nameSpaceName);
    }

    CIMValue toCimValue(Variant var) throws CIMException {
        // A null variant maps to a Java null.
        if (var.getvt() == Variant.VT_NULL) {
            return null;
        }
        String path = var.asString();

        if (path != null) {
            CIMObjectPath cop = toCimObjectPath(path);

            if (cop != null) {
                // The parsed path is wrapped with this converter's data type string; a null string
                // from the VARIANT, or a null parse result, gives null.
                return new CIMValue(cop, dt);
            }
        }
        return null;
    }

    CIMObjectPath toCimObjectPath(String path) throws CIMException {
        // A new ReferenceParser is made on each call, with no default class name and this
        // converter's namespace as the default namespace.
        return new ReferenceParser(cache).parse(path, null, nameSpaceName);
    }

    /**
     * Same parse, but the caller supplies both the default class name and the default namespace.
     */
    CIMObjectPath toCimObjectPath(String path, String defaultCimClassName, String defaultNameSpaceName) throws CIMException {
        return new ReferenceParser(cache).parse(path, defaultCimClassName, defaultNameSpaceName);
    }
}

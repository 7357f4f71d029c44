/*
 * Converts values read from WMI as COM variants into CIM values, choosing one converter per CIM
 * typecode. A static table, built once during class initialization, holds one anonymous converter
 * for each scalar and array typecode, and each converter is also the CIM data type it produces.
 * Callers first map a WMI typecode, with its array flag, to a converter through
 * getWmiValueConverter, then call toCimValue on each variant. Embedded objects, object arrays and
 * references are not in the table and are built per property by separate factories that take the
 * class cache, owning object, property name and namespace.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Each converter extends CIMDataType, so one instance both describes the target CIM type and
 * performs the conversion into it.
 */
abstract class WmiValueConverter extends CIMDataType {
    /**
     * The type stamped on every CIMValue this converter builds; the table converters point it at
     * themselves.
     */
    protected CIMDataType dt;

    /**
     * Converts one variant into a CIMValue of this converter's type; every table converter returns
     * null when the variant type is VT_NULL, so callers must accept a null result.
     */
    abstract CIMValue toCimValue(Variant var) throws CIMException;

    /**
     * Setting dt to this makes the converter report itself as the data type of the values it
     * creates.
     */
    WmiValueConverter(int dataType)     { super(dataType); this.dt=this; }
    protected WmiValueConverter(String s) { super(s);        this.dt=this; }
    /**
     * Subclasses built this way start as a string-coded type with dt null, so getDataType returns
     * null unless the subclass assigns dt itself.
     */
    protected WmiValueConverter() throws CIMException {super(8); this.dt=null; }

    /**
     * Filled once in static initialization; since the table is shared by all callers, converters
     * must not keep per-call state.
     */
    private static final transient WmiValueConverter tt[] = initPredefinedTypes();
    // size the converter table to the largest CIM typecode in use
    private static final int getTypesLen() {
	// Starting from Integer.MIN_VALUE and taking the max of every typecode placed in the table
	// gives the largest index used, here 30, so the method returns 31 and the table covers indices
	// 0 through 30.
	int i = Integer.MIN_VALUE;
	i = Math.max(i,9);
	i = Math.max(i,23);
	i = Math.max(i,13);
	i = Math.max(i,27);
	i = Math.max(i,12);
	i = Math.max(i,26);
	i = Math.max(i,30);
	i = Math.max(i,10);
	i = Math.max(i,24);
	i = Math.max(i,11);
	i = Math.max(i,25);
	i = Math.max(i,28);
	i = Math.max(i,3);
	i = Math.max(i,17);
	i = Math.max(i,5);
	i = Math.max(i,19);
	i = Math.max(i,7);
	i = Math.max(i,21);
	i = Math.max(i,1);
	i = Math.max(i,15);
	i = Math.max(i,8);
	i = Math.max(i,22);
	i = Math.max(i,2);
	i = Math.max(i,16);
	i = Math.max(i,4);
	i = Math.max(i,18);
	i = Math.max(i,6);
	i = Math.max(i,20);
	i = Math.max(i,0);
	i = Math.max(i,14);
	// With the codes listed above the maximum is 30, so this guard never fires; it only stops a
	// huge array if a far larger code were added.
	if (i>100) throw new IllegalArgumentException("CIMDataType typecodes are sparse!");
	return i+1;
    }

    private static final WmiValueConverter[] initPredefinedTypes() { 
	WmiValueConverter[] tt = new WmiValueConverter[getTypesLen()];

	tt[9] = new WmiValueConverter(9) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new Boolean(var.toBoolean()),dt);
		}
	    };
	tt[23] = new WmiValueConverter(23) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    boolean[] b = var.toBooleanArray();
		    int n = b.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new Boolean(b[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[13] = new WmiValueConverter(13) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    // The variant is read as a short and cast to char, so a short of -1 becomes the
		    // character 0xFFFF.
		    return new CIMValue(new Character((char)var.toShort()),dt);
		}
	    };
	tt[27] = new WmiValueConverter(27) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    char[] c = var.toCharArray();
		    int n = c.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new Character(c[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[12] = new WmiValueConverter(12) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return toCimDateTimeValue(var.asString());
		}

		// CIMValue conversion, use either DATETIME or STRING (if it's not a CIMDateTime)
		private final CIMValue toCimDateTimeValue(String s) {
		    try {
			// The local dt shadows the field, so this.dt is needed to tag the value with this
			// converter's own datetime type.
			CIMDateTime dt; dt = new CIMDateTime(s); return new CIMValue(dt,this.dt);
		    } catch (Throwable ex ) { // if it's an invalid DATETIME, return as a STRING
			// Any failure to parse the text as a CIM datetime, for example an interval or free
			// text, yields the raw string under typecode 8, the code the string converter uses.
			return new CIMValue(s,CIMDataType.getPredefinedType(8));
		    }
		}
	    };
	tt[26] = new WmiValueConverter(26) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    String[] s = var.toStringArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    // Each element is parsed with CIMDateTime directly; unlike the scalar converter there
		    // is no string fallback, so whatever that constructor throws on bad text escapes
		    // toCimValue.
		    for (int i=0; i<n; i++) v.addElement(new CIMDateTime(s[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[30] = new WmiNullConverter();
	tt[10] = new WmiValueConverter(10) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new Float(var.toFloat()),dt);
		}
	    };
	tt[24] = new WmiValueConverter(24) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    float[] f = var.toFloatArray();
		    int n = f.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new Float(f[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[11] = new WmiValueConverter(11) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new Double(var.toDouble()),dt);
		}
	    };
	tt[25] = new WmiValueConverter(25) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    double[] d = var.toDoubleArray();
		    int n = d.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new Double(d[i]));
		    return new CIMValue(v,dt);
		}
	    };

	// references are converted through WmiReferenceConverter
	tt[28] = null;
	tt[3] = new WmiValueConverter(3) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new Short(var.toShort()),dt);
		}
	    };
	tt[17] = new WmiValueConverter(17) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    short[] s = var.toShortArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new Short(s[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[5] = new WmiValueConverter(5) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new Integer(var.toInt()),dt);
		}
	    };
	tt[19] = new WmiValueConverter(19) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    int[] i = var.toIntArray();
		    int n = i.length;
		    Vector v = new Vector(n);
		    for (int j=0; j<n; j++) v.addElement(new Integer(i[j]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[7] = new WmiValueConverter(7) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    // WMI hands 64-bit integers over as text; a leading lowercase "0x" selects base 16, so
		    // "0x1F" gives 31, while "0X1F" goes to the decimal parse and throws
		    // NumberFormatException.
		    String v = var.asString(); return new CIMValue(new Long(v.startsWith("0x") ?
									   Long.parseLong(v.substring(2),16) :
									   Long.parseLong(v)),dt);
		}
	    };
	tt[21] = new WmiValueConverter(21) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    String[] s = var.toStringArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) {
			String z = s[i];
			// Same rule per element as the scalar form: "0x" prefix means hexadecimal, anything
			// else is parsed by the Long constructor as decimal.
			v.addElement(z.startsWith("0x") ?
				     new Long(Long.parseLong(z.substring(2),16)) :
				     new Long(z));
		    }
		    return new CIMValue(v,dt);
		}
	    };
	tt[1] = new WmiValueConverter(1) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    // Masking with 0xff and casting keeps the low eight bits as a signed byte, so a short
		    // of 200 becomes -56.
		    return new CIMValue(new Byte((byte)(var.toShort()&0xff)),dt);
		}
	    };
	tt[15] = new WmiValueConverter(15) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    short[] s = var.toShortArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    // The byte cast alone keeps the low eight bits, so each element matches what the
		    // scalar form would give.
		    for (int i=0; i<n; i++) v.addElement(new Byte((byte)s[i]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[8] = new WmiValueConverter(8) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(var.asString(),dt);
		}
	    };
	tt[22] = new WmiValueConverter(22) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    String[] s = var.toStringArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(s[i]);
		    return new CIMValue(v,dt);
		}
	    };
	tt[2] = new WmiValueConverter(2) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    return new CIMValue(new UnsignedInt16(var.toInt()),dt);
		}
	    };
	tt[16] = new WmiValueConverter(16) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    int[] i = var.toIntArray();
		    int n = i.length;
		    Vector v = new Vector(n);
		    for (int j=0; j<n; j++) v.addElement(new UnsignedInt16(i[j]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[4] = new WmiValueConverter(4) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    // Masking with 0xffffffffL stops sign extension, so a variant int of -1 becomes the
		    // unsigned value 4294967295.
		    return new CIMValue(new UnsignedInt32(0x00000000ffffffffL & var.toInt()),dt);
		}
	    };
	tt[18] = new WmiValueConverter(18) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    int[] i = var.toIntArray();
		    int n = i.length;
		    Vector v = new Vector(n);
		    for (int j=0; j<n; j++) v.addElement(new UnsignedInt32(0x00000000ffffffffL & i[j]));
		    return new CIMValue(v,dt);
		}
	    };
	tt[6] = new WmiValueConverter(6) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    String v = var.asString();
		    // BigInteger covers the full unsigned 64-bit range, so "0xFFFFFFFFFFFFFFFF" becomes
		    // 18446744073709551615.
		    return new CIMValue(new UnsignedInt64(v.startsWith("0x") ?
							  new BigInteger(v.substring(2),16) :
							  new BigInteger(v)),dt);
		}
	    };
	tt[20] = new WmiValueConverter(20) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    String[] s = var.toStringArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) {
			String z = s[i];
			UnsignedInt64 l;
			if ( z.startsWith("0x") ) {
			    BigInteger j = new BigInteger(z.substring(2),16);
			    // Hex text is range-checked here because BigInteger accepts any size; a value
			    // beyond the unsigned 64-bit bounds or a negative one throws
			    // NumberFormatException, while decimal text is left to the UnsignedInt64 string
			    // constructor.
			    if ( j.compareTo(UnsignedInt64.MIN_VALUE) < 0 ||
				 j.compareTo(UnsignedInt64.MAX_VALUE) > 0 )
				throw new NumberFormatException();
			    l = new UnsignedInt64(j);
			} else {
			    l = new UnsignedInt64(z);
			}
			v.addElement(l);
		    }
		    return new CIMValue(v,dt);
		}
	    };
	tt[0] = new WmiValueConverter(0) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    // The short read from the variant is passed directly to UnsignedInt8, with no masking
		    // to eight bits.
		    return new CIMValue(new UnsignedInt8(var.toShort()),dt);
		}
	    };
	tt[14] = new WmiValueConverter(14) {
		CIMValue toCimValue(Variant var) {
		    if (var.getvt() == Variant.VT_NULL) return null;
		    short[] s = var.toShortArray();
		    int n = s.length;
		    Vector v = new Vector(n);
		    for (int i=0; i<n; i++) v.addElement(new UnsignedInt8(s[i]));
		    return new CIMValue(v,dt);
		}
	    };

	return tt;
    }

    /**
     * For table converters this returns the converter itself, the same object stamped on its
     * values.
     */
    public CIMDataType getDataType() { return dt; }

    /**
     * Codes outside 0 to 30 throw, but an in-range code can still return null: entry 28 is cleared
     * for references and entry 29 is never assigned.
     */
    public static final WmiValueConverter getCimWmiValueConverter(int dataType) {
	if ( dataType < 0 || dataType >= tt.length )
	    throw new IllegalArgumentException("Invalid CIM typecode: " + dataType);
	return tt[dataType];
    }

////////////////////////////////////////////////////////////////////////////////
    // get a CIM WMI Value converter, given a WMI typecode
    static WmiValueConverter getWmiValueConverter(int t) {
	    // Maps each WMI scalar code to a CIM typecode, and the same code ORed with CIM_FLAG_ARRAY
	    // to the matching array typecode, for example CIM_UINT32 to 4 and its array form to 18.
	    // Objects, object arrays and references are not listed and fall to the default, so they
	    // must go through the overload below.
	    switch (t) {
	    case WbemClassObject.CIM_SINT16: 
		return getCimWmiValueConverter(3); 
	    case WbemClassObject.CIM_SINT32: 
		return getCimWmiValueConverter(5);
	    case WbemClassObject.CIM_REAL32: 
		return getCimWmiValueConverter(10);
	    case WbemClassObject.CIM_REAL64: 
		return getCimWmiValueConverter(11);
	    case WbemClassObject.CIM_BOOLEAN: 
		return getCimWmiValueConverter(9);
	    case WbemClassObject.CIM_STRING:
		return getCimWmiValueConverter(8);
	    case WbemClassObject.CIM_DATETIME:
		return getCimWmiValueConverter(12);
	    case WbemClassObject.CIM_CHAR16:
		return getCimWmiValueConverter(13);
	    case WbemClassObject.CIM_SINT8:
		return getCimWmiValueConverter(1);
	    case WbemClassObject.CIM_UINT8:
		return getCimWmiValueConverter(0);
	    case WbemClassObject.CIM_UINT16:
		return getCimWmiValueConverter(2);
	    case WbemClassObject.CIM_UINT32:
		return getCimWmiValueConverter(4);
	    case WbemClassObject.CIM_UINT64:
		return getCimWmiValueConverter(6);
	    case WbemClassObject.CIM_SINT64:
		return getCimWmiValueConverter(7);
	    case (WbemClassObject.CIM_SINT16 | WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(17); 
	    case (WbemClassObject.CIM_SINT32|WbemClassObject.CIM_FLAG_ARRAY): 
		return getCimWmiValueConverter(19); 
	    case (WbemClassObject.CIM_REAL32|WbemClassObject.CIM_FLAG_ARRAY): 
		return getCimWmiValueConverter(24); 
	    case (WbemClassObject.CIM_REAL64|WbemClassObject.CIM_FLAG_ARRAY): 
		return getCimWmiValueConverter(25); 
	    case (WbemClassObject.CIM_BOOLEAN|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(23); 
	    case (WbemClassObject.CIM_STRING|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(22); 
	    case (WbemClassObject.CIM_DATETIME|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(26); 
	    case (WbemClassObject.CIM_CHAR16|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(27);
	    case (WbemClassObject.CIM_SINT8|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(15);
	    case (WbemClassObject.CIM_UINT8|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(14);
	    case (WbemClassObject.CIM_UINT16|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(16);
	    case (WbemClassObject.CIM_UINT32|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(18);
	    case (WbemClassObject.CIM_UINT64|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(20);
	    case (WbemClassObject.CIM_SINT64|WbemClassObject.CIM_FLAG_ARRAY):
		return getCimWmiValueConverter(21);
	    default: 
		throw new IllegalArgumentException("getWmiValueConverter: unknown type " + t); 
	    }
    }

////////////////////////////////////////////////////////////////////////////////
    // get a CIM WMI Value converter, given a WMI typecode & misc info
    static WmiValueConverter getWmiValueConverter(
	  WbemClassObject obj, ClassCache classCache, 
	  String name, Variant v, int t, String nameSpaceName) 
      throws CIMException {
	// Object, object-array and reference types need the class cache, owning object, property name
	// and namespace, so each gets a new converter from its own factory; every other code,
	// including a reference array, goes to the typecode-only lookup, which throws for codes it
	// does not know.
	switch (t) {
	case WbemClassObject.CIM_OBJECT: 
	    return WmiObjectConverter.newObjectConverter(classCache,obj,name,nameSpaceName);
	case WbemClassObject.CIM_FLAG_ARRAY | WbemClassObject.CIM_OBJECT: 
	    return WmiObjectArrayConverter.newObjectArrayConverter(classCache, obj, name, nameSpaceName); 
	case WbemClassObject.CIM_REFERENCE: 
	    return WmiReferenceConverter.newReferenceConverter(classCache, obj, name, nameSpaceName); 
	default: 
	    return getWmiValueConverter(t); 
	}
    }
}

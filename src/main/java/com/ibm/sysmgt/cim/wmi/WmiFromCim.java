/*
 * Converts CIM data from the com.sun.wbem.cim API into WMI forms: instances become WbemClassObject
 * instances filled property by property, values and arrays become COM Variants plus a WMI type
 * code, and object paths become WMI path strings. The instance route spawns an instance from the
 * class fetched through the client's namespace. It then pushes each property through toWmiValue
 * and Put, reusing one Variant that is cleared after every property and released at the end.
 * References go through toWmiObjectPath, which builds the path text with addkey, addKeyValue and
 * quote. fillMethodParameterObject applies the same value conversion to method parameters selected
 * by their in or out qualifier.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMMethod;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMParameter;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt8;

import java.util.Vector;

/**
WmiFromCim are methods for converting to WBEM/COM/WMI from CIM objects.
*/

public
class WmiFromCim {
    /**
    Easy generation of WBEM object from CIM object.
    @param client  client connection 
    @param inst  CIMInstance with path information
    @return WBEM object
    */
    public static
    WbemClassObject
    toWmiInstance(CIMClient client, CIMInstance inst) throws CIMException {
        // The class path is built from just the instance's class name and the client's
        // defaultNameSpace, so the class lookup always uses that namespace.
        return toWmiInstance(client,
                             new CIMObjectPath(inst.getClassName(),
                                               client.defaultNameSpace),
                             inst);
    }

    /**
    Generate WBEM object from CIM object.
    @param client   client connection
    @param cop      CIM class object path with namespace
    @param inst     CIMInstance with property values
    @return WBEM object
    */
    public static
    WbemClassObject
    toWmiInstance(CIMClient client, CIMObjectPath cop, CIMInstance inst)
    throws CIMException {
        // Opens the namespace named by cop, fetches the class by cop's object name and spawns a
        // new instance of it, so property values are written onto an object that already carries
        // the class's property definitions.
        WbemClassObject wco =
            client.openNameSpace(cop).GetObject(cop.getObjectName(), 0).SpawnInstance();

        toWmiInstance(client, cop, inst, wco);
        return wco;
    }

    /**
    Put CIM values into WBEM object.  Properties which cannot be put are skipped.
    @param client   client connection
    @param cop      CIM class object path with namespace
    @param inst     CIMInstance with property values
    @param wco      WbemClassObject to be filled with property values
    */
    public static
    void
    toWmiInstance(CIMClient client, CIMObjectPath cop, CIMInstance inst, WbemClassObject wco)
    throws CIMException {
        // Properties are taken in the instance's own order; each is converted with cop as the
        // reference context and the single-key reference path form.
        Vector pl = inst.getProperties();
        int s = pl.size();
        // One Variant serves every property: the inner finally clears it after each Put, and the
        // outer finally releases it once, even when a conversion throws part way through.
        Variant var = new Variant();

        try {
            for (int i = 0; i < s; ++i) {
                CIMProperty p = (CIMProperty)pl.elementAt(i);

                try {
                    String pname = p.getName();
                    toWmiValue(cop, p.getValue(), p.getType(), var);
                    try {
                        // A ComFailException from Put is swallowed so the remaining properties
                        // still get written. Exceptions from toWmiValue are not caught and end the
                        // loop, for example a ClassCastException from a value whose Java class
                        // does not match its declared type.
                        wco.Put(pname, var, 0);
                    }
                    catch (ComFailException badPut) {
                    }
                }
                finally {
                    var.clear();
                }
            }
        }
        finally {
            var.release();
        }
    }

    /**
     * Shared path built with the no-argument constructor, used as the reference context when the
     * caller supplies none.
     */
    private static CIMObjectPath blankCop = new CIMObjectPath();

    /**
    Convert CIM value to Variant VARIANT representation, using a blank
    context object path.
    @param cv       CIMValue which to convert
    @param type     CIMDataType of object
    @param var      Variant into which to put value
    @return int     WMI CIM type code
    */
    public static
    int
    toWmiValue(CIMValue cv, CIMDataType type, Variant var) {
        // Uses blankCop as context and the single-key reference form, so a reference with exactly
        // one key comes out as Class=value.
        return toWmiValue(blankCop, cv, type, var, true);
    }

    /**
    Convert CIM value to Variant VARIANT representation.  Handles empty
    values.
    @param cop      path to handle embedded objects with, context objectpath
    @param cv       CIMValue which to convert
    @param type     CIMDataType of object
    @param var      Variant into which to put value
    @return int     WMI CIM type code
    */
    public static
    int
    toWmiValue(CIMObjectPath cop, CIMValue cv, CIMDataType type, Variant var) {
        // Same as the three-argument form but with the caller's context path; references still use
        // the single-key form.
        return toWmiValue(cop, cv, type, var, true);
    }

    /**
     * Stores cv into var according to type.getType() and returns the WMI type code that matches
     * what was stored; singleKey picks the reference path form described in toWmiObjectPath. Each
     * case casts cv.getValue() to the Java class its CIM type code implies, so a mismatched value
     * throws ClassCastException.
     */
    public static
    int
    toWmiValue(CIMObjectPath cop, CIMValue cv, CIMDataType type, Variant var,
               boolean singleKey) {
        // A missing CIMValue and one with no contents both become a null Variant, yet the declared
        // type still yields its WMI type code, so callers can Put a typed null.
        if (cv == null || cv.getValue() == null) {
            var.putNull();
            return toWmiTypeCode(type);
        }
        int vt = 0;

        switch (type.getType()) {
        case 0:     // uint8
            // A uint8 runs from 0 to 255, which does not fit a Java byte, so it is widened into a
            // short.
            var.putShort(((UnsignedInt8)cv.getValue()).shortValue());
            vt = WbemClassObject.CIM_UINT8;
            break;
        case 1:     // sint8
            // The signed byte is sign-extended into a short, keeping its range of -128 to 127.
            var.putShort(((Byte)cv.getValue()).byteValue());
            vt = WbemClassObject.CIM_SINT8;
            break;
        case 2:     // uint16
            // A uint16 runs up to 65535, beyond a short, so it is stored as an int.
            var.putInt(((UnsignedInt16)cv.getValue()).intValue());
            vt = WbemClassObject.CIM_UINT16;
            break;
        case 3:     // sint16
            var.putShort((Short)cv.getValue());
            vt = WbemClassObject.CIM_SINT16;
            break;
        case 4:     // uint32
            var.putInt(((UnsignedInt32)cv.getValue()).intValue());
            vt = WbemClassObject.CIM_UINT32;
            break;
        case 5:     // sint32
            var.putInt((Integer)cv.getValue());
            vt = WbemClassObject.CIM_SINT32;
            break;
        case 6:     // uint64
            // 64-bit values are passed as strings
            var.putString(cv.getValue().toString());
            vt = WbemClassObject.CIM_UINT64;
            break;
        case 7:     // sint64
            // 64-bit values are passed as strings
            var.putString(cv.getValue().toString());
            vt = WbemClassObject.CIM_SINT64;
            break;
        case 8:     // string
            var.putString((String)cv.getValue());
            vt = WbemClassObject.CIM_STRING;
            break;
        case 9:     // boolean
            var.putBoolean((Boolean)cv.getValue());
            vt = WbemClassObject.CIM_BOOLEAN;
            break;
        case 10:    // real32
            var.putFloat((Float)cv.getValue());
            vt = WbemClassObject.CIM_REAL32;
            break;
        case 11:    // real64
            var.putDouble((Double)cv.getValue());
            vt = WbemClassObject.CIM_REAL64;
            break;
        case 12:    // datetime
            // The datetime text is reshaped so the offset ends as a sign plus three digits, 25
            // characters in all, with index 21 holding the sign. Strings shorter than 22
            // characters pass through unchanged. So do those with a '+' at index 21, and those
            // with a '-' there and a length of 25 or more.
            String fmtDate = cv.getValue().toString();
            int len = fmtDate.length();

            if (len >= 22) {
                char c = fmtDate.charAt(21);

                if (c != '-') {
                    if (c != '+') {
                        // no leading sign, so insert '+' and pad the offset
                        StringBuffer sb = new StringBuffer();
                        // With no sign at index 21, the characters from index 21 on are the offset
                        // digits: '+' is inserted before them and zeros pad them to three digits.
                        // Example: a length-22 string ending in offset digit 5 becomes the first
                        // 21 characters, '+', '0', '0', '5', 25 characters in all.
                        sb.append(fmtDate.substring(0, 21));
                        sb.append('+');
                        if (len < 24) {
                            sb.append('0');
                        }
                        if (len < 23) {
                            sb.append('0');
                        }
                        sb.append(fmtDate.substring(21));
                        fmtDate = sb.toString();
                    }
                }
                else
                  if (len < 25) {
                      // With a '-' at index 21 and fewer than three offset digits, zeros go right
                      // after the sign: length 23 ending in -5 becomes -005, and length 24 ending
                      // in -30 becomes -030.
                      StringBuffer sb = new StringBuffer();
                      sb.append(fmtDate.substring(0, 22));
                      if (len < 24) {
                          sb.append('0');
                      }
                      sb.append('0');
                      sb.append(fmtDate.substring(22));
                      fmtDate = sb.toString();
                  }
            }
            var.putString(fmtDate);
            vt = WbemClassObject.CIM_DATETIME;
            break;
        case 13:    // char16
            // The UTF-16 code unit is stored as a short with the same 16 bits, so a char above
            // 32767 reads back as a negative short.
            var.putShort((short)((Character)cv.getValue()).charValue());
            vt = WbemClassObject.CIM_CHAR16;
            break;
        case 14: {  // uint8[]
            // Each array case copies the Vector element by element into an array of the same
            // length, using the same widening as the matching scalar case; an empty Vector gives
            // an empty array.
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            short[] a = new short[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = ((UnsignedInt8)v.elementAt(xx)).shortValue();
            }
            var.putShortArray(a);
            // Array codes are the scalar code with CIM_FLAG_ARRAY set.
            vt = WbemClassObject.CIM_UINT8 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 15: {  // sint8[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            short[] a = new short[vn];
            for (int xx = 0; xx < vn; ++xx) {
                // Bytes are sign-extended into shorts, as in the scalar sint8 case.
                a[xx] = ((Byte)v.elementAt(xx)).byteValue();
            }
            var.putShortArray(a);
            vt = WbemClassObject.CIM_SINT8 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 16: {  // uint16[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            int[] a = new int[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = ((UnsignedInt16)v.elementAt(xx)).intValue();
            }
            var.putIntegerArray(a);
            vt = WbemClassObject.CIM_UINT16 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 17: {  // sint16[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            short[] a = new short[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (Short)v.elementAt(xx);
            }
            var.putShortArray(a);
            vt = WbemClassObject.CIM_SINT16 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 18: {  // uint32[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            int[] a = new int[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = ((UnsignedInt32)v.elementAt(xx)).intValue();
            }
            var.putIntegerArray(a);
            vt = WbemClassObject.CIM_UINT32 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 19: {  // sint32[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            int[] a = new int[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (Integer)v.elementAt(xx);
            }
            var.putIntegerArray(a);
            vt = WbemClassObject.CIM_SINT32 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 20: {  // uint64[]
            // 64-bit values are passed as strings
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            String[] a = new String[vn];
            for (int xx = 0; xx < vn; ++xx) {
                // Each element's toString text is used, matching the scalar 64-bit cases.
                a[xx] = v.elementAt(xx).toString();
            }
            var.putStringArray(a);
            vt = WbemClassObject.CIM_UINT64 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 21: {  // sint64[]
            // 64-bit values are passed as strings
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            String[] a = new String[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = v.elementAt(xx).toString();
            }
            var.putStringArray(a);
            vt = WbemClassObject.CIM_SINT64 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 22: {  // string[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            String[] a = new String[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (String)v.elementAt(xx);
            }
            var.putStringArray(a);
            vt = WbemClassObject.CIM_STRING | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 23: {  // boolean[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            boolean[] a = new boolean[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (Boolean)v.elementAt(xx);
            }
            var.putBooleanArray(a);
            vt = WbemClassObject.CIM_BOOLEAN | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 24: {  // real32[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            float[] a = new float[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (Float)v.elementAt(xx);
            }
            var.putFloatArray(a);
            vt = WbemClassObject.CIM_REAL32 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 25: {  // real64[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            double[] a = new double[vn];
            for (int xx = 0; xx < vn; ++xx) {
                a[xx] = (Double)v.elementAt(xx);
            }
            var.putDoubleArray(a);
            vt = WbemClassObject.CIM_REAL64 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 26: {  // datetime[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            String[] a = new String[vn];
            for (int xx = 0; xx < vn; ++xx) {
                // Array datetimes go through toString only; the offset padding done for a single
                // datetime is not applied to them.
                a[xx] = ((CIMDateTime)v.elementAt(xx)).toString();
            }
            var.putStringArray(a);
            vt = WbemClassObject.CIM_DATETIME | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case 27: {  // char16[]
            Vector<?> v = (Vector<?>)cv.getValue();
            int vn = v.size();
            char[] a = new char[vn];
            for (int xx = 0; xx < vn; ++xx) {
                // Each Character is unboxed into a char array, whereas the scalar char16 case
                // stores a short.
                a[xx] = (Character)v.elementAt(xx);
            }
            var.putCharArray(a);
            vt = WbemClassObject.CIM_CHAR16 | WbemClassObject.CIM_FLAG_ARRAY;
            }
            break;
        case CIMDataType.REFERENCE:
            // The reference becomes a WMI path string through toWmiObjectPath, with singleKey
            // passed on so the caller chooses between the Class=value and Class.Key=value forms.
            var.putString(toWmiObjectPath((CIMObjectPath)cv.getValue(), cop, singleKey));
            vt = WbemClassObject.CIM_REFERENCE;
            break;
        default:
            // The outer switch and toWmiTypeCode cover the same type codes, so for any other code
            // var is set to null and then toWmiTypeCode throws IllegalArgumentException.
            var.putNull();
            vt = toWmiTypeCode(type);
            break;
        }
        return vt;
    }

    /**
    Map CIM data type to WMI CIM type code; array types have 0x2000 added.
    */
    private static
    int
    toWmiTypeCode(CIMDataType type) {
        // Uses the same case numbering as toWmiValue and serves where only the type code is
        // needed, as for null values.
        switch (type.getType()) {
        case 0:
            return WbemClassObject.CIM_UINT8;
        case 1:
            return WbemClassObject.CIM_SINT8;
        case 2:
            return WbemClassObject.CIM_UINT16;
        case 3:
            return WbemClassObject.CIM_SINT16;
        case 4:
            return WbemClassObject.CIM_UINT32;
        case 5:
            return WbemClassObject.CIM_SINT32;
        case 6:
            return WbemClassObject.CIM_UINT64;
        case 7:
            return WbemClassObject.CIM_SINT64;
        case 8:
            return WbemClassObject.CIM_STRING;
        case 9:
            return WbemClassObject.CIM_BOOLEAN;
        case 10:
            return WbemClassObject.CIM_REAL32;
        case 11:
            return WbemClassObject.CIM_REAL64;
        case 12:
            return WbemClassObject.CIM_DATETIME;
        case 13:
            return WbemClassObject.CIM_CHAR16;
        case 14:
            return WbemClassObject.CIM_UINT8 | WbemClassObject.CIM_FLAG_ARRAY;
        case 15:
            return WbemClassObject.CIM_SINT8 | WbemClassObject.CIM_FLAG_ARRAY;
        case 16:
            return WbemClassObject.CIM_UINT16 | WbemClassObject.CIM_FLAG_ARRAY;
        case 17:
            return WbemClassObject.CIM_SINT16 | WbemClassObject.CIM_FLAG_ARRAY;
        case 18:
            return WbemClassObject.CIM_UINT32 | WbemClassObject.CIM_FLAG_ARRAY;
        case 19:
            return WbemClassObject.CIM_SINT32 | WbemClassObject.CIM_FLAG_ARRAY;
        case 20:
            return WbemClassObject.CIM_UINT64 | WbemClassObject.CIM_FLAG_ARRAY;
        case 21:
            return WbemClassObject.CIM_SINT64 | WbemClassObject.CIM_FLAG_ARRAY;
        case 22:
            return WbemClassObject.CIM_STRING | WbemClassObject.CIM_FLAG_ARRAY;
        case 23:
            return WbemClassObject.CIM_BOOLEAN | WbemClassObject.CIM_FLAG_ARRAY;
        case 24:
            return WbemClassObject.CIM_REAL32 | WbemClassObject.CIM_FLAG_ARRAY;
        case 25:
            return WbemClassObject.CIM_REAL64 | WbemClassObject.CIM_FLAG_ARRAY;
        case 26:
            return WbemClassObject.CIM_DATETIME | WbemClassObject.CIM_FLAG_ARRAY;
        case 27:
            return WbemClassObject.CIM_CHAR16 | WbemClassObject.CIM_FLAG_ARRAY;
        case CIMDataType.REFERENCE:
            return WbemClassObject.CIM_REFERENCE;
        default:
            // An unknown type code throws instead of returning a default code.
            throw new IllegalArgumentException();
        }
    }

    /**
    Generate WMI object path for CIMObjectPath.
    */
    static
    String
    toWmiObjectPath(CIMObjectPath cop, CIMObjectPath context, boolean singleKey) {
        return toWmiObjectPath(cop, singleKey);
    }

    /**
    Generate WMI object path for CIMObjectPath.
    */
    static
    String
    toWmiObjectPath(CIMObjectPath cop, boolean singleKey) {
        StringBuffer fullpath = new StringBuffer();

        String nameSpaceName = cop.getNameSpace();

        // A non-empty namespace becomes the local-machine prefix \\.\namespace: ahead of the class
        // name; a null or empty namespace gives a relative path of just the class and keys.
        if (nameSpaceName != null && nameSpaceName.length() > 0) {
            fullpath.append("\\\\.\\");
            fullpath.append(nameSpaceName);
            fullpath.append(':');
        }
        fullpath.append(cop.getObjectName());

        Vector<?> keylist = cop.getKeys();   // CIMProperty
        int nkeys = keylist.size();

        // With singleKey true, the named form is used only for two or more keys, and a lone key is
        // written as Class=value without its name; with singleKey false, any key count above zero
        // uses Class.Name=value,... . Example: class Disk with key ID="a" gives Disk="a" for true
        // and Disk.ID="a" for false, and no keys gives just Disk.
        if (nkeys > (singleKey ? 1 : 0)) {
            fullpath.append('.');

            for (int k = 0; k < nkeys; ++k) {
                CIMProperty key = (CIMProperty)keylist.elementAt(k);
                addkey(fullpath, key);
                fullpath.append(',');
            }
            // Every key is followed by a comma, so the trailing one is dropped here; at least one
            // key exists in this branch, so there is always a comma to remove.
            fullpath.setLength(fullpath.length() - 1);          // trim last ,
        }
        else
        if (nkeys > 0) {
            fullpath.append('=');
            addKeyValue(fullpath, (CIMProperty)keylist.elementAt(0));
        }
        return fullpath.toString();
    }

    /**
    Generate WMI object path for CIMInstance.
    */
    static
    String
    toWmiObjectPath(CIMInstance inst) {
        // Unlike the path overload, no namespace prefix is written and every key uses the named
        // form, even when there is only one.
        StringBuffer fullpath = new StringBuffer();

        fullpath.append(inst.getClassName());

        Vector<?> keylist = inst.getKeyValuePairs();   // CIMProperty
        int nkeys = keylist.size();

        if (nkeys > 0) {
            fullpath.append('.');

            for (int k = 0; k < nkeys; ++k) {
                CIMProperty key = (CIMProperty)keylist.elementAt(k);
                addkey(fullpath, key);
                fullpath.append(',');
            }
            fullpath.setLength(fullpath.length() - 1);          // trim last ,
        }
        return fullpath.toString();
    }

    /**
    Escape double quotes and backslashes with a backslash.
    */
    private static
    String
    quote(String toq) {
        // If neither a quote nor a backslash occurs, the input string itself is returned without
        // building a copy.
        int qi = toq.indexOf('"');
        int bi = toq.indexOf('\\');

        if (qi < 0 && bi < 0) {
            return toq;
        }
        int tl = toq.length();
        StringBuffer qs = new StringBuffer(tl + 20);
        int last = 0;
        int i;

        // Each pass escapes whichever of the two characters comes first: it copies the text before
        // it, adds a backslash and the character, then searches again from just past it. Example:
        // a"b\c becomes a\"b\\c.
        do {
            if (qi == -1) {
                i = bi;
            }
            else
              if (bi == -1) {
                i = qi;
            }
            else
              if (bi < qi){
                i = bi;
            }
            else {
                i = qi;
            }
            qs.append(toq.substring(last, i));
            qs.append('\\');
            qs.append(toq.charAt(i));
            last = i + 1;
            qi = toq.indexOf('"', last);
            bi = toq.indexOf('\\', last);
        } while (qi > 0 || bi > 0);

        // Text after the last escaped character is appended once no further quote or backslash is
        // found.
        qs.append(toq.substring(last));

        return qs.toString();
    }

    /**
    Add CIMProperty name and value to String buffer.
    */
    private static
    void
    addkey(StringBuffer fp, CIMProperty key) {
        fp.append(key.getName());
        fp.append('=');
        addKeyValue(fp, key);
    }

    /**
    Add CIMProperty value to String buffer.
    */
    private static
    void
    addKeyValue(StringBuffer fp, CIMProperty key) {
        CIMValue keyvalue = key.getValue();

        // A missing CIMValue and one with no contents are both written as the bare word NULL,
        // without quotes.
        if (keyvalue == null) {
            fp.append("NULL");
            return;
        }
        Object value = keyvalue.getValue();

        if (value == null) {
            fp.append("NULL");
            return;
        }
        // The property's declared type is preferred and the value's own type is used only when the
        // property has none; with neither, the value is quoted as it is, without escaping.
        CIMDataType ct = key.getType();
        if (ct == null) {
            if (keyvalue != null) {
                ct = keyvalue.getType();
            }
            if (ct == null) {
                // just display value as-is, no knowledge of type
                fp.append('"');
                fp.append(value.toString());
                fp.append('"');
                return;
            }
        }
        // 64-bit numbers and datetimes are quoted but not escaped, and strings are quoted and
        // escaped. A char16 is written as its decimal code, so 'A' gives 65. Anything else, such
        // as integers, booleans and reals, is written bare through toString.
        switch (ct.getType()) {
            case 6:     // uint64
            case 7:     // sint64
            case 12:    // datetime
                fp.append('"');
                fp.append(value.toString());
                fp.append('"');
                break;
            case 8:     // string
                fp.append('"');
                fp.append(quote(value.toString()));
                fp.append('"');
                break;
            case 13:    // char16
                fp.append(Integer.toString(((Character)value).charValue()));
                break;
            case CIMDataType.REFERENCE:
                fp.append('"');
                // A reference key is rendered recursively in single-key form, then escaped and
                // quoted so its own quotes and backslashes survive inside the outer path.
                fp.append(quote(toWmiObjectPath((CIMObjectPath)value, true)));
                fp.append('"');
                break;
            default:
                fp.append(value.toString());
                break;
        }
    }

    /**
     * Writes pvals onto cimobj for the parameters of method whose "in" qualifier (when in is true)
     * or "out" qualifier is true. pvals is positional: its n-th element goes to the n-th such
     * parameter in method order, and parameters without the qualifier take nothing from it.
     */
    public static void fillMethodParameterObject(WbemClassObject cimobj, CIMMethod method, Vector pvals, boolean in) {
        String dir = in ? "in" : "out";
        // A null target or an empty value list returns before any Variant is made. If pvals has
        // fewer entries than qualifying parameters, elementAt throws
        // ArrayIndexOutOfBoundsException; extra entries are never read.
        if (cimobj == null || pvals.size() == 0) {
            return;
        }
        int pvalIndex = 0;
        Vector<?> params = method.getParameters();
        int ssize = params.size();
        // One Variant is cleared after each Put and released once at the end, even when a
        // conversion or Put throws.
        Variant var = new Variant();
        try {
            for (int i = 0; i < ssize; ++i) {
                CIMParameter param  = (CIMParameter) params.elementAt(i);
                CIMQualifier q = param.getQualifier(dir);
                if (q != null && ((Boolean) q.getValue().getValue()).booleanValue()) {
                    CIMValue value = (CIMValue) pvals.elementAt(pvalIndex++);
                    try {
                        // Input parameters get the named key reference form; output
                        // parameters get the short single-key form.
                        int vt = toWmiValue(blankCop, value, param.getType(), var, !in);
                        // Unlike toWmiInstance, this passes the type code from toWmiValue to Put
                        // and does not catch a failing Put.
                        cimobj.Put(param.getName(), var, vt);
                    }
                    finally {
                        var.clear();
                    }
                }
            }           
        }
        finally {
            var.release();
        }
    }
}

/*
 * Stand-in for WMI and its native bridge (stubs/wmi), not Windows' own code: a COM VARIANT held
 * in memory, with the conversions that the VARIANT wrapper asks for.
 */
package wmistub;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.List;

/**
 * A VARIANT: its VARTYPE and a Java value; a SAFEARRAY is a Java array.
 */
public class Var {

    public static final int VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_BSTR = 8,
        VT_BOOL = 11, VT_ARRAY = 0x2000;

    short vt;

    Object value;

    Var() {
    }

    Var(int vt, Object value) {
        set(vt, value);
    }

    void set(int vt, Object value) {
        this.vt = (short) vt;
        this.value = value;
    }

    /**
     * A VARIANT of the type that WMI stores for a property of the CIM type (CIM_SINT16 = VT_I2,
     * CIM_UINT32 = VT_I4, 64-bit integers, datetimes and references as VT_BSTR, ...): the value
     * is converted, and a value that does not convert throws ClassCastException or
     * NumberFormatException.
     */
    static Var of(int cimType, Object o) {
        if (o == null) {
            return new Var(VT_NULL, null);
        }
        int base = cimType & ~VT_ARRAY;
        int vt = base == 17 || base == 13 ? base : base < 6 || base == 11 ? base
            : base == 16 || base == 103 ? VT_I2 : base == 18 || base == 19 ? VT_I4 : VT_BSTR;
        Class c = vt == VT_I2 || vt == 17 ? short.class : vt == VT_I4 ? int.class
            : vt == 4 ? float.class : vt == 5 ? double.class : vt == VT_BOOL ? boolean.class
            : vt == 13 ? Object.class : String.class;
        boolean isArray = o.getClass().isArray() || o instanceof List;
        if ((cimType & VT_ARRAY) == 0) {
            if (isArray) {
                throw new ClassCastException("an array for a scalar");
            }
            return new Var(vt, as(o, c));
        }
        Object[] e = o instanceof List ? ((List) o).toArray() : elements(o);
        Object a = Array.newInstance(c, e.length);
        for (int i = 0; i < e.length; i++) {
            Array.set(a, i, as(e[i], c));
        }
        return new Var(VT_ARRAY | vt, a);
    }

    /**
     * The VARIANT for a plain Java value, such as a qualifier's: Boolean VT_BOOL, Integer VT_I4,
     * Short and char VT_I2, Float VT_R4, Double VT_R8, anything else VT_BSTR; arrays of these too.
     */
    static Var of(Object o) {
        if (o == null) {
            return new Var(VT_NULL, null);
        }
        Class c = o.getClass().isArray() ? o.getClass().getComponentType() : o.getClass();
        int t = c == Boolean.class || c == boolean.class ? VT_BOOL
            : c == Integer.class || c == int.class ? VT_I4
            : c == Short.class || c == short.class || c == char.class ? VT_I2
            : c == Float.class || c == float.class ? 4
            : c == Double.class || c == double.class ? 5 : VT_BSTR;
        return of(o.getClass().isArray() ? VT_ARRAY | t : t, o);
    }

    /**
     * The scalar value converted to the class, as VariantChangeType converts.
     */
    static Object as(Object o, Class c) {
        if (c == String.class) {
            return String.valueOf(o);
        }
        if (c == boolean.class) {
            // A string other than "true" in any case gives false here, while VariantChangeType
            // reads numeric text such as "-1" as a number and fails with DISP_E_TYPEMISMATCH on
            // other text.
            return o instanceof Boolean ? o : o instanceof String ? Boolean.valueOf((String) o)
                : Boolean.valueOf(num(o).intValue() != 0);
        }
        if (c == Object.class) {
            return o;
        }
        Number n = num(o);
        // Fractions are cut off and out-of-range numbers wrap here, while VariantChangeType rounds
        // and fails with DISP_E_OVERFLOW.
        return c == short.class ? (Object) n.shortValue() : c == int.class ? (Object) n.intValue()
            : c == float.class ? (Object) n.floatValue() : c == double.class ? (Object) n.doubleValue()
            : (Object) (char) n.intValue();
    }

    private static Number num(Object o) {
        if (o instanceof Character) {
            return (int) (Character) o;
        }
        if (o instanceof Boolean) {
            return ((Boolean) o) ? -1 : 0; // VARIANT_TRUE
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            return s.startsWith("0x") ? new java.math.BigInteger(s.substring(2), 16) : new BigDecimal(s);
        }
        return (Number) o;
    }

    private static Object[] elements(Object a) {
        if (a == null || !a.getClass().isArray()) {
            throw new ClassCastException("not an array");
        }
        Object[] e = new Object[Array.getLength(a)];
        for (int i = 0; i < e.length; i++) {
            e[i] = Array.get(a, i);
        }
        return e;
    }

    /**
     * The scalar value as the class; throws ClassCastException for an array, NULL or EMPTY.
     */
    Object to(Class c) {
        if (value == null || value.getClass().isArray()) {
            throw new ClassCastException("VARTYPE " + vt);
        }
        return as(value, c);
    }

    /**
     * The array value as an array of the class; throws ClassCastException for a scalar.
     */
    Object toArray(Class c) {
        Object[] e = elements(value);
        Object a = Array.newInstance(c, e.length);
        for (int i = 0; i < e.length; i++) {
            Array.set(a, i, as(e[i], c));
        }
        return a;
    }

    /**
     * The text of the value, null for NULL and EMPTY.
     */
    String asString() {
        return vt == VT_EMPTY || vt == VT_NULL ? null : (String) to(String.class);
    }
}

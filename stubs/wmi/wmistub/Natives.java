/*
 * Stand-in for WMI and its native bridge (stubs/wmi), not Windows' own code: the Java side of
 * the JNI shim libcimwmi (cimwmi.c), which hands each native call of the project's wbem and com
 * wrappers here with its receiver and arguments.  A wrapper's peer is a handle into this table.
 */
package wmistub;

import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemQualifierSet;
import com.ibm.sysmgt.cim.wmi.wbem.WbemServices;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * One static method per native method, named Class_method.
 */
final class Natives {

    private static final Hashtable<Long, Object> handles = new Hashtable<Long, Object>();

    // above every int, so that a WbemServices made on a timeout (CIMClient(long, String)) names nothing
    private static long next = 1L << 32;

    private static synchronized long handle(Object o) {
        handles.put(next, o);
        return next++;
    }

    private static long peer(Object wrapper) {
        try {
            Field f = wrapper.getClass().getDeclaredField("peer");
            f.setAccessible(true);
            return f.getLong(wrapper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the wrapper's handle holds; a dropped or unknown handle fails with WBEM_E_FAILED.
     */
    private static Object obj(Object wrapper) {
        Object o = wrapper == null ? null : handles.get(peer(wrapper));
        if (o == null) {
            throw Cimom.fail(Cimom.WBEM_E_FAILED, "no such object");
        }
        return o;
    }

    /**
     * A new wrapper of the class on a new handle, made through its (long peer) constructor.
     */
    private static <T> T wrap(Class<T> c, Object o) {
        if (o == null) {
            return null;
        }
        try {
            Constructor<T> k = c.getDeclaredConstructor(long.class);
            k.setAccessible(true);
            return k.newInstance(handle(o));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void release(Object wrapper) {
        handles.remove(peer(wrapper));
    }

    private static Var var(Object v) {
        return (Var) obj(v);
    }

    private static WObject wco(Object o) {
        return (WObject) obj(o);
    }

    private static Namespace ns(Object o) {
        return (Namespace) obj(o);
    }

    private static void put(Object v, Object value) {
        Var n = Var.of(value);
        var(v).set(n.vt, n.value);
    }

    private static EnumWbemClassObject enumeration(Iterable<WObject> objects) {
        List<WObject> copies = new ArrayList<WObject>();
        for (WObject o : objects) {
            copies.add(o.copy());
        }
        return wrap(EnumWbemClassObject.class, copies.iterator());
    }

    // ---------------------------------------------------------------- Variant

    static long Variant_create(Object self) {
        return handle(new Var());
    }

    static void Variant_release(Object self) {
        release(self);
    }

    static void Variant_clear(Object self) {
        var(self).set(Var.VT_EMPTY, null);
    }

    static boolean Variant_getBooleanNative(Object self) {
        return Variant_toBoolean(self);
    }

    static short Variant_getvt(Object self) {
        return var(self).vt;
    }

    static void Variant_putNull(Object self) {
        put(self, null);
    }

    static void Variant_putBoolean(Object self, boolean b) {
        put(self, b);
    }

    static void Variant_putDouble(Object self, double d) {
        put(self, d);
    }

    static void Variant_putFloat(Object self, float f) {
        put(self, f);
    }

    static void Variant_putInt(Object self, int i) {
        put(self, i);
    }

    static void Variant_putShort(Object self, short s) {
        put(self, s);
    }

    static void Variant_putString(Object self, String s) {
        put(self, s);
    }

    static void Variant_putBooleanArray(Object self, boolean[] a) {
        put(self, a);
    }

    static void Variant_putCharArray(Object self, char[] a) {
        put(self, a);
    }

    static void Variant_putDoubleArray(Object self, double[] a) {
        put(self, a);
    }

    static void Variant_putFloatArray(Object self, float[] a) {
        put(self, a);
    }

    static void Variant_putIntegerArray(Object self, int[] a) {
        put(self, a);
    }

    static void Variant_putShortArray(Object self, short[] a) {
        put(self, a);
    }

    static void Variant_putStringArray(Object self, String[] a) {
        put(self, a);
    }

    static boolean Variant_toBoolean(Object self) {
        return (Boolean) var(self).to(boolean.class);
    }

    static double Variant_toDouble(Object self) {
        return (Double) var(self).to(double.class);
    }

    static float Variant_toFloat(Object self) {
        return (Float) var(self).to(float.class);
    }

    static int Variant_toInt(Object self) {
        return (Integer) var(self).to(int.class);
    }

    static short Variant_toShort(Object self) {
        return (Short) var(self).to(short.class);
    }

    static String Variant_asString(Object self) {
        return var(self).asString();
    }

    static boolean[] Variant_toBooleanArray(Object self) {
        return (boolean[]) var(self).toArray(boolean.class);
    }

    static char[] Variant_toCharArray(Object self) {
        return (char[]) var(self).toArray(char.class);
    }

    static double[] Variant_toDoubleArray(Object self) {
        return (double[]) var(self).toArray(double.class);
    }

    static float[] Variant_toFloatArray(Object self) {
        return (float[]) var(self).toArray(float.class);
    }

    static int[] Variant_toIntArray(Object self) {
        return (int[]) var(self).toArray(int.class);
    }

    static short[] Variant_toShortArray(Object self) {
        return (short[]) var(self).toArray(short.class);
    }

    static String[] Variant_toStringArray(Object self) {
        return (String[]) var(self).toArray(String.class);
    }

    // ---------------------------------------------------------------- WbemClassObject

    static long WbemClassObject_create(Object self) {
        return handle(new WObject(Cimom.root, "", null));
    }

    static void WbemClassObject_release(Object self) {
        release(self);
    }

    static int WbemClassObject_Get(Object self, String name, Object value, int[] flavor) {
        return wco(self).get(name, var(value), flavor);
    }

    static void WbemClassObject_Put(Object self, String name, Object value, int type) {
        wco(self).put(name, var(value), type);
    }

    static void WbemClassObject_BeginEnumeration(Object self, int flags) {
        wco(self).beginEnumeration(flags);
    }

    static String WbemClassObject_Next(Object self, Object value, int[] type, int[] flavor) {
        return wco(self).next(var(value), type, flavor);
    }

    static void WbemClassObject_EndEnumeration(Object self) {
        wco(self).endEnumeration();
    }

    static WbemQualifierSet WbemClassObject_GetQualifierSet(Object self) {
        // The qualifier set is wrapped as a copy, so it is cut off from the object it came from.
        // In WMI, a qualifier set belongs to its object, and changes made through the set show up
        // in that object.
        return wrap(WbemQualifierSet.class, wco(self).quals.copy());
    }

    static WbemQualifierSet WbemClassObject_GetPropertyQualifierSet(Object self, String name) {
        return wrap(WbemQualifierSet.class, wco(self).prop(name).quals.copy());
    }

    static WbemQualifierSet WbemClassObject_GetMethodQualifierSet(Object self, String name) {
        return wrap(WbemQualifierSet.class, wco(self).method(name).quals.copy());
    }

    static WbemClassObject WbemClassObject_SpawnInstance(Object self) {
        return wrap(WbemClassObject.class, wco(self).spawn());
    }

    static void WbemClassObject_BeginMethodEnumeration(Object self, int flags) {
        wco(self).beginMethodEnumeration();
    }

    static String WbemClassObject_NextMethod(Object self, int flags, Object[] in, Object[] out) {
        WObject.Method m = wco(self).nextMethod();
        return m == null ? null : signatures(m, in, out);
    }

    static void WbemClassObject_EndMethodEnumeration(Object self) {
        wco(self).endMethodEnumeration();
    }

    static void WbemClassObject_GetMethod(Object self, String name, int flags, Object[] in, Object[] out) {
        signatures(wco(self).method(name), in, out);
    }

    /**
     * Copies of the in and out signatures, into the arrays that are not null.
     */
    private static String signatures(WObject.Method m, Object[] in, Object[] out) {
        if (in != null) {
            in[0] = m.in == null ? null : wrap(WbemClassObject.class, m.in.copy());
        }
        if (out != null) {
            out[0] = m.out == null ? null : wrap(WbemClassObject.class, m.out.copy());
        }
        return m.name;
    }

    // ---------------------------------------------------------------- WbemQualifierSet

    static void WbemQualifierSet_release(Object self) {
        release(self);
    }

    static void WbemQualifierSet_BeginEnumeration(Object self, int flags) {
        ((WObject.Quals) obj(self)).begin(flags);
    }

    static String WbemQualifierSet_Next(Object self, int flags, Object value, int[] flavor) {
        WObject.Qual q = ((WObject.Quals) obj(self)).next();
        if (q == null) {
            return null;
        }
        var(value).set(q.value.vt, q.value.value);
        if (flavor != null) {
            flavor[0] = q.flavor;
        }
        return q.name;
    }

    static void WbemQualifierSet_EndEnumeration(Object self) {
        ((WObject.Quals) obj(self)).end();
    }

    static Variant WbemQualifierSet_Get(Object self, String name, int[] flavor) {
        WObject.Qual q = ((WObject.Quals) obj(self)).get(name);
        if (q == null) {
            throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, name);
        }
        if (flavor != null) {
            flavor[0] = q.flavor;
        }
        return wrap(Variant.class, new Var(q.value.vt, q.value.value));
    }

    // ---------------------------------------------------------------- WbemLocator

    static long WbemLocator_create(Object self) {
        return handle(Cimom.class);
    }

    static void WbemLocator_release(Object self) {
        release(self);
    }

    static WbemServices WbemLocator_ConnectServer(Object self, String resource, String user, String password,
                                                  String locale, int flags, String authority) {
        // obj(self) only checks that the locator's handle is still alive. This stub ignores
        // locale, flags and authority. The user and password are only recorded in Cimom.lastUser
        // and lastPassword. WMI's ConnectServer, by contrast, uses the locale and uses the
        // credentials to sign in to the server.
        obj(self);
        return wrap(WbemServices.class, Cimom.connect(resource, user, password));
    }

    // ---------------------------------------------------------------- WbemServices

    static void WbemServices_release(Object self) {
        release(self);
    }

    static WbemServices WbemServices_OpenNameSpace(Object self, String name) {
        return wrap(WbemServices.class, Cimom.find(ns(self).name + "\\" + name));
    }

    static WbemClassObject WbemServices_GetObject(Object self, String path, int flags) {
        return wrap(WbemClassObject.class, ns(self).lookup(path).copy());
    }

    static EnumWbemClassObject WbemServices_CreateClassEnum(Object self, String superclass, int flags) {
        return enumeration(ns(self).classes(superclass, (flags & 1) == 0));
    }

    static EnumWbemClassObject WbemServices_CreateInstanceEnum(Object self, String className, int flags) {
        return enumeration(ns(self).instances(className, (flags & 1) == 0));
    }

    static EnumWbemClassObject WbemServices_execQuery(Object self, String query, int flags) {
        return enumeration(ns(self).query(query));
    }

    static void WbemServices_PutInstance(Object self, Object instance, int flags) {
        ns(self).put(wco(instance), flags);
    }

    static void WbemServices_DeleteInstance(Object self, String path, int flags) {
        ns(self).delete(path);
    }

    static void WbemServices_DeleteClass(Object self, String className, int flags) {
        ns(self).deleteClass(className);
    }

    static WbemClassObject WbemServices_ExecMethod(Object self, String path, String method, int flags, Object in) {
        return wrap(WbemClassObject.class, ns(self).exec(path, method, in == null ? null : wco(in)));
    }

    // ---------------------------------------------------------------- EnumWbemClassObject

    static void EnumWbemClassObject_release(Object self) {
        release(self);
    }

    static int EnumWbemClassObject_Next(Object self, int timeout, Object[] objects) {
        Iterator<?> it = (Iterator<?>) obj(self);
        int n = 0;
        // The timeout is ignored here. WMI's enumerator Next waits up to the timeout for objects
        // to arrive. This stub's list is already complete, so the call returns at once with up to
        // objects.length new wrappers, each on its own handle. A return of 0 means the enumeration
        // has ended.
        while (n < objects.length && it.hasNext()) {
            objects[n++] = wrap(WbemClassObject.class, it.next());
        }
        return n;
    }
}

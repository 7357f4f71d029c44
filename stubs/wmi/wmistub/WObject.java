/*
 * Stand-in for WMI and its native bridge (stubs/wmi), not Windows' own code: what an
 * IWbemClassObject holds, a class or an instance, kept in memory.  The public members are the
 * seeding API that a host (the README example, the tests) uses to define classes and instances.
 */
package wmistub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A class or an instance: system properties, properties with qualifiers, and methods.
 */
public class WObject {

    /**
     * The work of a method, run by ExecMethod on the instance (or the class) that the path names;
     * what it returns becomes ReturnValue.
     */
    public interface Provider {
        Object invoke(WObject target, WObject in, WObject out);
    }

    static final String[] TYPE_NAMES = { "sint16", "sint32", "real32", "real64", "string",
        "boolean", "object", "sint8", "uint8", "uint16", "uint32", "sint64", "uint64", "datetime",
        "ref", "char16" };

    static final int[] TYPES = { 2, 3, 4, 5, 8, 11, 13, 16, 17, 18, 19, 20, 21, 101, 102, 103 };

    /**
     * Only these six system properties exist here. WMI objects also carry __DYNASTY, __DERIVATION,
     * __SERVER and __PROPERTY_COUNT, and asking for those here fails with WBEM_E_NOT_FOUND.
     */
    static final String[] SYSTEM = { "__GENUS", "__CLASS", "__SUPERCLASS", "__NAMESPACE",
        "__RELPATH", "__PATH" };

    final boolean isClass;

    final String name;

    final Namespace ns;

    /**
     * For a class its superclass, for an instance its class.
     */
    final WObject parent;

    Quals quals;

    LinkedHashMap<String, Prop> props = new LinkedHashMap<String, Prop>();

    LinkedHashMap<String, Method> methods;

    private Iterator<String> propEnum;

    private int propFlags;

    private Iterator<Method> methodEnum;

    /**
     * A class below the superclass (or at the top), inheriting its qualifiers, properties and
     * methods.
     */
    WObject(Namespace ns, String name, WObject superclass) {
        this(true, ns, name, superclass);
        methods = new LinkedHashMap<String, Method>();
        quals = superclass == null ? new Quals() : superclass.quals.inherited();
        if (superclass != null) {
            for (Prop p : superclass.props.values()) {
                props.put(p.name.toLowerCase(), new Prop(p, 0x20, p.quals.inherited()));
            }
            for (Method m : superclass.methods.values()) {
                methods.put(m.name.toLowerCase(), m);
            }
        }
    }

    private WObject(boolean isClass, Namespace ns, String name, WObject parent) {
        this.isClass = isClass;
        this.ns = ns;
        this.name = name;
        this.parent = parent;
    }

    /**
     * A copy: Put on it changes only the copy.
     */
    WObject copy() {
        return copy(isClass, parent);
    }

    private WObject copy(boolean asClass, WObject newParent) {
        WObject o = new WObject(asClass, ns, name, newParent);
        // The qualifier sets and the method table are shared with the source, not copied, so a
        // qualifier set on the copy also shows on the source. Clone in WMI yields an independent
        // object.
        o.quals = quals;
        o.methods = methods;
        for (Prop p : props.values()) {
            o.props.put(p.name.toLowerCase(), new Prop(p, p.flavor, p.quals));
        }
        return o;
    }

    WObject classDef() {
        return isClass ? this : parent;
    }

    boolean isA(WObject cls) {
        for (WObject c = classDef(); c != null; c = c.parent) {
            if (c.name.equalsIgnoreCase(cls.name)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- the seeding API

    /**
     * Adds a property to a class: type is a CIM type name ("string", "uint32", "datetime",
     * "ref:Class", "object:Class"), with "[]" for an array.
     */
    public Prop property(String propertyName, String type) {
        String base = type.endsWith("[]") ? type.substring(0, type.length() - 2) : type;
        int code = TYPES[indexOf(TYPE_NAMES, base.replaceFirst(":.*", ""))];
        Prop p = new Prop(propertyName, type.endsWith("[]") ? code | Var.VT_ARRAY : code);
        p.quals.put("CIMTYPE", new Var(Var.VT_BSTR, base), 0);
        props.put(propertyName.toLowerCase(), p);
        return p;
    }

    /**
     * Sets a class qualifier.
     */
    public WObject qualifier(String qualifierName, Object value) {
        quals.put(qualifierName, Var.of(value), 0);
        return this;
    }

    /**
     * Adds a method to a class, returning the type (null for none), done by the provider (null
     * for none).
     */
    public Method method(String methodName, String returnType, Provider provider) {
        Method m = new Method(methodName, provider, ns);
        if (returnType != null) {
            m.sig(false).property("ReturnValue", returnType);
        }
        methods.put(methodName.toLowerCase(), m);
        return m;
    }

    /**
     * A new instance of this class, holding its default values.
     */
    public WObject spawn() {
        return classDef().copy(false, classDef());
    }

    /**
     * Sets a property's value, converted to its type as Put converts it.
     */
    public WObject set(String propertyName, Object value) {
        Prop p = prop(propertyName);
        p.value = Var.of(p.type, value);
        return this;
    }

    /**
     * A property's value as WMI stores it: Integer for uint32, String for uint64, ...
     */
    public Object get(String propertyName) {
        return prop(propertyName).value.value;
    }

    /**
     * Stores this instance in its namespace, replacing the one with the same keys.
     */
    public WObject save() {
        ns.put(this, 0);
        return this;
    }

    // ---------------------------------------------------------------- what the natives use

    Prop prop(String propertyName) {
        Prop p = props.get(propertyName.toLowerCase());
        if (p == null) {
            throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, propertyName);
        }
        return p;
    }

    /**
     * Fills the value and the flavor of a property or system property, and returns its CIM type.
     */
    int get(String propertyName, Var into, int[] flavor) {
        int type;
        Var v;
        int f = 0x40;
        int sys = indexOf(SYSTEM, propertyName.toUpperCase());
        if (sys >= 0) {
            String s = sys == 1 ? name : sys == 2 ? (classDef().parent == null ? null : classDef().parent.name)
                : sys == 3 ? ns.name : sys == 4 ? relPath() : "\\\\" + Cimom.SERVER + "\\" + ns.name + ":" + relPath();
            type = sys == 0 ? 3 : 8;
            v = sys == 0 ? new Var(Var.VT_I4, isClass ? 1 : 2) : Var.of(8, s);
        } else {
            Prop p = prop(propertyName);
            type = p.type;
            v = p.value;
            f = p.flavor;
        }
        if (into != null) {
            into.set(v.vt, v.value);
        }
        if (flavor != null) {
            flavor[0] = f;
        }
        return type;
    }

    /**
     * Sets a property: a class defines it when it lacks it (type 0: the VARIANT's own type); an
     * instance has only its class's properties.
     */
    void put(String propertyName, Var v, int type) {
        Prop p = props.get(propertyName.toLowerCase());
        if (p == null) {
            // System properties cannot be written here, so a Put of __CLASS fails with
            // WBEM_E_NOT_FOUND, even though WMI accepts it on a class to name it.
            if (!isClass || propertyName.startsWith("__")) {
                throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, propertyName);
            }
            int t = type != 0 ? type : v.vt;
            int i = indexOf(TYPES, t & ~Var.VT_ARRAY);
            p = property(propertyName, TYPE_NAMES[i] + ((t & Var.VT_ARRAY) != 0 ? "[]" : ""));
        }
        try {
            p.value = Var.of(p.type, v.value);
        } catch (RuntimeException e) {
            throw Cimom.fail(Cimom.WBEM_E_TYPE_MISMATCH, propertyName);
        }
    }

    /**
     * Class.Key="v",K2=5 for an instance (Class=@ without keys), the name for a class.
     */
    String relPath() {
        if (isClass) {
            return name;
        }
        StringBuffer sb = new StringBuffer(name);
        for (Prop p : props.values()) {
            if (p.isKey()) {
                String text = p.text();
                boolean quoted = p.type == 8 || p.type == 20 || p.type == 21 || p.type == 101 || p.type == 102;
                sb.append(sb.length() == name.length() ? '.' : ',').append(p.name).append('=');
                sb.append(text == null || !quoted ? String.valueOf(text)
                          : '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
            }
        }
        return sb.length() == name.length() ? name + "=@" : sb.toString();
    }

    void beginEnumeration(int flags) {
        List<String> names = new ArrayList<String>();
        // Only WBEM_FLAG_KEYS_ONLY (4) and WBEM_FLAG_NONSYSTEM_ONLY (0x40) are honoured. REFS_ONLY
        // (8), LOCAL_ONLY (0x10), PROPAGATED_ONLY (0x20) and SYSTEM_ONLY (0x30), which
        // BeginEnumeration in WMI filters by, are ignored.
        if ((flags & 0x40) == 0 && (flags & 4) == 0) {
            for (int i = 0; i < SYSTEM.length; i++) {
                names.add(SYSTEM[i]);
            }
        }
        for (Prop p : props.values()) {
            if ((flags & 4) == 0 || p.isKey()) {
                names.add(p.name);
            }
        }
        propEnum = names.iterator();
        propFlags = flags;
    }

    /**
     * The next property's name, filling its value, type and flavor; null at the end.
     */
    String next(Var value, int[] type, int[] flavor) {
        if (propEnum == null || !propEnum.hasNext()) {
            return null;
        }
        String n = propEnum.next();
        int t = get(n, value, flavor);
        if (type != null) {
            type[0] = t;
        }
        return n;
    }

    void endEnumeration() {
        propEnum = null;
    }

    void beginMethodEnumeration() {
        methodEnum = new ArrayList<Method>(methods.values()).iterator();
    }

    Method nextMethod() {
        return methodEnum == null || !methodEnum.hasNext() ? null : methodEnum.next();
    }

    void endMethodEnumeration() {
        methodEnum = null;
    }

    Method method(String methodName) {
        Method m = methods.get(methodName.toLowerCase());
        if (m == null) {
            throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, methodName);
        }
        return m;
    }

    static int indexOf(Object a, Object x) {
        for (int i = 0; i < java.lang.reflect.Array.getLength(a); i++) {
            if (java.lang.reflect.Array.get(a, i).equals(x)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A property: its CIM type, value, flavor and qualifiers.
     */
    public static class Prop {

        final String name;

        final int type;

        Var value = new Var(Var.VT_NULL, null);

        int flavor;

        Quals quals = new Quals();

        Prop(String name, int type) {
            this.name = name;
            this.type = type;
        }

        Prop(Prop p, int flavor, Quals quals) {
            this(p.name, p.type);
            this.value = p.value;
            this.flavor = flavor;
            this.quals = quals;
        }

        /**
         * Sets a qualifier of the property, such as ("Key", true).
         */
        public Prop qualifier(String qualifierName, Object value) {
            quals.put(qualifierName, Var.of(value), 0);
            return this;
        }

        /**
         * Sets the default value.
         */
        public Prop value(Object v) {
            value = Var.of(type, v);
            return this;
        }

        boolean isKey() {
            Qual q = quals.get("key");
            return q != null && Boolean.TRUE.equals(q.value.value);
        }

        /**
         * The value as a path writes it (uint32 unsigned), null for NULL.
         */
        String text() {
            Object v = value.value;
            return v == null ? null : type == 19 ? Integer.toUnsignedString((Integer) v) : String.valueOf(v);
        }
    }

    /**
     * A method: its qualifiers, its in and out signatures (__PARAMETERS objects) and its provider.
     */
    public static class Method {

        final String name;

        final Provider provider;

        final Quals quals = new Quals();

        private final Namespace ns;

        WObject in, out;

        private int ids;

        Method(String name, Provider provider, Namespace ns) {
            this.name = name;
            this.provider = provider;
            this.ns = ns;
        }

        WObject sig(boolean input) {
            if (input && in == null) {
                in = new WObject(ns, "__PARAMETERS", null);
            }
            if (!input && out == null) {
                out = new WObject(ns, "__PARAMETERS", null);
            }
            return input ? in : out;
        }

        /**
         * Adds a parameter, in the in signature, the out signature or both, with the next ID.
         */
        public Method param(String paramName, String type, boolean isIn, boolean isOut) {
            for (int i = 0; i < 2; i++) {
                if (i == 0 ? isIn : isOut) {
                    Prop p = sig(i == 0).property(paramName, type).qualifier("ID", ids);
                    if (isIn) {
                        p.qualifier("In", true);
                    }
                    if (isOut) {
                        p.qualifier("Out", true);
                    }
                }
            }
            ids++;
            return this;
        }
    }

    /**
     * A qualifier: value and flavor (0x20: propagated from a superclass).
     */
    static class Qual {

        final String name;

        final Var value;

        final int flavor;

        Qual(String name, Var value, int flavor) {
            this.name = name;
            this.value = value;
            this.flavor = flavor;
        }
    }

    /**
     * A qualifier set; each IWbemQualifierSet handle gets a copy with its own enumeration.
     */
    static class Quals {

        private LinkedHashMap<String, Qual> map = new LinkedHashMap<String, Qual>();

        private Iterator<Qual> it;

        void put(String qualifierName, Var value, int flavor) {
            map.put(qualifierName.toLowerCase(), new Qual(qualifierName, value, flavor));
        }

        Qual get(String qualifierName) {
            return map.get(qualifierName.toLowerCase());
        }

        Quals inherited() {
            Quals q = new Quals();
            for (Qual x : map.values()) {
                q.put(x.name, x.value, x.flavor | 0x20);
            }
            return q;
        }

        Quals copy() {
            Quals q = new Quals();
            q.map.putAll(map);
            return q;
        }

        /**
         * Flags: 0x10 local qualifiers only, 0x20 propagated ones only.
         */
        void begin(int flags) {
            List<Qual> l = new ArrayList<Qual>();
            for (Qual x : map.values()) {
                boolean propagated = (x.flavor & 0x20) != 0;
                if (!((flags & 0x10) != 0 && propagated) && !((flags & 0x20) != 0 && !propagated)) {
                    l.add(x);
                }
            }
            it = l.iterator();
        }

        Qual next() {
            return it == null || !it.hasNext() ? null : it.next();
        }

        void end() {
            it = null;
        }
    }
}

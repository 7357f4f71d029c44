/*
 * Stand-in for WMI and its native bridge (stubs/wmi), not Windows' own code: a namespace of the
 * in-memory CIM Object Manager, with what IWbemServices does in it (object paths, enumerations,
 * WQL, writes, methods).  Its public members are part of the seeding API.
 */
package wmistub;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A namespace: its child namespaces, classes and instances.
 */
public class Namespace {

    // [\\server\][namespace:]Class[=@ | =value | .key=value,...]
    private static final Pattern PATH = Pattern.compile(
        "(?:(?:\\\\\\\\|//)[^\\\\/]*[\\\\/])?(?:([^:=\"]*):)?(\\w+)(?:(=@)|=(.+)|\\.(.+))?", Pattern.DOTALL);

    private static final Pattern KEY = Pattern.compile(
        "\\s*(\\w+)\\s*=\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,]*?)\\s*(?:,|$)", Pattern.DOTALL);

    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(\\{(?:[^}\"]|\"(?:[^\"\\\\]|\\\\.)*\")*\\}|'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|[\\w.+-]+|[=,*])\\s*");

    final String name;

    final LinkedHashMap<String, Namespace> children = new LinkedHashMap<String, Namespace>();

    final LinkedHashMap<String, WObject> classes = new LinkedHashMap<String, WObject>();

    final List<WObject> instances = new ArrayList<WObject>();

    Namespace(String name) {
        this.name = name;
        // Each namespace here holds only these two system classes; a WMI namespace also holds many
        // others, such as __SystemClass and __Win32Provider.
        defineClass("__NAMESPACE", null).property("Name", "string").qualifier("Key", true);
        defineClass("__PARAMETERS", null);
    }

    /**
     * Defines a class below the superclass (null: at the top).
     */
    public WObject defineClass(String className, String superName) {
        WObject c = new WObject(this, className, superName == null ? null : cls(superName));
        classes.put(className.toLowerCase(), c);
        return c;
    }

    /**
     * The child namespace, made when it is missing.
     */
    public Namespace child(String childName) {
        Namespace n = children.get(childName.toLowerCase());
        if (n == null) {
            n = new Namespace(name + "\\" + childName);
            children.put(childName.toLowerCase(), n);
        }
        return n;
    }

    /**
     * The class; a missing one fails with WBEM_E_INVALID_CLASS.
     */
    WObject cls(String className) {
        WObject c = className == null ? null : classes.get(className.toLowerCase());
        if (c == null) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_CLASS, className);
        }
        return c;
    }

    /**
     * The subclasses of the class, at every depth or direct ones; "" or null: from the top.
     */
    List<WObject> classes(String superName, boolean deep) {
        WObject sup = superName == null || superName.length() == 0 ? null : cls(superName);
        List<WObject> l = new ArrayList<WObject>();
        for (WObject c : classes.values()) {
            if (sup == null ? deep || c.parent == null
                : c != sup && (deep ? c.isA(sup) : c.parent != null && c.parent.name.equalsIgnoreCase(sup.name))) {
                l.add(c);
            }
        }
        return l;
    }

    /**
     * The instances of the class, with those of its subclasses when deep; the instances of
     * __NAMESPACE are the child namespaces.
     */
    List<WObject> instances(String className, boolean deep) {
        WObject c = cls(className);
        List<WObject> l = new ArrayList<WObject>();
        if (c.name.equals("__NAMESPACE")) {
            for (Namespace n : children.values()) {
                l.add(c.spawn().set("Name", n.name.substring(name.length() + 1)));
            }
        }
        for (WObject o : instances) {
            if (deep ? o.isA(c) : o.parent.name.equalsIgnoreCase(c.name)) {
                l.add(o);
            }
        }
        return l;
    }

    /**
     * The object that a WMI object path names: a class, or a stored instance.  An unknown
     * instance fails with WBEM_E_NOT_FOUND.
     */
    WObject lookup(String path) {
        Matcher m = PATH.matcher(path.trim());
        if (!m.matches()) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_OBJECT_PATH, path);
        }
        Namespace n = m.group(1) == null ? this : Cimom.find(m.group(1));
        WObject c = n.cls(m.group(2));
        if (m.group(3) == null && m.group(4) == null && m.group(5) == null) {
            return c;
        }
        int i = n.indexOf(c, n.keyText(c, keys(m, path)));
        if (i < 0) {
            throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, path);
        }
        return n.instances.get(i);
    }

    /**
     * The index of the stored instance of the class (or a subclass) with those keys, or -1.
     */
    private int indexOf(WObject c, String key) {
        for (int i = 0; key != null && i < instances.size(); i++) {
            if (instances.get(i).isA(c) && key.equals(keyText(c, keys(instances.get(i))))) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> keys(Matcher m, String path) {
        Map<String, String> keys = new LinkedHashMap<String, String>();
        if (m.group(4) != null) {
            keys.put("", unquote(m.group(4).trim()));
        }
        String s = m.group(5);
        for (int pos = 0; s != null && pos < s.length(); ) {
            Matcher k = KEY.matcher(s).region(pos, s.length());
            if (!k.lookingAt()) {
                throw Cimom.fail(Cimom.WBEM_E_INVALID_OBJECT_PATH, path);
            }
            keys.put(k.group(1).toLowerCase(), unquote(k.group(2)));
            pos = k.end();
        }
        return keys;
    }

    private static Map<String, String> keys(WObject o) {
        Map<String, String> keys = new LinkedHashMap<String, String>();
        for (WObject.Prop p : o.props.values()) {
            if (p.isKey()) {
                keys.put(p.name.toLowerCase(), p.text());
            }
        }
        return keys;
    }

    private static String unquote(String v) {
        return v.length() > 1 && (v.charAt(0) == '"' || v.charAt(0) == '\'')
            ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v;
    }

    /**
     * The keys of the class in a form that compares as WMI compares them: key names and values
     * ignoring case, keys in the class's order, the single key of Class="v" named, references
     * compared as paths; null when the keys do not fit the class.
     */
    String keyText(WObject c, Map<String, String> raw) {
        StringBuffer sb = new StringBuffer();
        int n = 0;
        for (WObject.Prop p : c.props.values()) {
            if (p.isKey()) {
                String v = raw.containsKey("") ? raw.get("") : raw.get(p.name.toLowerCase());
                if (v == null) {
                    return null;
                }
                sb.append(p.name).append('=').append(p.type == 102 ? canon(v) : v).append(',');
                n++;
            }
        }
        return n == raw.size() ? sb.toString().toLowerCase() : null;
    }

    /**
     * A reference in the form that compares as WMI compares paths.
     */
    String canon(String path) {
        try {
            Matcher m = PATH.matcher(path.trim());
            if (m.matches()) {
                Namespace n = m.group(1) == null ? this : Cimom.find(m.group(1));
                WObject c = n.cls(m.group(2));
                return (c.name + ":" + n.keyText(c, keys(m, path))).toLowerCase();
            }
        } catch (ComFailException e) {
            // a path into nothing compares as written
        }
        return path.toLowerCase();
    }

    /**
     * IWbemServices::PutInstance: flags 0 create or update, 1 update only, 2 create only.  An
     * instance of __NAMESPACE creates a child namespace.
     */
    void put(WObject o, int flags) {
        boolean exists;
        int i = -1;
        if (o.name.equalsIgnoreCase("__NAMESPACE")) {
            exists = children.containsKey(String.valueOf(o.get("Name")).toLowerCase());
        } else {
            WObject c = cls(o.name);
            i = indexOf(c, keyText(c, keys(o)));
            exists = i >= 0;
        }
        if (exists && (flags & 3) == 2) {
            throw Cimom.fail(Cimom.WBEM_E_ALREADY_EXISTS, o.relPath());
        }
        if (!exists && (flags & 3) == 1) {
            throw Cimom.fail(Cimom.WBEM_E_NOT_FOUND, o.relPath());
        }
        if (o.name.equalsIgnoreCase("__NAMESPACE")) {
            child((String) o.get("Name"));
        } else if (exists) {
            instances.set(i, o.copy());
        } else {
            instances.add(o.copy());
        }
    }

    /**
     * IWbemServices::DeleteInstance.
     */
    void delete(String path) {
        // Only objects in the instance list can be deleted. Child namespaces are kept apart from
        // it, so a __NAMESPACE path removes none here, unlike WMI, where it deletes that
        // namespace.
        WObject o = lookup(path);
        if (o.isClass) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_OBJECT_PATH, path);
        }
        instances.remove(o);
    }

    /**
     * IWbemServices::DeleteClass: the class, its subclasses and their instances.
     */
    void deleteClass(String className) {
        WObject c = cls(className);
        classes.values().removeIf(x -> x.isA(c));
        instances.removeIf(x -> x.isA(c));
    }

    /**
     * IWbemServices::ExecMethod: the method's provider runs on the instance (or the class) that
     * the path names, and fills the out parameters, ReturnValue from what it returns.
     */
    WObject exec(String path, String methodName, WObject in) {
        WObject target = lookup(path);
        WObject.Method m = target.classDef().method(methodName);
        if (m.provider == null) {
            throw Cimom.fail(Cimom.WBEM_E_METHOD_NOT_IMPLEMENTED, methodName);
        }
        WObject out = m.out == null ? null : m.out.spawn();
        Object r = m.provider.invoke(target, in, out);
        if (out != null && out.props.containsKey("returnvalue")) {
            out.set("ReturnValue", r);
        }
        return out;
    }

    /**
     * IWbemServices::ExecQuery: SELECT * | p1, p2 FROM Class [WHERE p = literal [AND ...]],
     * ASSOCIATORS OF {path} [WHERE AssocClass=A ResultClass=C Role=R ResultRole=RR] and
     * REFERENCES OF {path} [WHERE ResultClass=A Role=R]; anything else: WBEM_E_INVALID_QUERY.
     */
    List<WObject> query(String wql) {
        List<String> t = new ArrayList<String>();
        Matcher m = TOKEN.matcher(wql);
        for (int pos = 0; pos < wql.length(); pos = m.end()) {
            if (!m.region(pos, wql.length()).lookingAt()) {
                throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, wql);
            }
            t.add(m.group(1));
        }
        try {
            return t.get(0).equalsIgnoreCase("SELECT") ? select(t) : associations(t);
        } catch (IndexOutOfBoundsException e) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, wql);
        }
    }

    private List<WObject> select(List<String> t) {
        int i = 1;
        List<String> names = new ArrayList<String>();
        while (!t.get(i).equals("*")) {
            names.add(t.get(i++));
            if (!t.get(i).equals(",")) {
                break;
            }
            i++;
        }
        if (t.get(i).equals("*")) {
            i++;
        }
        expect(t.get(i++), "FROM");
        WObject c = cls(t.get(i++));
        Map<String, String> where = new LinkedHashMap<String, String>();
        if (i < t.size()) {
            expect(t.get(i++), "WHERE");
            for (;;) {
                String n = t.get(i++).toLowerCase();
                expect(t.get(i++), "=");
                where.put(n, t.get(i).equalsIgnoreCase("NULL") ? null : unquote(t.get(i)));
                names.add(n);
                if (++i == t.size()) {
                    break;
                }
                expect(t.get(i++), "AND");
            }
        }
        for (String n : names) {
            if (!c.props.containsKey(n.toLowerCase()) && WObject.indexOf(WObject.SYSTEM, n.toUpperCase()) < 0) {
                throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, n);
            }
        }
        // The listed names are only checked here. Each result is the whole stored instance,
        // whereas WMI leaves the properties outside the SELECT list unset.
        List<WObject> l = new ArrayList<WObject>();
        for (WObject o : instances(c.name, true)) {
            boolean match = true;
            for (Map.Entry<String, String> w : where.entrySet()) {
                String text = o.props.get(w.getKey()).text();
                // Values compare as text, ignoring case, so a numeric literal must be written as
                // the property prints ("05" does not match 5); WMI compares numbers by value.
                match &= text == null ? w.getValue() == null : text.equalsIgnoreCase(w.getValue());
            }
            if (match) {
                l.add(o);
            }
        }
        return l;
    }

    private List<WObject> associations(List<String> t) {
        boolean references = t.get(0).equalsIgnoreCase("REFERENCES");
        if (!references) {
            expect(t.get(0), "ASSOCIATORS");
        }
        expect(t.get(1), "OF");
        if (!t.get(2).startsWith("{")) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, t.get(2));
        }
        String target = canon(t.get(2).substring(1, t.get(2).length() - 1));
        String[] allowed = references ? new String[] { "resultclass", "role" }
            : new String[] { "assocclass", "resultclass", "role", "resultrole" };
        Map<String, String> where = new LinkedHashMap<String, String>();
        if (t.size() > 3) {
            expect(t.get(3), "WHERE");
            for (int i = 4; i < t.size(); i += 3) {
                if (WObject.indexOf(allowed, t.get(i).toLowerCase()) < 0) {
                    throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, t.get(i));
                }
                expect(t.get(i + 1), "=");
                where.put(t.get(i).toLowerCase(), t.get(i + 2));
            }
        }
        String role = where.get("role"), resultRole = where.get("resultrole");
        WObject assocClass = where.containsKey("assocclass") ? cls(where.get("assocclass")) : null;
        WObject resultClass = where.containsKey("resultclass") ? cls(where.get("resultclass")) : null;
        List<WObject> l = new ArrayList<WObject>();
        for (WObject a : instances) {
            WObject.Qual q = a.quals.get("Association");
            if (q == null || !Boolean.TRUE.equals(q.value.value) || (assocClass != null && !a.isA(assocClass))) {
                continue;
            }
            for (WObject.Prop p : a.props.values()) {
                if (p.type != 102 || p.text() == null || !canon(p.text()).equals(target)
                    || (role != null && !role.equalsIgnoreCase(p.name))) {
                    continue;
                }
                if (references) {
                    if ((resultClass == null || a.isA(resultClass)) && !l.contains(a)) {
                        l.add(a);
                    }
                    continue;
                }
                for (WObject.Prop r : a.props.values()) {
                    if (r == p || r.type != 102 || r.text() == null
                        || (resultRole != null && !resultRole.equalsIgnoreCase(r.name))) {
                        continue;
                    }
                    WObject far;
                    try {
                        far = lookup(r.text());
                    } catch (ComFailException e) {
                        continue; // a reference to nothing
                    }
                    if ((resultClass == null || far.isA(resultClass)) && !l.contains(far)) {
                        l.add(far);
                    }
                }
            }
        }
        return l;
    }

    private static void expect(String token, String word) {
        if (!token.equalsIgnoreCase(word)) {
            throw Cimom.fail(Cimom.WBEM_E_INVALID_QUERY, token);
        }
    }
}

/*
 * Stand-in for WMI and its native bridge (stubs/wmi), not Windows' own code: the in-memory CIM
 * Object Manager that the JNI shim libcimwmi forwards to.  Its public members are the seeding
 * API of a host (the README example, the tests).
 */
package wmistub;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;

import java.net.InetAddress;

/**
 * The repository: the root namespace and the namespaces below it.
 */
public class Cimom {

    public static final int WBEM_E_FAILED = 0x80041001, WBEM_E_NOT_FOUND = 0x80041002,
        WBEM_E_TYPE_MISMATCH = 0x80041005, WBEM_E_INVALID_NAMESPACE = 0x8004100E,
        WBEM_E_INVALID_CLASS = 0x80041010, WBEM_E_INVALID_QUERY = 0x80041017,
        WBEM_E_ALREADY_EXISTS = 0x80041019, WBEM_E_INVALID_OBJECT_PATH = 0x8004103A,
        WBEM_E_METHOD_NOT_IMPLEMENTED = 0x80041055, RPC_S_SERVER_UNAVAILABLE = 0x800706BA;

    /**
     * This machine's name, as __PATH gives it.
     */
    static final String SERVER = hostName();

    static Namespace root = new Namespace("root");

    /**
     * The user name and password of the last connection; WMI's sign-in is not rebuilt here.
     */
    public static String lastUser, lastPassword;

    /**
     * Empties the repository: the root namespace alone.
     */
    public static synchronized void reset() {
        root = new Namespace("root");
    }

    /**
     * The namespace of that path ("root\\cimv2"), made level by level where it is missing.
     */
    public static Namespace namespace(String path) {
        String[] levels = path.split("[\\\\/]+");
        Namespace n = root;
        for (int i = 1; i < levels.length; i++) {
            n = n.child(levels[i]);
        }
        return n;
    }

    /**
     * The namespace of that path; a missing one fails with WBEM_E_INVALID_NAMESPACE.
     */
    static Namespace find(String path) {
        String[] levels = path.split("[\\\\/]+");
        Namespace n = levels[0].equalsIgnoreCase("root") ? root : null;
        for (int i = 1; n != null && i < levels.length; i++) {
            n = n.children.get(levels[i].toLowerCase());
        }
        if (n == null) {
            throw fail(WBEM_E_INVALID_NAMESPACE, path);
        }
        return n;
    }

    /**
     * IWbemLocator::ConnectServer: \\.\namespace is this machine; any other server is unavailable.
     */
    static Namespace connect(String resource, String user, String password) {
        String path = resource;
        if (path.startsWith("\\\\") || path.startsWith("//")) {
            String server = path.substring(2).split("[\\\\/]", 2)[0];
            // Only "." counts as this machine in this stub; WMI also accepts the machine's own
            // name and reaches remote servers, which this stub reports as unavailable.
            if (!server.equals(".")) {
                throw fail(RPC_S_SERVER_UNAVAILABLE, server);
            }
            path = path.substring(3 + server.length());
        }
        lastUser = user;
        lastPassword = password;
        return find(path);
    }

    static ComFailException fail(int hr, String what) {
        return new ComFailException(hr, "WMI stand-in: 0x" + Integer.toHexString(hr) + " " + what);
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}

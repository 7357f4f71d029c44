/*
 * The README's example.  It plays the host's part: it seeds the WMI stand-in (stubs/wmi) with a
 * small schema of its own, then connects a CIMClient, enumerates the instances, gets one and
 * prints what came back.  Run it, after "mvn -q compile", with
 *   java -Djava.library.path=target -cp target/classes example/Example.java
 */
import com.ibm.sysmgt.cim.wmi.CIMClient;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

import java.util.Enumeration;

import wmistub.Cimom;
import wmistub.WObject;

public class Example {

    public static void main(String[] args) throws Exception {
        // The superclass argument is null, so Sample_Disk is a root class; the client connects
        // only after this seeding, so it finds the class and both instances.
        WObject disk = Cimom.namespace("root\\cimv2").defineClass("Sample_Disk", null);
        disk.property("DeviceID", "string").qualifier("Key", true);
        disk.property("Size", "uint64");
        disk.property("Installed", "datetime");
        disk.spawn().set("DeviceID", "C:").set("Size", 500107862016L)
            .set("Installed", "20240131120000.000000+060").save();
        disk.spawn().set("DeviceID", "D:").set("Size", 1000204886016L)
            .set("Installed", "20250615083000.000000+000").save();

        // With a null principal and credential and host "localhost", the client connects to this
        // machine.
        CIMClient client = new CIMClient(new CIMNameSpace("localhost", "root\\cimv2"), null, null, 0);
        CIMObjectPath path = new CIMObjectPath("Sample_Disk", "root\\cimv2");
        // This form is deep and leaves out qualifiers; it yields instances, not just their paths.
        Enumeration instances = client.enumInstances(path, true, false);
        while (instances.hasMoreElements()) {
            System.out.println("enumerated: " + instances.nextElement());
        }
        // The key is added only after enumerating, so the same path first names the class and then
        // the C: instance.
        path.addKey("DeviceID", new CIMValue("C:"));
        System.out.println("got: " + client.getInstance(path, false));
        client.close();
    }
}

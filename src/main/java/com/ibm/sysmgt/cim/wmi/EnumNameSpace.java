package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

import java.util.Enumeration;

/**
 * Provide an enumerator of defined namespaces below the root namespace.
 */
public class EnumNameSpace implements Enumeration {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * Namespace enumeration for a WMI namespace.
     */
    private Enumeration classEnum;

    /**
     * Create a namespace enumeration from an enumeration of WMI namespace objects.
     */
    public EnumNameSpace(
		Enumeration classEnum) throws CIMException {
        // Namespaces are enumerated without the root itself; EnumNameSpaceBase adds root.
        this.classEnum = classEnum;
    }

    /**
     * Until we do something more creative, this is a simple passthrough
     * to the base WMI enumeration.
     */
    public boolean hasMoreElements() {
	return classEnum.hasMoreElements();
    }

    /**
     * Convert the next WMI namespace object to a CIMObjectPath
     * naming the namespace.
     */
    public Object nextElement() {
	WbemClassObject wco = (WbemClassObject) classEnum.nextElement();
	// The "Name" value is used as it stands, with no "root\" prefix, unlike EnumNameSpaceBase.
	String ns = wco.getStringProperty("Name");
	wco.release();
	// The empty class name makes the path refer to the namespace itself.
	return new CIMObjectPath("", ns);
    }
}

package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

import java.util.Enumeration;

/**
 * Provide an enumerator of defined namespaces starting with
 * the root namespace.
 */
public class EnumNameSpaceBase implements Enumeration {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * Namespace enumeration for WMI namespaces within the root namespace.
     */
    private Enumeration classEnum;
    /**
     * Flag to indicate that the base name space must be returned first.
     */
    private boolean first;

    /**
     * Create a namespace enumeration from an enumeration of WMI namespace
     * objects within the root namespace.
     *
     * @param classEnum The enumeration of WMI namespace objects.
     */
    public EnumNameSpaceBase(Enumeration classEnum) throws CIMException {
        this.classEnum = classEnum;
        // first makes "root" the first element, even when the underlying enumeration is empty.
        this.first = true;
    }

    /**
     * True if we have not yet returned {@code root} or if the WMI namespace object enumerator has more elements.
     */
    public boolean hasMoreElements() {
	//
	// Until we have returned root, we always have more. Once we
	// have returned root, we simply pass this call to the underlying
	// object.
	//
	return (first || classEnum.hasMoreElements());
    }

    /**
     * Return {@code root} first, then each namespace below it.
     */
    public Object nextElement() {
	//
	// If this is the first call to nextElement we must return
	// root ahead of the namespaces enumerated here. The empty
	// string is used as the class name.
	//
	if (first) {
	    first = false;
	    // root is produced without reading anything from the underlying enumeration.
	    return new CIMObjectPath ("", "root");
	}
	
	WbemClassObject wco = (WbemClassObject) classEnum.nextElement();
	String ns = wco.getStringProperty("Name");
	wco.release();
	// Child names are relative to root, so a Name of "cimv2" becomes "root\cimv2". The doubled
	// backslash is a single character.
	String bns = "root\\" + ns;
	return new CIMObjectPath("", bns);
    }
}

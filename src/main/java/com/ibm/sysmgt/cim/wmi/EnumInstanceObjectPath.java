package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * EnumInstanceObjectPath is an enumeration of CIMObjectPath objects
 * representing instances.
 */
public class EnumInstanceObjectPath implements Enumeration {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * Cache the class descriptions.
     */
    private ClassCache cache;
 
    /**
     * The WMI instance enumeration from which the object paths are built.
     */
    private Enumeration classEnum;
    
    /**
     * Namespace in which the classes live. WMI does not set the namespace
     * string in the class instance so we must stash it here to
     * allow it to be used for creating the CIMObjectPath objects.
     */
    private String ns;
    
    /**
     * The CIM object path that we have prepared to offer to the caller.
     */
    private CIMObjectPath cop;

    public EnumInstanceObjectPath(ClassCache cache, EnumWbemClassObject classEnum,
                                  String ns)
        throws CIMException {
        this.cache = cache;
        this.classEnum = classEnum;
        this.ns = ns;
    }

    /**
     * Tests whether this enumeration contains more elements.  If this
     * enumeration object's underlying enumeration object contains
     * additional objects, we convert the next one to an object path.
     *
     * @return A boolean indicating whether this enumeration object
     *		has more elements.
     */
    public boolean hasMoreElements() {
	//
	// If "cop" is not null it is a CIMObjectPath object which
	// has previously been converted from a WbemInstanceObject to a
	// CIMObjectPath object and bound to the "cop" variable.
	//
	if (cop != null) {
	    // A path prepared in advance is kept until nextElement takes it, so repeated calls here
	    // are idempotent.
	    return true;
	}

	//
	// Get the next WMI class object from our enumeration
	//
	if (classEnum.hasMoreElements()) {
	    // Unlike the class enumerations, no system-class filter is applied here.
	    WbemClassObject wco = (WbemClassObject) classEnum.nextElement();
	    //
	    // Must get the name of the class so that we can create the
	    // CIMObjectPath object.
	    //
	    String className = wco.getStringProperty("__CLASS");
	    // cop is assigned only once the keys are set, so if the key lookup throws, no path with
	    // no keys is left behind.
	    CIMObjectPath path = new CIMObjectPath(className, ns);
	    try {
		// getProperties is called with a true flag and the path's keys are set from its result, so
		// only key properties end up on the path.
		Vector keys = WmiToCim.getProperties(wco, cache, className, false, true, ns);
		path.setKeys(keys);
		cop = path;
	    } catch (CIMException e) {
		throw CIMWmiWrappedRuntimeException.mapException(e);
	    } finally {
		// The object is released on both the success path and the failure path, since only its
		// data is kept in cop.
		wco.release();
	    }
	}
 
	// The result is false only when the underlying enumeration had nothing more.
	return (cop != null);
    }
 
    /**
     * Returns the next element of this enumeration if this 
     * enumeration object has at least one more element to 
     * provide.  
     *
     * @return the next element of this enumeration.
     * @exception NoSuchElementException if no more elements exist.
     */
    public Object nextElement() {
	//
	// If we cannot find a next element, signal the fact.
	//
	if (! hasMoreElements()) {
	    throw new NoSuchElementException();
	}

	CIMObjectPath next = cop;
	// Clearing cop makes the next hasMoreElements call fetch a new object.
	cop = null;
	return next;
    }
}

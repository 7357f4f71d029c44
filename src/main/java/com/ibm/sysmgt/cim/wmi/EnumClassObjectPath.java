package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * EnumClassObjectPath is an enumeration of CIMObjectPath objects
 * representing the classes existing in a CIM namespace.
 */
public class EnumClassObjectPath implements Enumeration {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * This enumerator really needs a class enumerator from which to build
     * it's CIMObjectPath(s). Everything here really depends on it.
     */
    private Enumeration classEnum;
    
    /**
     * Namespace in which the classes live. WMI does not set the namespace
     * string in the class instance so we must stash it here to
     * allow it to be used for creating the CIMObjectPath objects.
     */
    private String ns;
    
    /**
     * Flag controlling whether system classes are returned by the enumeration.
     */
    private static final boolean NO_SYSTEM_CLASSES = true;
    
    /**
     * The WMI class object that we did not return last time.
     */
    private WbemClassObject cwco = null;
    
    /**
     * The namespace is kept because WMI class objects do not carry it, and every returned path
     * needs it.
     */
    public EnumClassObjectPath(EnumWbemClassObject classEnum,
                               String ns)
        throws CIMException {
        this.classEnum = classEnum;
        this.ns = ns;
    }

    /**
     * Tests whether this enumeration contains more elements.  If we
     * currently hold onto a WMI class which we did not return last time,
     * we can report there are more elements. Otherwise, we must advance
     * the underlying enumeration until we find a usable class or
     * we reach the end of the enumeration.
     *
     * @return A boolean indicating whether this enumeration object
     *		has more elements.
     */
    public boolean hasMoreElements() {
	//
	// If "cwco" is non null, then there is a WMI class available
	// which has not yet been converted to a CIMObjectPath. We will
	// reveal the presence of this object.
	//
	if (cwco != null) {
	    // A held class object means it has not been released yet; it is released only in
	    // nextElement.
	    return true;
	}

	//
	// Advance the underlying enumeration to the next usable class.
	//
	while (classEnum.hasMoreElements()) {
	    //
	    // Grab the next eligible class object. Eligibility
	    // is a function of whether or not we are using the
	    // NO_SYSTEM_CLASSES mode.
	    //
	    cwco = (WbemClassObject) classEnum.nextElement();
	    if (NO_SYSTEM_CLASSES) {
		String className = cwco.getStringProperty("__CLASS");
		// Skipped system classes are released and set to null.
		if (className.startsWith("__")) {
		    cwco.release();
		    cwco = null;
		} else {
		    break;
		}
	    } else {
		break;
	    }
	}

	// The result is false only once the underlying enumeration is exhausted without finding an
	// eligible class.
	return (cwco != null);
    }
 
    /**
     * Returns the next element of this enumeration if this 
     * enumeration object has at least one more element to 
     * provide.  The CIMObjectPath is obtained from the local
     * instance of the WMI class object representing the class
     * itself.
     *
     * @return the next element of this enumeration.
     * @exception NoSuchElementException if no more elements exist.
     */
    public Object nextElement() {
	// hasMoreElements loads cwco if it is empty, so calling nextElement without a prior check
	// still works.
	if (! hasMoreElements()) {
	    throw new NoSuchElementException();
	}

	String className = cwco.getStringProperty("__CLASS");
	// The path holds only the class name and namespace, with no keys, because it names a class
	// rather than an instance.
	CIMObjectPath path = new CIMObjectPath(className,ns);

	//
	// Release the WMI class object (class) which was used
        // to provide us with class information. Then clear the
	// reference so that we will not release it twice.
	//
	cwco.release();
	// Clearing the field is what lets hasMoreElements advance on the next call, and it stops a
	// second release of the same object.
	cwco = null;
	return path;
    }
}

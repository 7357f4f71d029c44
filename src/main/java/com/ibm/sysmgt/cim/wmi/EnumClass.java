package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * EnumClass is an enumeration of CIMClass objects.
 */
public class EnumClass implements Enumeration {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * The WMI class enumeration which must be converted to CIMClass objects.
     */
    private Enumeration classEnum;
 
    /**
     * The name space name used as we construct CIMClass objects.
     */
    private String nameSpaceName;
 
    /**
     * Flag controlling whether system classes are returned by the enumeration.
     */
    private static final boolean NO_SYSTEM_CLASSES = true;

    /**
     * This class cache is passed to WmiToCim so that converted classes can resolve superclass
     * information.
     */
    private ClassCache cache;

    /**
     * A class that has been converted but not yet returned.
     */
    private CIMClass cls;

    /**
     * Construct an EnumClass.
     *
     * @param classEnum The base WMI enumeration that must be converted 
     *			to CIMClass objects.
     *
     * @param cache A cache of class descriptions to simplify handling
     *		    of subclasses.
     *
     * @param nameSpaceName The name space of the classes.
     */
    public EnumClass(
		EnumWbemClassObject classEnum, 
		ClassCache cache,
		String nameSpaceName) {
	this.classEnum = classEnum;
        this.cache = cache;
        this.nameSpaceName = nameSpaceName;
    }
 
    /**
     * Tests whether this enumeration contains more elements.  If this
     * enumeration object's underlying enumeration object contains
     * additional objects, we convert the next one to a CIMClass
     * object locally cached in cls.
     *
     * @return A boolean indicating whether this enumeration object
     *		has more elements.
     */
    public boolean hasMoreElements() {
	//
	// If "cls" is non-null, then there is a CIMClass object which
	// has previously been converted from a WbemClassObject to a 
	// CIMClass object and bound to the "cls" variable.  So we 
	// always return true since the caller has not yet requested
	// that the temporarily saved CIMClass object be returned.
	//
	if (cls != null) {
	    // A class that has already been converted but not yet returned means hasMoreElements can
	    // be called repeatedly without consuming underlying elements.
	    return true;
	}

	//
	// Get the next WMI class object from our enumeration
	//
	WbemClassObject wco = null;
	while (classEnum.hasMoreElements()) {
	    wco = (WbemClassObject)classEnum.nextElement();
	    if (NO_SYSTEM_CLASSES) {
                // Class names that start with "__" are skipped as system classes and released; wco is
                // reset so that a skipped last element does not leave a stale object.
                if (wco.getStringProperty("__CLASS").startsWith("__")) {
		    wco.release();
		    wco = null;
                } else {
                    break;
	        }
            } else {
		break;
	    }
	} 

	//
	// If we found a usable WMI class object, convert it to a
	// CIMClass object.
	//
	if (wco != null) {
	    try {
		cls = WmiToCim.toCimClass(wco, cache, false, nameSpaceName);
	    } catch (CIMException e) {
		// The CIMException is wrapped, because Enumeration methods cannot throw checked
		// exceptions.
		throw CIMWmiWrappedRuntimeException.mapException(e);
	    } finally {
		//
		// We must now release wco (the WbemClassObject which
		// provided all the information we want.)
		//
		wco.release();
	    }
	}
 
	// A null result means the underlying enumeration ran out with no eligible class left.
	return (cls != null);
    }
 
    /**
     * Returns the next element of this enumeration if this 
     * enumeration object has at least one more element to 
     * provide.  The CIMClass object is the most recently
     * created CIMClass object obtained by hasMoreElements.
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

	// The cached class is cleared before returning, so the next hasMoreElements call advances the
	// underlying enumeration.
	CIMClass next = cls;
	cls = null;
	return next;
    }
}

package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.sun.wbem.cim.CIMException;

/**
 * The superclass of all exceptions thrown by the CIM WMI provider
 */
public class CIMWmiException extends CIMException {
    /**
     * This constant provides access to the CIM WMI base exception for
     * error messages.
     */

    public static final String CIM_ERR_NO_WMI = "";

    /**
     * Create a CIMWmiException.
     */
    public CIMWmiException() {
        // The no-argument form carries no message key, so the exception has neither text nor
        // fill-in parameters.
        super();
    }

    /**
     * Create a CIMWmiException with a simple string message.
     * @param message The message for this exception.
     */
    public CIMWmiException(String message) {
        // The message is handed to CIMException unchanged and serves as the key or template for
        // later formatting.
        super(message);
    }

    /**
     * Create a CIMWmiException with a message with a one fill-in
     * parameter.
     * @param message The message template for this exception.
     * @param param A parameter for the message template.
     */
    public CIMWmiException(String message, Object param) {
        // Only this one parameter is stored for substitution into the message template.
        super(message, param);
    }

    /**
     * Create a CIMWmiException with a message with a two fill-in
     * parameters.
     * @param message The message template for this exception.
     * @param param0 Parameter 0 for the message template.
     * @param param1 Parameter 1 for the message template.
     */
    public CIMWmiException(String message, Object param0, Object param1) {
        // The two parameters are stored in order, so param0 fills the first slot of the template
        // and param1 the second.
        super(message, param0, param1);
    }

    /**
     * Create a CIMWmiException with a message with a three fill-in
     * parameters.
     * @param message The message template for this exception.
     * @param param0 Parameter 0 for the message template.
     * @param param1 Parameter 1 for the message template.
     * @param param2 Parameter 2 for the message template.
     */
    public CIMWmiException(String message, Object param0, Object param1, Object param2) {
        // The three parameters are stored in order; a template that refers to more slots than this
        // has nothing to fill them with.
        super(message, param0, param1, param2);
    }

    /**
     * Create a CIMWmiException with a message with an arbitrary number
     * of fill-in parameters.
     * @param message The message template for this exception.
     * @param params An array of arbitrary length containing parameters 
     *		    to be used to fill in parts of the error message.
     */
    public CIMWmiException(String message, Object params[]) {
        // The array is passed straight through, so its length decides how many template slots can
        // be filled.
        super(message, params);
    }

    /**
     * Convert an internal exception to a CIMException.  This method
     * supplies any needed translation to a CIMException.  If the
     * original exception was already a CIMException, it is directly
     * returned.  If it was a ComFailException with a WBEM_STATUS 
     * equivalents, it is converted to the corresponding CIMException.
     * Otherwise, the original exception is wrapped in an exception 
     * of type CIMWmiWrappedException.
     * @param e The original exception.
     * @return The equivalent CIMException.
     */
    public static CIMException mapException(Throwable e) {
	// Passing null here still reaches the one-parameter overload, so the final array holds a
	// single null element and is never null itself.
	return mapException(e, null);
    }

    /**
     * Convert an internal exception to a CIMException.  This method
     * supplies any needed translation to a CIMException.  If the
     * original exception was already a CIMException, it is directly
     * returned.  If it was a ComFailException with a WBEM_STATUS 
     * equivalents, it is converted to the corresponding CIMException.
     * Otherwise, the original exception is wrapped in an exception 
     * of type CIMWmiWrappedException.
     * @param e The original exception.
     * @param param0 Parameter 0 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @return The equivalent CIMException.
     */
    public static CIMException mapException(Throwable e, Object param0) {
	// The single parameter is packed into a one-element array so that every overload funnels into
	// the array form.
	return mapException(e, new Object[] { param0 });
    }

    /**
     * Convert an internal exception to a CIMException.  This method
     * supplies any needed translation to a CIMException.  If the
     * original exception was already a CIMException, it is directly
     * returned.  If it was a ComFailException with a WBEM_STATUS 
     * equivalents, it is converted to the corresponding CIMException.
     * Otherwise, the original exception is wrapped in an exception 
     * of type CIMWmiWrappedException.
     * @param e The original exception.
     * @param param0 Parameter 0 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @param param1 Parameter 1 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @return The equivalent CIMException.
     */
    public static CIMException mapException(Throwable e, Object param0, Object param1) {
	// Both parameters are packed into an array in order so that the array form does all of the
	// mapping.
	return mapException(e, new Object[] { param0, param1 });
    }

    /**
     * Convert an internal exception to a CIMException.  This method
     * supplies any needed translation to a CIMException.  If the
     * original exception was already a CIMException, it is directly
     * returned.  If it was a ComFailException with a WBEM_STATUS 
     * equivalents, it is converted to the corresponding CIMException.
     * Otherwise, the original exception is wrapped in an exception 
     * of type CIMWmiWrappedException.
     * @param e The original exception.
     * @param param0 Parameter 0 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @param param1 Parameter 1 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @param param2 Parameter 2 for the returned message template. 
     *			It may be further parameterized by any parameters
     *			of the original exception.
     * @return The equivalent CIMException.
     */
    public static CIMException mapException(Throwable e, Object param0, Object param1, Object param2) {
	// The three parameters are packed into an array in order so that the array form does all of
	// the mapping.
	return mapException(e, new Object[] { param0, param1, param2 });
    }

    /**
     * Convert an internal exception to a CIMException.  This method
     * supplies any needed translation to a CIMException.  If the
     * original exception was already a CIMException, it is directly
     * returned.  If it was a ComFailException with a WBEM_STATUS 
     * equivalents, it is converted to the corresponding CIMException.
     * Otherwise, the original exception is wrapped in an exception 
     * of type CIMWmiWrappedException.
     * @param e The original exception.
     * @param params An array of arbitrary length containing parameters 
     *		    to be used to fill in parts of the error message.
     * @return The equivalent CIMException.
     */
    public static CIMException mapException(Throwable e, Object params[]) {
	// This check must come before the ComFailException branch, so that an exception which is
	// already a CIMException is returned as is. The params are then ignored.
	if (e instanceof CIMException) {
	    return (CIMException)e;
        } else if (e instanceof ComFailException) {
	    // The COM failure is translated into a CIM exception along with the caller's parameters.
	    // The params go only to this branch and the wrapping branch below.
	    return CIMWmiComException.mapComFailException((ComFailException)e, params);
	} else {
	    // Any other Throwable is wrapped under the CIMWmiWrappedException.EXCEPTION key, so its
	    // stack trace stays reachable through the wrapper.
	    return new CIMWmiWrappedException (CIMWmiWrappedException.EXCEPTION, e, params);
	}
    }
}

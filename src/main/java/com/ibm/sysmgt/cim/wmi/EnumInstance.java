package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.cimfac.Releaseable;
import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * EnumInstance is an enumeration of CIMInstance objects representing
 * instances of valid classes.
 */
public class EnumInstance implements Enumeration, Releaseable {
    /**
     * A definition intended to appease the copyright gods.
     */
    public static final String COPYRIGHT =
	    "Copyright \u00a9 IBM Corporation 2000.  All rights reserved.";

    /**
     * The class cache associated with the name space.
     */
    private ClassCache cc;

    /**
     * The name space in which the parent class of the enumerated instance
     * resides. This allows the association of CIMObjectPath objects to
     * the enumerated instances.
     */
    private String nameSpace;

    /**
     * This enumerator really needs a WMI object enumerator from which to
     * build it's CIMInstance objects. Everything here really depends on it.
     */
    private EnumWbemClassObject classEnum;

    /**
     * The names of the properties to be included in the instances enumerated
     * here. 
     */
    private String[] properties;

    /**
     * Skip spaces in the StringTokenizer.
     * @param tokenizer The tokenizer to be used to get the next token.
     * @return The next nonspace token. 
     * @exception NoSuchElementExcpeiton This is useful
     *		    since it is indicative of a mal-formed string.
     */
    private static String skipSpaces(StringTokenizer tokenizer)
	throws NoSuchElementException, CIMException {
	// The tokenizer returns the delimiters as tokens, so whitespace arrives as single-character
	// tokens that must be skipped.
	String token;
	do {
	    // nextToken throws NoSuchElementException at the end of input, which the constructor turns
	    // into "Invalid query".
	    token = tokenizer.nextToken();
	} while (token.length() == 1 &&
		 Character.isWhitespace(token.charAt(0)));
	return token;
    }

    /**
     * Construct an EnumInstance, parsing the optional query for the
     * names of the properties to be included.
     */

    public EnumInstance(
		EnumWbemClassObject classEnum, 
		ClassCache cc,
		CIMObjectPath op,
		String query)
	throws CIMException {
	// The enumeration is owned from here on and is released by close().
	this.classEnum = classEnum;
	this.cc = cc;
	//
	// Save the name space name for subsequent creation of
	// CIMObjectPath objects in the enumeration.
	//
	this.nameSpace = op.getNameSpace();

	//
	// Look an parse the query. It should look more or less like
	// this. If we don't see the query we expect, we signal it with
	// an error.
	//
	// SELECT <prop list> FROM <class name>
	//
	try {
	    //
	    // If there is no query then we return all properties
	    // for all instances.
	    //
	    if (query == null) {
		// A null query leaves properties as null, which means all properties are returned.
		return;
	    }

	    //
	    // Pull the SELECT from the query. If we have any
	    // problems, generate exceptional circumstances.
	    //
	    StringTokenizer tokenizer =
		new StringTokenizer(query, ", \t\n\r", true);
	    // Commas are delimiters, so "SELECT a, b FROM C" tokenizes to SELECT, a, ",", b, FROM
	    // after the spaces are skipped.
	    String token = skipSpaces(tokenizer);
	    if (! "SELECT".equalsIgnoreCase(token)) {
		// A query that does not start with SELECT is not rejected; all properties are kept
		// instead.
		return;
	    }

	    //
	    // The next thing we should see is either the property
	    // selection or a wild card.
	    //
	    token = skipSpaces(tokenizer);
	    // A wildcard keeps properties null, the same result as having no query.
	    if ("*".equals(token)) {
		//
		// Leave the property list null. The selection
		// of all properties is the CIMOM's job.
		//
		return;		
	    }

	    //
	    // Do a buffered build of the property names so we know
	    // how big the property name array is. The first
	    // property name has already been picked up.
	    //
	    Vector vec = new Vector();
	    // The first property name is already in token, so the loop starts by expecting a comma or
	    // FROM.
	    vec.addElement(token);

	    for (;;) {
	        //
	        // We should see either a comma or the FROM clause.
	        //
	        token = skipSpaces(tokenizer);
	        // Whatever follows FROM is never read, so the class name is not checked against
	        // anything.
	        if ("FROM".equalsIgnoreCase(token)) {
		    //
		    // We hit the FROM so we pull the property names from
		    // the vector and save the resulting array.
		    //
		    String propNames[] = new String[vec.size()];
		    // The Vector is copied into an array of exactly the number of names found; for "SELECT
		    // a, b FROM C" that is {"a","b"}.
		    for (int idx = 0; idx < propNames.length; idx += 1) {
		        propNames[idx] = (String) vec.elementAt(idx);
		    }
		    properties = propNames;
	    
		    break;
	        }
	    
	        //
	        // If we did not see the FROM then we should see
	        // a "," to prepare us for another property name.
	        //
	        if (! ",".equals(token)) {
		    // Any token other than a comma or FROM, such as two adjacent names, rejects the query.
		    throw new CIMException("Invalid Query");
	        }
	        // The token after a comma is taken as a name without any check, so "a, ,b" stores ","
	        // as a name.
	        vec.addElement(skipSpaces(tokenizer));
            }
	} catch (NoSuchElementException oops) {
	    // Running out of tokens before FROM, for example "SELECT a, b", ends up here.
	    throw new CIMException("Invalid query");
	}
    }
 
    /**
     * Tests whether this enumeration contains more elements.
     *
     * @return A boolean indicating whether this enumeration object
     *		has more elements.
     */
    public boolean hasMoreElements() {
	// This method passes straight through with no lookahead, so nextElement converts each element
	// on demand.
	return classEnum.hasMoreElements();
    }
 
    /**
     * Returns the next element of this enumeration if this 
     * enumeration object has at least one more element to 
     * provide.  The CIMInstance is obtained by converting the
     * instance of the WMI class object representing the class
     * itself.
     *
     * @return the next element of this enumeration.
     * @exception NoSuchElementException if no more elements exist.
     */
    public Object nextElement() {
	//
	// Get the next WbemInstanceObject.
	//
	WbemClassObject wcio = (WbemClassObject)classEnum.nextElement();

	//
	// Convert the WMI object, releasing it once done.
	//
	try {
	    // A null properties array asks for every property.
	    return WmiToCim.toCimInstance(cc, wcio, nameSpace, properties);
	} catch (CIMException e) {
	    // The checked exception is turned into an unchecked one because Enumeration.nextElement
	    // cannot declare it.
	    throw CIMWmiWrappedRuntimeException.mapException(e);
	} finally {
	    // The WMI object is released whether or not the conversion succeeds.
	    wcio.release();
	}
    }

    /**
     * Release the underlying WMI enumeration.
     */
    public void close() {
	// Only the enumeration is released. Instances already returned hold no WMI references.
	classEnum.release();
    }
}

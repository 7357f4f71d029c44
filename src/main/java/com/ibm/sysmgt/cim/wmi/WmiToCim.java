/*
 * Converts WMI class objects, instances, method signatures and object-path strings into the
 * com.sun.wbem.cim model. toCimClass and toCimInstance walk a WbemClassObject through
 * Begin/Next/End enumerations of its qualifiers, properties and methods. Each Variant read along
 * the way becomes a CIMValue through WmiValueConverter, and qualifier values get a type guessed
 * from the Variant tag. Native handles (qualifier sets, Variants, parameter objects) are released
 * in finally blocks, and every enumeration started on an object is ended on the same object.
 * toObjectPath parses a path string, typing key values through the ClassCache.
 * fillMethodParameterVector reads call results back.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemQualifierSet;
import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMMethod;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMParameter;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMQualifier;
import com.sun.wbem.cim.CIMQualifierType;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt8;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class WmiToCim 
{
    public static final String COPYRIGHT = "Copyright \u00a9 Sample Vendor 2000.  All rights reserved.";

    /**
     * Boolean-true "out" qualifier built once; the same object is appended to every in-parameter
     * whose ID also appears in the out parameter object.
     */
    private static CIMQualifier outQualifier;
    private static CIMValue nullValue;
    static
    {
        // Runs at class load so outQualifier exists before toCimMethod first needs it.
        CIMQualifierType qt = new CIMQualifierType();
        qt.setType(CIMDataType.getPredefinedType(9));// BOOLEAN
        outQualifier = new CIMQualifier("out", qt);
        outQualifier.setValue(new CIMValue(new Boolean(true)));

        nullValue = new CIMValue(null);
    }

    static CIMClass toCimClass(WbemClassObject classObject, ClassCache cache
	    ,boolean includeSystem, String nameSpace) 
	throws CIMException
    {
	// The relative path becomes both the class name and, later, the origin class of properties
	// defined locally on this class.
	String classPath = classObject.getStringProperty("__Relpath");
	CIMClass cimClass = new CIMClass(classPath);

	String superClass = classObject.getStringProperty("__SUPERCLASS");
	// A root class has no superclass, so the setter is skipped when the property is null.
	if (superClass != null)
	    cimClass.setSuperClass(superClass);

	WbemQualifierSet qualifierSet = null;
	try
	{
	    // localOnly false keeps inherited class qualifiers as well as local ones.
	    qualifierSet = classObject.GetQualifierSet();
	    cimClass.setQualifiers(toCimQualifiers(qualifierSet, false));
	}
	finally
	{
	    // qualifierSet stays null if GetQualifierSet throws, so only a set that was actually
	    // obtained is released.
	    if (qualifierSet != null)
		qualifierSet.release();
	}

	Vector properties;
	
	// includeSystem decides whether "__" properties are kept; keysOnly false keeps non-key
	// properties too.
	properties = getProperties(classObject, cache, classPath, includeSystem, false, nameSpace);
	cimClass.setProperties(properties);

	int count = properties.size();
	for (int p = 0; p < count; p++)
	{
	    CIMProperty prop = (CIMProperty)properties.elementAt(p);
	    // Qualifiers are fetched per property because the enumeration yields only values; a COM
	    // failure gives the property null qualifiers.
	    prop.setQualifiers(getPropertyQualifiers(classObject, prop.getName(), false));
	}
	
	Vector methods = getMethods(classObject, cache, classPath, nameSpace);
	cimClass.setMethods(methods);

	return cimClass;
    }

    /**
     * Returns true at the first requested name that starts with "__". For example,
     * {"Name","__PATH"} gives true, while a null or empty list gives false.
     */
    private static final boolean selectsInternal(String[] propertyList)
    {
	if (propertyList != null)
	{
	    for (String name : propertyList)
	    {
		if (name.startsWith("__")) return true;
	    }
	}
	return false;
    }

    public static CIMInstance toCimInstance(ClassCache cache, WbemClassObject instanceObject,
	    String nameSpace, String[] propertyList) 
	throws CIMException
    {
	instanceObject.getStringProperty("__Relpath");
	
	// The class is requested with system properties only when the property list names one, so
	// template properties exist for those names.
	String className = instanceObject.getStringProperty("__CLASS");

	// Make sure that the class that the instance came from contains all of the qualifiers.
	// This may be different than the instance itself, but will have all the qualifiers.
	CIMClass cimClass = cache.getCachedClass(new CIMObjectPath(className, nameSpace), 
		selectsInternal(propertyList));

	CIMInstance cimInstance = cimClass.newInstance();
	if (propertyList != null)
	{
	    int len = propertyList.length;
	    // The instance's property vector is narrowed to exactly the listed names, in list order.
	    Vector properties = new Vector(len);
	    for (int p = 0; p < len; p++)
		properties.addElement(cimInstance.getProperty(propertyList[p]));
	    cimInstance.setProperties(properties);
	}

	// A null classPath means no origin class is set on these value-only properties.
	Vector props = getProperties(instanceObject, cache, null, propertyList, nameSpace);
	int count = props.size();
	for (int p = 0; p < count; p++)
	{
	    CIMProperty prop = (CIMProperty)props.elementAt(p);
	    CIMProperty cimProperty = cimInstance.getProperty(prop.getName());
	    // The template property supplies the qualifiers, and only the converted value is copied
	    // into it on the next line.
	    overridePropertyQualifiers(prop, instanceObject, cimProperty);

	    cimProperty.setValue(prop.getValue());
	}

	return cimInstance;
    }
    
    /**
     * Gives prop the qualifier vector of the class-side property cimProperty.
     */
    private static void overridePropertyQualifiers(CIMProperty prop, 
	WbemClassObject instance, CIMProperty cimProperty)
    {
	Vector qualifiers = null;
    
	if (qualifiers == null)
	    prop.setQualifiers(cimProperty.getQualifiers());
	else
	    prop.setQualifiers(qualifiers);	    
    }

    // NOTE:  This currently returns null when underlying calls fail.
    private static Vector getPropertyQualifiers(WbemClassObject classObject, String name, boolean isInstance)
    {
	Vector qualifiers = null;
	try
	{
	    WbemQualifierSet qualifierSet = null;
	    try
	    {
		// The set is released in the inner finally before the outer catch runs, so a failed lookup
		// or conversion leaves no handle open.
		qualifierSet = classObject.GetPropertyQualifierSet(name);
		qualifiers = toCimQualifiers(qualifierSet, isInstance);
	    }
	    finally
	    {
		if (qualifierSet != null)
		    qualifierSet.release();
	    }
	}
	catch (ComFailException e)
	{
	}

	return qualifiers;
    }

    private static Vector toCimQualifiers(WbemQualifierSet qualifierSet, boolean localOnly)
    {
	// One Variant is reused for every qualifier: it is cleared after each one and released once at
	// the end.
	Vector qualifiers = new Vector();

	Variant vt = new Variant();
	try
	{
	    int[] flavor = new int[1];
	    
	    int lFlags = 0;
	    if (localOnly)
		lFlags |= WbemQualifierSet.WBEM_FLAG_LOCAL_ONLY;

	    qualifierSet.BeginEnumeration(lFlags);
	    for (;;)
	    {
		try
		{
		    String name = qualifierSet.Next(0, vt, flavor);
		    // A null name from Next marks the end of the enumeration.
		    if (name == null) break;

		    // CIMTYPE entries are never copied into the result.
		    if (name.equals("CIMTYPE")) continue;

		    if (vt.getvt() == Variant.VT_NULL)
		    {
			// This exception is not caught by either catch here, so one null-valued qualifier
			// aborts the whole conversion after the finally blocks run.
			throw new RuntimeException("Class Qualifier Variant.getvt() == VT_NULL");
		    }
		    else
		    {
			try
			{
			    CIMValue qualValue = toCimValue(vt, guessQualifierType(vt));
			
			    CIMQualifier cimQualifier = new CIMQualifier(name);
			    cimQualifier.setValue(qualValue);
			    qualifiers.addElement(cimQualifier);
			}
			catch (Throwable e)
			{
			    // A qualifier whose Variant type cannot be mapped or converted is printed and
			    // dropped, and the loop goes on to the next one.
			    e.printStackTrace();
			}
		    }
		}
		finally
		{
		    vt.clear();
		}
	    }
	}
	catch (ComFailException e)
	{
	    // A COM failure in BeginEnumeration or Next stops the loop and returns the qualifiers
	    // gathered so far.
	    e.printStackTrace();
	}
	finally
	{
	    vt.release();
	}

	return qualifiers;
    }

    static Vector getMethods(WbemClassObject classObject, ClassCache cache, String classPath, String nameSpace)
      throws CIMException
    {
	Vector methods = new Vector();

	try
	{
	    int lFlags = 0;

	    // One-element arrays act as out-parameters that NextMethod fills; either slot may come
	    // back null for a method with no such parameters.
	    WbemClassObject[] inParms = new WbemClassObject[1];
	    WbemClassObject[] outParms = new WbemClassObject[1];
	    classObject.BeginMethodEnumeration(lFlags);
	    for (;;)
	    {
		String methodName = classObject.NextMethod(lFlags, inParms, outParms);
		if (methodName == null) break;

		methods.addElement(toCimMethod(classObject, cache, methodName, inParms[0], outParms[0], nameSpace));
		if (inParms[0] != null) inParms[0].release();
		if (outParms[0] != null) outParms[0].release();
	    }
	}
	finally
	{
	    // Ends the enumeration even when converting a method throws.
	    classObject.EndMethodEnumeration();
	}

	return methods;
    }

    public static CIMMethod toCimMethod(WbemClassObject classObject, ClassCache cache, String methodName, 
	WbemClassObject inParms, WbemClassObject outParms, String nameSpace)
	    throws CIMException
    {
	// Parameters go into a vector indexed by their ID qualifier. Example: in has Name(ID 0) and
	// out has Name(ID 0), Result(ID 1), giving [Name with the added out qualifier, Result]. IDs
	// that never appear leave null slots.
	CIMMethod method = new CIMMethod(methodName);
	
	WbemQualifierSet qualifierSet = null;
	try
	{
	    qualifierSet = classObject.GetMethodQualifierSet(methodName);
	    method.setQualifiers(toCimQualifiers(qualifierSet, false));
	}
	finally
	{
	    if (qualifierSet != null)
		qualifierSet.release();
	}

	Vector parameters = new Vector();
	if (inParms != null)
	{
	    Vector properties = getProperties(inParms, cache, null, false, false, nameSpace);
	    int count = properties.size();
	    for (int p = 0; p < count; p++)
	    {
		CIMProperty prop = (CIMProperty)properties.elementAt(p);
		String name = prop.getName();
		CIMParameter parameter = new CIMParameter(name);
		parameter.setQualifiers(getPropertyQualifiers(inParms, name, false));
		parameter.setType(prop.getType());
		parameter.setSize(prop.getSize());

		addParameter(parameters, getId(parameter), parameter);
	    }
	}

	if (outParms != null)
	{
	    Vector properties = getProperties(outParms, cache, null, false, false, nameSpace);
	    int count = properties.size();
	    for (int p = 0; p < count; p++)
	    {
		CIMProperty prop = (CIMProperty)properties.elementAt(p);
		String name = prop.getName();
		// ReturnValue sets the method's own type and size and never becomes a parameter.
		if (name.equalsIgnoreCase("ReturnValue"))
		{
		    method.setType(prop.getType());
		    method.setSize(prop.getSize());
		}
		else
		{
		    // localOnly true here, so only qualifiers defined on the out object's own property are
		    // read.
		    prop.setQualifiers(getPropertyQualifiers(outParms, name, true));
		    int id = getId(prop);
		    // Grow the vector first so elementAt cannot go out of range; an empty slot reads null,
		    // meaning no in-parameter had this ID.
		    reserveParameter(parameters, id);
		    CIMParameter parameter = (CIMParameter)parameters.elementAt(id);
		    if (parameter == null)
		    {
			parameter = new CIMParameter(name);
			parameter.setQualifiers(prop.getQualifiers());
			parameter.setType(prop.getType());
			parameter.setSize(prop.getSize());
			addParameter(parameters, getId(parameter), parameter);
		    }
		    else
		    {
			// Add out qualifier for real parameter.
			parameter.getQualifiers().addElement(outQualifier);
		    }
		}
	    }
	}
	method.setParameters(parameters);

	return method;
    }
 
    // NOTE:  Parameters must have an ID qualifier for this to work.
    private static void addParameter(Vector parameters, int id, CIMParameter parameter)
    {
	reserveParameter(parameters, id);
	// Overwrites slot id, so a later parameter with the same ID replaces an earlier one.
	parameters.setElementAt(parameter, id);
    }
    
    private static final void reserveParameter(final Vector parameters, final int id)
    {
	// Make sure the vector is at least size 'id + 1'.
	final int minimum = id + 1;
	// Example: size 2 and id 4 give setSize(5), with slots 2 to 4 null. A vector already at size 5
	// or more is left unchanged.
	if (minimum > parameters.size())
	    parameters.setSize(minimum);
    }

    // NOTE:  Parameters must have an ID qualifier for this to work.
    private static final int getId(CIMParameter parameter)
    {
	// The ID qualifier's value must be an Integer, or the cast throws ClassCastException.
	return ((Integer)parameter.getQualifier("ID").getValue().getValue()).intValue();
    }

    private static final int getId(CIMProperty property)
    {
	// Same rule for out-object properties, which are still properties when their ID is read.
	return ((Integer)property.getQualifier("ID").getValue().getValue()).intValue();
    }

    // NOTE:  System properties (e.g. "__") are skipped unless includeSystem is true.
    static Vector getProperties(WbemClassObject classObject, ClassCache cache, 
	String classPath, boolean includeSystem, boolean keysOnly, String nameSpace)
	throws CIMException
    {
	Vector properties = new Vector();

	try
	{
	    int lFlags = 0;
	    if (keysOnly)
		lFlags |= WbemClassObject.WBEM_FLAG_KEYS_ONLY;
	    // The flag asks WMI to skip system properties, and the name check inside the loop also
	    // drops "__" names on the Java side.
	    if (!includeSystem)
		lFlags |= WbemClassObject.WBEM_FLAG_NONSYSTEM_ONLY;

	    // Called inside the try, so EndEnumeration runs even if BeginEnumeration itself throws.
	    classObject.BeginEnumeration(lFlags);
	    
	    Variant vt = new Variant();
	    try
	    {
		for (;;)
		{
		    // Next writes the property's CIM type and flavor into these arrays, and both feed
		    // toCimProperty.
		    int[] cimType = new int[1];
		    int[] flavor = new int[1];
		    try
		    {
			String name = classObject.Next(vt, cimType, flavor);

			if (name == null)
			    break;

			if (!includeSystem && name.startsWith("__")) continue;// just ignore system properties

			properties.addElement(toCimProperty(classObject, cache, name, vt, cimType[0], flavor[0], classPath, nameSpace));
		    }
		    finally
		    {
			vt.clear();
		    }
		}
	    }
	    finally
	    {
		vt.release();
	    }
	}
	finally
	{
	    classObject.EndEnumeration();
	}
	
	return properties;

    }

    private static Vector getProperties(WbemClassObject instance, ClassCache cache, String classPath, String[] propertyList, String nameSpace)
	throws CIMException
     {
	Vector properties;
	if (propertyList == null)
	{
	    // Without a list, all non-system properties are enumerated.
	    properties = getProperties(instance, cache, classPath, false, false, nameSpace);
	}
	else
	{
	    int len = propertyList.length;
	    properties = new Vector(len);
	    Variant vt = new Variant();
	    try
	    {
		for (int p = 0; p < len; p++)
		{
		    String name = propertyList[p];
		    int[] flavor = new int[1];
		    // Names are passed to Get unfiltered, so listed "__" names are read as well; the
		    // return value is the property's CIM type.
		    int cimType = instance.Get(name, vt, flavor);
		    properties.addElement(toCimProperty(instance, cache, name, vt, cimType, flavor[0], classPath, nameSpace));
		    vt.clear();
		}
	    }
	    finally
	    {
		vt.release();
	    }
	}

	return properties;
    }
    
    static CIMProperty toCimProperty(WbemClassObject classObject, ClassCache cache, 
	String name, Variant vt, int cimType, int flavor, String classPath, String nameSpace)
	    throws CIMException
    {
	// The converter supplies both the CIMValue and the property's declared data type.
	WmiValueConverter converter = WmiValueConverter.getWmiValueConverter(classObject, cache, name, vt, cimType, nameSpace);

	CIMValue cimValue = converter.toCimValue(vt);

	CIMProperty property = new CIMProperty(name, cimValue);
	property.setType(converter.getDataType());

	// Origin is recorded only with a class path and a local origin flavor, so inherited properties
	// and instance reads get none.
	if ((classPath != null) && (flavor & WbemClassObject.WBEM_FLAVOR_MASK_ORIGIN) == WbemClassObject.WBEM_FLAVOR_ORIGIN_LOCAL)
	    property.setOriginClass(classPath);
    
	return property;
    }

    static CIMObjectPath toObjectPath(String path, String namespace, ClassCache cache)
    {
	// Remove machine name if present.
	String relPath = path;
	// Drop everything up to and including the last colon before the first '=' so only the class
	// and key part is parsed. For example, "HOST:Cls.Key=1" becomes "Cls.Key=1", while a colon
	// inside a quoted key value stays.
	final int equalsIndex = relPath.indexOf('=');
	// Searching for the colon only before the first '=' keeps colons inside key values. For
	// example, "HOST:Disk.DeviceID=\"C:\"" becomes "Disk.DeviceID=\"C:\"".
	final int nameIndex = relPath.lastIndexOf(':', equalsIndex < 0 ? relPath.length() : equalsIndex);
	if (nameIndex >= 0)
	    relPath = relPath.substring(nameIndex + 1);

	String className = null;
	Vector bindingProperties = new Vector();
	// Delimiters come back as tokens, so quotes, backslashes, '=' and ',' steer the parse.
	// Example: Disk.DeviceID, =, ", C:, " gives class Disk, key DeviceID and value C:.
	StringTokenizer st = new StringTokenizer(relPath, "\\\"'=,", true);
	try
	{
	    for (;;)
	    {
		if (!st.hasMoreTokens()) break;
		String token = st.nextToken();
		String propName = null;
		// Only the first name token carries the class; after a comma a token without a dot becomes
		// a property name.
		int dotIndex = token.indexOf('.');
		if (dotIndex > -1)
		{
		    className = token.substring(0, dotIndex);
		    propName = token.substring(dotIndex + 1);
		}
		else if (className == null)
		{
		    className = token;
		}
		else
		{
		    propName = token;
		}

		// A bare class path such as "Cls" ends here with no bindings.
		if (!st.hasMoreTokens()) break;
		token = st.nextToken();
		if (!"=".equals(token)) break;

		if (!st.hasMoreTokens()) break;
		token = st.nextToken();
		CIMDataType objectType = null;
		String value;
		if ("\"".equals(token))
		{
		    // String value is everything up to the next unescaped quote character.
		    boolean escaped = false;
		    StringBuffer buffer = new StringBuffer();
		    while (st.hasMoreTokens())
		    {
			token = st.nextToken();
			if (escaped)
			    escaped = false;
			else if ("\\".equals(token))
			{
			    escaped = true;
			    continue;
			}
			else if ("\"".equals(token))
			    break;
			buffer.append(token);
		    }
		    value = buffer.toString();
		}
		else
		{
		    // Numeric values and single quote characters.
		    value = token;
		    // Unquoted tokens are taken as raw numeric text; a single quote is rejected.
		    if ("'".equals(value))
			throw new IllegalArgumentException("char values not supported yet");
		}

		// Only CIMException is skipped here; the shorthand error and parseValue failures such as
		// NumberFormatException reach the caller.
		try
		{
		    final CIMClass cimClass = cache.getCachedClass(new CIMObjectPath(className), false);
		    // Shorthand "Cls=5" binds 5 to the single key of Cls.
		    if (propName == null)
		    {
			// Shorthand key value binding rule built into specification:
			// Only valid if class defines single key.
			final Vector keys = cimClass.getKeys();
			final int keyCount = keys.size();
			if (keyCount != 1)
			    throw new IllegalArgumentException("Shorthand \"" + path + "\" illegal for class with " + keyCount + " keys");

			final CIMProperty key = (CIMProperty) keys.elementAt(0);
			propName = key.getName();
			objectType = key.getType();
		    }
		    else
		    {
			// Property specified explicitly in key value binding.
			final CIMProperty cimProperty = cimClass.getProperty(propName);
			objectType = cimProperty.getType();
		    }

		    final CIMValue cimValue = parseValue(value, objectType);
		    bindingProperties.addElement(new CIMProperty(propName, cimValue));
		}
		catch (CIMException ignored)
		{
		    // Bindings whose class cannot be resolved are skipped.
		}

		if (!st.hasMoreTokens()) break;
		token = st.nextToken();
		// Anything other than a comma after a value ends parsing, as does a trailing comma with
		// nothing after it.
		if (!",".equals(token)) break;

		if (!st.hasMoreElements()) break;
	    }
	}
	catch (NoSuchElementException ignored)
	{
	    // Truncated path: keep the bindings parsed so far.
	}
	
	// An empty relative path yields no tokens, so className stays null.
	return new CIMObjectPath(className, bindingProperties);
    }

    private static CIMValue parseValue(final String value, final CIMDataType objectType)
    {
	// Unsigned types are parsed into the next wider Java type before wrapping. Example: UINT16
	// "65535" is parsed as an int and held in UnsignedInt16.
	if (objectType.isArrayType())
	    throw new RuntimeException("Array key values not implemented");

	switch (objectType.getType())
	{
	case 0:// UINT8
	    // CIMInt internal datatype unsigned.
	    return new CIMValue(new UnsignedInt8(Short.parseShort(value)),
		    CIMDataType.getPredefinedType(0));
	case 1:// SINT8
	    throw new RuntimeException("Key values of type " + objectType + " not implemented");
	case 2:// UINT16
	    // CIMInt internal datatype unsigned.
	    return new CIMValue(new UnsignedInt16(Integer.parseInt(value)),
		    CIMDataType.getPredefinedType(2));
	case 3:// SINT16
	    return new CIMValue(new Short(value), CIMDataType.getPredefinedType(3));
	case 4:// UINT32
	    // CIMLong internal datatype unsigned.
	    return new CIMValue(new UnsignedInt32(Long.parseLong(value)),
		    CIMDataType.getPredefinedType(4));
	case 5:// SINT32
	    return new CIMValue(new Integer(value), CIMDataType.getPredefinedType(5));
	case 6:// UINT64
	    throw new RuntimeException("Key values of type " + objectType + " not implemented");
	case 7:// SINT64
	    return new CIMValue(new Long(value), CIMDataType.getPredefinedType(7));
	case 8:// STRING
	    return new CIMValue(value, CIMDataType.getPredefinedType(8));
	case 9:// BOOLEAN
	    // Boolean(String) is true only for "true" in any case; every other text gives false.
	    return new CIMValue(new Boolean(value), CIMDataType.getPredefinedType(9));
	case 10:// REAL32
	    return new CIMValue(new Float(value), CIMDataType.getPredefinedType(10));
	case 11:// REAL64
	    return new CIMValue(new Double(value), CIMDataType.getPredefinedType(11));
	case 12:// DATETIME
	    // CIMDateTime consumes String in constructor.
	    return new CIMValue(value, CIMDataType.getPredefinedType(12));
	case 13:// CHAR16
	    // Expects the character's numeric code, so "65" gives 'A'.
	    return new CIMValue(new Character((char) Integer.parseInt(value)), CIMDataType.getPredefinedType(13));
	case CIMDataType.REFERENCE:
	    throw new RuntimeException("Key values of type " + objectType + " not implemented");
	default:
	    throw new RuntimeException("Key values of type " + objectType + " not implemented");
	}
    }

    private static CIMValue toCimValue(Variant vt, int wmiType) 
	throws CIMException
    {
	// The converter is picked from the WMI type code alone, with no class context.
	WmiValueConverter converter = WmiValueConverter.getWmiValueConverter(wmiType);

	return converter.toCimValue(vt);
    }

    private static int guessQualifierType(Variant vt)
	throws CIMException
    {
	int variantType = vt.getvt();
	
	// Check for array (VT_ARRAY)
	int type = 0;
	// The array bit is recorded and then stripped before the element type is matched. Example: an
	// array of strings becomes CIM_FLAG_ARRAY | CIM_STRING.
	if (0 != (variantType & Variant.VariantArray))
	{
	    type |= WbemClassObject.CIM_FLAG_ARRAY;
	    variantType &= ~Variant.VariantArray;
	}

	// Map the Variant type onto a WMI CIM type.
	switch (variantType)
	{
	    case Variant.VariantShort: type |= WbemClassObject.CIM_SINT16; break;
	    case Variant.VariantInt: type |= WbemClassObject.CIM_SINT32; break;
	    case Variant.VariantFloat: type |= WbemClassObject.CIM_REAL32; break;
	    case Variant.VariantDouble: type |= WbemClassObject.CIM_REAL64; break;
	    case Variant.VariantString: type |= WbemClassObject.CIM_STRING; break;
	    case Variant.VariantBoolean: type |= WbemClassObject.CIM_BOOLEAN; break;
	    case Variant.VariantByte: type |= WbemClassObject.CIM_UINT8; break;
	    // Variant types outside the seven mapped ones throw, and toCimQualifiers prints and skips
	    // such qualifiers.
	    default:
		throw new CIMException("Cannot guess CIMDataType from Variant VT = " + variantType);
	}

	return type;
    }

    static CIMValue getOutputParameters(Vector parameters, CIMMethod method, WbemClassObject outParms)
	throws CIMException
    {
	// The output flag makes the result the method's ReturnValue.
	return fillMethodParameterVector(parameters, method, outParms, true);
    }

    public static CIMValue fillMethodParameterVector(Vector parameters, 
	CIMMethod method, WbemClassObject cimobj, boolean isOutputParameters)
	    throws CIMException
    {
	CIMValue cimReturnValue;
	// Selects which qualifier, "in" or "out", marks a parameter for reading.
	String direction = (isOutputParameters) ? "out" : "in";

	Vector methodParameters = method.getParameters();
	int count = methodParameters.size();
	Variant vt = new Variant();
	try
	{
	    for (int p = 0; p < count; p++)
	    {
		CIMParameter parm = (CIMParameter)methodParameters.elementAt(p);

		CIMQualifier q = parm.getQualifier(direction);
		if (q == null) continue;

		CIMValue cv = q.getValue();
		if (cv == null) continue;

		Object obj = cv.getValue();
		// A qualifier that is missing, valueless, non-Boolean or false skips the parameter, so
		// values are appended in declaration order for the marked ones only.
		if ((obj == null) || !(obj instanceof Boolean)) continue;

		if (!((Boolean)obj).booleanValue()) continue;// not boolean true

		try
		{
		    cimobj.Get(parm.getName(), vt, null);
		    parameters.addElement(((WmiValueConverter)parm.getType()).toCimValue(vt));
		}
		finally
		{
		    vt.clear();
		}
	    }

	    cimReturnValue = null;
	    // Input vectors have no return value, so null is returned right away.
	    if (!isOutputParameters) return cimReturnValue;

	    // Any failure reading or converting ReturnValue yields a CIMValue holding null instead of
	    // an exception.
	    try
	    {
		// Get returns the CIM type of the return value.
		cimReturnValue = toCimValue(vt, cimobj.Get("ReturnValue", vt, null));
	    }
	    catch (Throwable t)
	    {
		cimReturnValue = new CIMValue(null);
	    }
	}
	finally
	{
	    vt.release();
	}

	return cimReturnValue;
    }
}

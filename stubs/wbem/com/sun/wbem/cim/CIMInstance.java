/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * An instance of a class: its class name and its properties.
 */
public class CIMInstance {

    private String className;

    private Vector properties = new Vector();

    public CIMInstance(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public Vector getProperties() {
        return properties;
    }

    public void setProperties(Vector properties) {
        this.properties = properties;
    }

    public CIMProperty getProperty(String name) {
        return (CIMProperty) CIMQualifiedElement.find(properties, name);
    }

    /**
     * Sets the value of the named property; a name the instance lacks adds a property.
     */
    public void setProperty(String name, CIMValue value) {
        CIMProperty p = getProperty(name);
        if (p == null) {
            properties.addElement(new CIMProperty(name, value));
        } else {
            p.setValue(value);
        }
    }

    /**
     * The properties whose Key qualifier is true.
     */
    public Vector getKeyValuePairs() {
        return keys(properties);
    }

    static Vector keys(Vector properties) {
        Vector keys = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p != null && p.isTrue("key")) {
                keys.addElement(p);
            }
        }
        return keys;
    }

    public String toString() {
        return "instance of " + className + " " + properties;
    }
}

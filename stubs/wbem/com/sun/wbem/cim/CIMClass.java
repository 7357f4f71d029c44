/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * A class definition: superclass, qualifiers, properties and methods.
 */
public class CIMClass extends CIMQualifiedElement {

    private String superClass;

    private Vector properties = new Vector();

    private Vector methods = new Vector();

    public CIMClass(String name) {
        super(name);
    }

    public String getSuperClass() {
        return superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }

    public Vector getProperties() {
        return properties;
    }

    public void setProperties(Vector properties) {
        this.properties = properties;
    }

    public CIMProperty getProperty(String propertyName) {
        return (CIMProperty) find(properties, propertyName);
    }

    public Vector getMethods() {
        return methods;
    }

    public void setMethods(Vector methods) {
        this.methods = methods;
    }

    public CIMMethod getMethod(String methodName) {
        return (CIMMethod) find(methods, methodName);
    }

    /**
     * The properties whose Key qualifier is true.
     */
    public Vector getKeys() {
        return CIMInstance.keys(properties);
    }

    /**
     * An instance holding copies of this class's properties, so that values set on it leave the
     * class unchanged.
     */
    public CIMInstance newInstance() {
        CIMInstance instance = new CIMInstance(name);
        Vector copies = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            copies.addElement(((CIMProperty) properties.elementAt(i)).clone());
        }
        instance.setProperties(copies);
        return instance;
    }
}

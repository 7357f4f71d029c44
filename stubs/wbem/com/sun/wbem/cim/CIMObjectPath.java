/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * The path of a class or an instance: namespace, class name and key properties.
 */
public class CIMObjectPath {

    private String nameSpace = "";

    private String objectName = "";

    private Vector keys = new Vector();

    public CIMObjectPath() {
    }

    public CIMObjectPath(String objectName) {
        this.objectName = objectName;
    }

    public CIMObjectPath(String objectName, String nameSpace) {
        this.objectName = objectName;
        this.nameSpace = nameSpace;
    }

    public CIMObjectPath(String objectName, Vector keys) {
        this.objectName = objectName;
        this.keys = keys;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getObjectName() {
        return objectName;
    }

    public Vector getKeys() {
        return keys;
    }

    public void setKeys(Vector keys) {
        this.keys = keys;
    }

    public void addKey(String name, CIMValue value) {
        keys.addElement(new CIMProperty(name, value));
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(nameSpace).append(':').append(objectName);
        for (int i = 0; i < keys.size(); i++) {
            sb.append(i == 0 ? '.' : ',').append(keys.elementAt(i));
        }
        return sb.toString();
    }
}

/*
 * Stand-in: part of the small replacement for Sun's WBEM client API in stubs/wbem, written from
 * the callers in this project; not the original library.
 */
package com.sun.wbem.cim;

import java.util.Vector;

/**
 * A named element with qualifiers; names compare case-insensitively.
 */
public class CIMQualifiedElement {

    protected String name;

    protected Vector qualifiers = new Vector();

    CIMQualifiedElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    public void setQualifiers(Vector qualifiers) {
        this.qualifiers = qualifiers;
    }

    public CIMQualifier getQualifier(String qualifierName) {
        return (CIMQualifier) find(qualifiers, qualifierName);
    }

    /**
     * True when the qualifier is present with the value true.
     */
    boolean isTrue(String qualifierName) {
        CIMQualifier q = getQualifier(qualifierName);
        return q != null && q.getValue() != null && Boolean.TRUE.equals(q.getValue().getValue());
    }

    static Object find(Vector elements, String name) {
        for (int i = 0; elements != null && i < elements.size(); i++) {
            Object e = elements.elementAt(i);
            String n = e == null ? null : e instanceof CIMQualifier ? ((CIMQualifier) e).getName()
                                                 : ((CIMQualifiedElement) e).getName();
            if (name.equalsIgnoreCase(n)) {
                return e;
            }
        }
        return null;
    }
}

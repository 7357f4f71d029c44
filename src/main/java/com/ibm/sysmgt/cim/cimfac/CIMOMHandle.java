/*
 * Declares the operations a client runs against a CIM Object Manager. These cover reading,
 * creating, changing and deleting classes, instances, qualifier types and namespaces, and
 * enumerating classes, instances, namespaces and qualifier types, either by name or in full. They
 * also cover running queries, reading and setting single properties, invoking methods, following
 * references and associations, and adding or removing listeners. Targets are named by
 * CIMObjectPath, except namespaces, which take a CIMNameSpace. Every method, close included,
 * declares CIMException, and the enumerating calls hand back a raw Enumeration whose element type
 * the signature does not fix.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMQualifierType;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.client.CIMListener;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The CIM operations of a handle on a CIM Object Manager (CIMOM).
 */
public interface CIMOMHandle
{
  public void close() throws CIMException;

  /**
   * The three getClass overloads grow from a single localOnly flag, to deep, qualifier, origin and
   * property-list selection, and then to an includeSystem switch as well; a caller picks the
   * shortest one that carries the flags it needs.
   */
  public CIMClass getClass( CIMObjectPath path, boolean localOnly ) throws CIMException;

  public CIMClass getClass( CIMObjectPath path, boolean deep, boolean incQual, boolean origin,
                            String[] nameList ) throws CIMException;

  public CIMClass getClass( CIMObjectPath path, boolean deep, boolean incQual, boolean origin,
                            String[] nameList, boolean includeSystem ) throws CIMException;

  /**
   * The query text travels as a plain String next to opath, and flags is a bare int with no named
   * constants in this interface.
   */
  public Enumeration execQuery( CIMObjectPath opath, String query, int flags ) throws CIMException;

  public void createClass( CIMObjectPath path, CIMClass clz ) throws CIMException;

  public CIMObjectPath createInstance( CIMObjectPath path, CIMInstance instance ) throws CIMException;

  public void createNameSpace( CIMNameSpace cns ) throws CIMException;

  public void createQualifierType( CIMObjectPath path, CIMQualifierType type ) throws CIMException;

  public void deleteClass( CIMObjectPath path ) throws CIMException;

  public void deleteInstance( CIMObjectPath path ) throws CIMException;

  public void deleteNameSpace( CIMNameSpace cns ) throws CIMException;

  public void deleteQualifierType( CIMObjectPath path ) throws CIMException;

  /**
   * Class and instance enumeration come in short and long forms: the short ones take only deep
   * (and, for instances, quals), the long ones add qualifier, origin, method or property-list
   * selection.
   */
  public Enumeration enumClass( CIMObjectPath path, boolean deep ) throws CIMException;

  public Enumeration enumerateClassNames( CIMObjectPath path, boolean deep ) throws CIMException;

  public Enumeration enumClass( CIMObjectPath path, boolean deep, boolean includeOrigin ) throws CIMException;

  public Enumeration enumerateClasses( CIMObjectPath path, boolean deep, boolean qualifiers, boolean origin,
                                       boolean methods ) throws CIMException;

  public Enumeration enumInstances( CIMObjectPath path, boolean deep ) throws CIMException;

  public Enumeration enumerateInstanceNames( CIMObjectPath path ) throws CIMException;

  public Enumeration enumerateInstanceNames( CIMObjectPath path, boolean deep ) throws CIMException;

  public Enumeration enumInstances( CIMObjectPath path, boolean deep, boolean quals ) throws CIMException;

  public Enumeration enumerateInstances( CIMObjectPath path, boolean deep, boolean qualifiers, boolean origin,
                                         boolean localOnly, String propertyList[] ) throws CIMException;

  public Enumeration enumNameSpace( CIMObjectPath path, boolean deep ) throws CIMException;

  public Enumeration enumQualifierTypes( CIMObjectPath path ) throws CIMException;

  public CIMInstance getInstance( CIMObjectPath path, boolean localOnly ) throws CIMException;

  public CIMInstance getInstance( CIMObjectPath path, boolean localOnly, boolean qualifiers, boolean origin,
                                  String propertyList[] ) throws CIMException;

  public CIMValue getProperty( CIMObjectPath path, String name ) throws CIMException;

  public CIMQualifierType getQualifierType( CIMObjectPath path ) throws CIMException;

  /**
   * params and out are untyped Vectors; out is supplied by the caller, so whatever is placed in it
   * reaches the caller alongside the returned CIMValue.
   */
  public CIMValue invokeMethod( CIMObjectPath path, String name, Vector params, Vector out ) throws CIMException;

  public void setClass( CIMObjectPath path, CIMClass clz ) throws CIMException;

  public void setInstance( CIMObjectPath path, CIMInstance instance ) throws CIMException;

  public void setProperty( CIMObjectPath path, String name, CIMValue value ) throws CIMException;

  public void setQualifierType( CIMObjectPath path, CIMQualifierType qt ) throws CIMException;

  public String encryptData( String data ) throws CIMException;

  /**
   * references and associators take a name or property list array, while referenceNames and
   * associatorNames, which return paths, take only the filtering strings.
   */
  public Enumeration references( CIMObjectPath path, String resultClass, String role,
                                 boolean quals, boolean origin, String nameList[] ) throws CIMException;

  public Enumeration referenceNames( CIMObjectPath path, String resultClass, String role ) throws CIMException;

  public Enumeration associators( CIMObjectPath path, String assocClass, String resultClass,
                                  String role, String resultRole, boolean includeQualifiers,
                                  boolean includeClassOrigin, String[] propertyList ) throws CIMException;

  public Enumeration associatorNames( CIMObjectPath path, String assocClass, String resultClass,
                                      String role, String resultRole ) throws CIMException;

  public void addCIMListener( CIMListener listener ) throws CIMException;

  public void removeCIMListener( CIMListener listener ) throws CIMException;
}

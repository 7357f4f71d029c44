/*
 * Exercises CIMClient's connecting and reading paths against the Fixture's wmistub: which host
 * names it accepts and which credentials get through, and services lookup by namespace name. It
 * also covers classes with their qualifiers, properties and method parameters, class and instance
 * enumeration deep and shallow, and conversion of each CIM data type. The rest covers instance and
 * property reads, WMI path parsing, conversion to WMI instances, and release on close. Type codes
 * are compared as the numbers CIMDataType.getType returns, and two tests compare objects() before
 * and after enumerating to show no wmistub objects are left held.
 */
package com.ibm.sysmgt.cim.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.ibm.sysmgt.cim.wmi.com.WinSupport;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemServices;
import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMMethod;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMParameter;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;
import com.sun.wbem.security.LocalUserPrincipal;
import com.sun.wbem.security.PasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import wmistub.Cimom;
import wmistub.WObject;

/**
 * Jobs 1-8 and 19-21 of JOBS.md, through CIMClient and the WMI stand-in.
 */
public class ReadJobsTest extends Fixture
{
  @Test
  public void job1ConnectsToThisMachineOnly() throws Exception
  {
    CIMNameSpace cimv2 = new CIMNameSpace( "localhost", "root\\cimv2" );
    // A UserPrincipal and PasswordCredential reach wmistub as its last user and password.
    new CIMClient( cimv2, new UserPrincipal( "admin" ), new PasswordCredential( "secret" ), 0 ).close();
    assertEquals( "admin", Cimom.lastUser );
    assertEquals( "secret", Cimom.lastPassword );
    // The name localhost, the machine's own host name and the loopback address are each taken as
    // this machine; with LocalUserPrincipal and no credential, no user name reaches wmistub.
    String[] hosts = { "localhost", InetAddress.getLocalHost().getHostName(), "127.0.0.1" };
    for( String host : hosts )
    {
      CIMClient c = new CIMClient( new CIMNameSpace( host, "root\\cimv2" ), new LocalUserPrincipal(), null, 0 );
      assertEquals( "Sample_Disk", c.getClass( path( "Sample_Disk" ), false ).getName() );
      assertNull( Cimom.lastUser );
      c.close();
    }
    try
    {
      // A host outside this machine is refused at construction with a CIMWmiTransportException
      // whose id is NO_CIMOM.
      new CIMClient( new CIMNameSpace( "remote-server.invalid", "root\\cimv2" ), null, null, 0 );
      fail();
    }
    catch( CIMWmiTransportException E )
    {
      assertEquals( "NO_CIMOM", E.getID() );
    }
    // the library's search takes a bare jar name on the class path as a file in the working directory
    Method searchClassPath = WinSupport.class.getDeclaredMethod( "searchClassPath" );
    searchClassPath.setAccessible( true );
    String classPath = System.getProperty( "java.class.path" );
    // The class path is swapped for a bare jar name and restored in finally, so later tests keep
    // the real one.
    System.setProperty( "java.class.path", "cimwmi.jar" );
    try
    {
      assertEquals( Boolean.FALSE, searchClassPath.invoke( null ) );
    }
    finally
    {
      System.setProperty( "java.class.path", classPath );
    }
  }

  @Test
  public void job2UnconnectedClientFindsServicesByNormalizedName()
  {
    // A client made with this constructor is not connected, yet getWbemServices answers: root\test
    // and root/test reach the same object, and the empty name and root\other share one that is
    // distinct from it.
    CIMClient c = new CIMClient( 1000, "root/test" );
    WbemServices test = c.getWbemServices( "root\\test" );
    assertNotNull( test );
    assertSame( test, c.getWbemServices( "root/test" ) );
    assertSame( c.getWbemServices( "" ), c.getWbemServices( "root\\other" ) );
    assertNotSame( test, c.getWbemServices( "root\\other" ) );
  }

  @Test
  public void job3GetsClassWithQualifiersPropertiesAndMethods() throws Exception
  {
    CIMClass ssd = client.getClass( path( "Sample_SSD" ), false );
    assertEquals( "Sample_SSD", ssd.getName() );
    assertEquals( "Sample_Disk", ssd.getSuperClass() );
    // Description is defined on Sample_Disk, so finding it on Sample_SSD shows inherited
    // qualifiers are carried over; the Fixture defines Key, read here as key.
    assertEquals( "A disk", ssd.getQualifier( "Description" ).getValue().getValue() );
    CIMProperty id = ssd.getProperty( "DeviceID" );
    assertEquals( 8, id.getType().getType() );
    assertEquals( Boolean.TRUE, id.getQualifier( "key" ).getValue().getValue() );
    // Wear, a uint8, gives 0, matching the uint8 case in ReferenceParser.toKey; Resize's uint32
    // return type gives 4 and NewSize's uint64 gives 6, as in that same switch.
    assertEquals( 0, ssd.getProperty( "Wear" ).getType().getType() );
    CIMMethod resize = ssd.getMethod( "Resize" );
    assertEquals( 4, resize.getType().getType() );
    CIMParameter newSize = (CIMParameter) resize.getParameters().elementAt( 0 );
    CIMParameter oldSize = (CIMParameter) resize.getParameters().elementAt( 1 );
    assertEquals( "NewSize", newSize.getName() );
    assertEquals( 6, newSize.getType().getType() );
    assertEquals( Boolean.TRUE, newSize.getQualifier( "in" ).getValue().getValue() );
    // The ID qualifiers 0 and 1 number the parameters in the order the Fixture declared them.
    assertEquals( 0, newSize.getQualifier( "ID" ).getValue().getValue() );
    assertEquals( "OldSize", oldSize.getName() );
    assertEquals( Boolean.TRUE, oldSize.getQualifier( "out" ).getValue().getValue() );
    assertEquals( 1, oldSize.getQualifier( "ID" ).getValue().getValue() );

    assertEquals( "Sample_Disk", client.getClass( path( "Sample_SSD" ), false, true, true, null ).getSuperClass() );
    // Format, declared on Sample_Disk, is still found on Sample_SSD.
    assertNotNull( client.getClass( path( "Sample_SSD" ), false, true, true, null, true ).getMethod( "Format" ) );
    // A second getCachedClass call for the same path returns the identical object.
    CIMClass cached = client.getCachedClass( path( "Sample_Disk" ), false );
    assertSame( cached, client.getCachedClass( path( "Sample_Disk" ), false ) );
    try
    {
      client.getClass( path( "No_Such" ), false );
      fail();
    }
    catch( CIMException E )
    {
      assertEquals( "CIM_ERR_NOT_FOUND", E.getID() );
    }
  }

  @Test
  public void job4EnumeratesClassNamesDeepAndShallow() throws Exception
  {
    // Deep enumeration under Sample_Disk reaches the NVMe grandchild, shallow stops at the direct
    // subclass, and an empty class name lists the three top-level classes in the order they were
    // defined.
    assertEquals( Arrays.asList( "root\\cimv2:Sample_SSD", "root\\cimv2:Sample_NVMe" ),
                  list( client.enumClass( path( "Sample_Disk" ), true ) ) );
    assertEquals( Arrays.asList( "root\\cimv2:Sample_SSD" ), list( client.enumClass( path( "Sample_Disk" ), false ) ) );
    assertEquals( Arrays.asList( "root\\cimv2:Sample_Disk", "root\\cimv2:Sample_Partition",
                                 "root\\cimv2:Sample_DiskPartition" ),
                  list( client.enumerateClassNames( path( "" ), false ) ) );
    // All five classes come back deep from the namespace, and wmistub holds as many objects
    // afterwards as before.
    int open = objects();
    assertEquals( 5, list( client.enumerateClassNames( path( "" ), true ) ).size() );
    assertEquals( open, objects() );
  }

  @Test
  public void job5EnumeratesClassesDeepAndShallow() throws Exception
  {
    Vector names = new Vector();
    for( Enumeration en = client.enumClass( path( "Sample_Disk" ), true, false ); en.hasMoreElements(); )
    {
      CIMClass c = (CIMClass) en.nextElement();
      // Both SSD and NVMe carry Wear, which NVMe only inherits.
      assertNotNull( c.getProperty( "Wear" ) );
      names.addElement( c.getName() );
    }
    assertEquals( Arrays.asList( "Sample_SSD", "Sample_NVMe" ), names );
    int open = objects();
    Enumeration shallow = client.enumerateClasses( path( "" ), false, true, true, true );
    // The first class is taken alone and the other two are drained by list, and still no object is
    // left held.
    assertEquals( "Sample_Disk", ( (CIMClass) shallow.nextElement() ).getName() );
    assertEquals( 2, list( shallow ).size() );
    assertEquals( open, objects() );
  }

  @Test
  public void job6EnumeratesInstanceNamesWithTypedKeys() throws Exception
  {
    // The two-argument enumInstances yields paths; D: appears under its own class Sample_SSD, and
    // the shallow form leaves it out.
    assertEquals( Arrays.asList( "root\\cimv2:Sample_Disk.DeviceID=C:", "root\\cimv2:Sample_SSD.DeviceID=D:" ),
                  list( client.enumInstances( path( "Sample_Disk" ), true ) ) );
    assertEquals( Arrays.asList( "root\\cimv2:Sample_Disk.DeviceID=C:" ),
                  list( client.enumerateInstanceNames( path( "Sample_Disk" ), false ) ) );
    Enumeration parts = client.enumerateInstanceNames( path( "Sample_Partition" ) );
    CIMObjectPath first = (CIMObjectPath) parts.nextElement();
    // Keys are typed from the class: DiskID as a string, Index as UnsignedInt32 with code 4.
    CIMProperty diskId = (CIMProperty) first.getKeys().elementAt( 0 );
    CIMProperty index = (CIMProperty) first.getKeys().elementAt( 1 );
    assertEquals( 8, diskId.getType().getType() );
    assertEquals( new UnsignedInt32( 1 ), index.getValue().getValue() );
    assertEquals( 4, index.getType().getType() );
    assertEquals( "root\\cimv2:Sample_Partition.DiskID=C:,Index=2", parts.nextElement().toString() );
  }

  @Test
  public void job7EnumeratesInstancesWithEveryType() throws Exception
  {
    // types, seeded and expected are read by the same index: each type gets a scalar S property
    // and a two-element array A property, both filled from seeded[i] and checked against
    // expected[i]; the 64-bit extremes are seeded as strings.
    String[] types = { "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64", "real32",
                       "real64", "boolean", "string", "char16", "datetime" };
    Object[] seeded = { 200, -100, 60000, -30000, 4000000000L, -2000000000, "18446744073709551615",
                        "-9223372036854775808", 1.5f, 2.25, true, "a \"b\"", 'x', "20240131120000.000000+060" };
    Object[] expected = { new UnsignedInt8( (short) 200 ), (byte) -100, new UnsignedInt16( 60000 ), (short) -30000,
                          new UnsignedInt32( 4000000000L ), -2000000000, new UnsignedInt64( "18446744073709551615" ),
                          Long.MIN_VALUE, 1.5f, 2.25, true, "a \"b\"", 'x',
                          new CIMDateTime( "20240131120000.000000+060" ) };
    WObject values = cimv2.defineClass( "Sample_Values", null );
    values.property( "Id", "string" ).qualifier( "Key", true );
    values.property( "Ref", "ref:Sample_Disk" );
    values.property( "Nothing", "string" );
    for( int i = 0; i < types.length; i++ )
    {
      values.property( "S" + i, types[i] );
      values.property( "A" + i, types[i] + "[]" );
    }
    // Ref is stored as a full WMI path and read back as a CIMObjectPath, and Nothing is never set,
    // so its value comes back null.
    WObject v = values.spawn().set( "Id", "v1" ).set( "Ref", "\\\\.\\root\\cimv2:Sample_Disk.DeviceID=\"C:\"" );
    for( int i = 0; i < types.length; i++ )
      v.set( "S" + i, seeded[i] ).set( "A" + i, new Object[] { seeded[i], seeded[i] } );
    v.save();

    CIMInstance got = (CIMInstance) client.enumInstances( path( "Sample_Values" ), true, false ).nextElement();
    for( int i = 0; i < types.length; i++ )
    {
      Object scalar = got.getProperty( "S" + i ).getValue().getValue();
      Vector array = (Vector) got.getProperty( "A" + i ).getValue().getValue();
      // Both the Java class and the text are compared, so a value with the right text but the
      // wrong wrapper type still fails.
      assertEquals( types[i], expected[i].getClass(), scalar.getClass() );
      assertEquals( types[i], expected[i].toString(), scalar.toString() );
      assertEquals( types[i], 2, array.size() );
      assertEquals( types[i], expected[i].toString(), array.elementAt( 1 ).toString() );
      assertEquals( types[i], expected[i].getClass(), array.elementAt( 1 ).getClass() );
    }
    CIMObjectPath ref = (CIMObjectPath) got.getProperty( "Ref" ).getValue().getValue();
    assertEquals( "root\\cimv2:Sample_Disk.DeviceID=C:", ref.toString() );
    assertNull( got.getProperty( "Nothing" ).getValue() );
  }

  @Test
  public void job8GetsInstanceAndProperty() throws Exception
  {
    // Size, a uint64 of 100, comes back as an UnsignedInt64, and a key value with no instance
    // gives CIM_ERR_NOT_FOUND.
    CIMInstance c = client.getInstance( path( "Sample_Disk", "DeviceID", "C:" ), false );
    assertEquals( new UnsignedInt64( "100" ), c.getProperty( "Size" ).getValue().getValue() );
    CIMInstance d = client.getInstance( path( "Sample_SSD", "DeviceID", "D:" ), false, true, true, null );
    assertEquals( new UnsignedInt8( (short) 3 ), d.getProperty( "Wear" ).getValue().getValue() );
    assertEquals( new UnsignedInt64( "200" ),
                  client.getProperty( path( "Sample_SSD", "DeviceID", "D:" ), "Size" ).getValue() );
    try
    {
      client.getInstance( path( "Sample_Disk", "DeviceID", "Z:" ), false );
      fail();
    }
    catch( CIMException E )
    {
      assertEquals( "CIM_ERR_NOT_FOUND", E.getID() );
    }
  }

  @Test
  public void job19ConvertsWmiPaths() throws Exception
  {
    // The server name and the quotes are dropped, and DeviceID is typed as a string from the
    // class.
    CIMObjectPath full = client.toCimObjectPath( "\\\\.\\root\\cimv2:Sample_Disk.DeviceID=\"C:\"" );
    assertEquals( "root\\cimv2:Sample_Disk.DeviceID=C:", full.toString() );
    assertEquals( 8, ( (CIMProperty) full.getKeys().elementAt( 0 ) ).getType().getType() );
    assertEquals( "Sample_Disk", client.toCimObjectPath( "Sample_Disk.DeviceID=\"C:\"" ).getObjectName() );
    // Sample_Disk="C:" uses the single-key shorthand, which is filled in with DeviceID, the
    // class's one key.
    assertEquals( "DeviceID=C:", client.toCimObjectPath( "Sample_Disk=\"C:\"" ).getKeys().elementAt( 0 ).toString() );
    CIMObjectPath part = client.toCimObjectPath( "Sample_Partition.DiskID=\"C:\",Index=2" );
    assertEquals( new UnsignedInt32( 2 ), ( (CIMProperty) part.getKeys().elementAt( 1 ) ).getValue().getValue() );
    // In WMI text the value reads "a\"b\\c"; the escaped quote and backslash leave a"b\c.
    CIMObjectPath escaped = client.toCimObjectPath( "Sample_Disk.DeviceID=\"a\\\"b\\\\c\"" );
    assertEquals( "a\"b\\c", ( (CIMProperty) escaped.getKeys().elementAt( 0 ) ).getValue().getValue() );
  }

  @Test
  public void job20ConvertsInstanceToWmi() throws Exception
  {
    CIMInstance inst = client.getClass( path( "Sample_Disk" ), false ).newInstance();
    inst.setProperty( "DeviceID", new CIMValue( "E:" ) );
    inst.setProperty( "Size", new CIMValue( new UnsignedInt64( "300" ) ) );
    WbemClassObject wco = client.toWmiInstance( inst );
    // The converted object's __RELPATH quotes the key value, and the uint64 Size reads back as the
    // text 300.
    assertEquals( "Sample_Disk.DeviceID=\"E:\"", wco.getStringProperty( "__RELPATH" ) );
    assertEquals( "300", wco.getStringProperty( "Size" ) );
    WbemClassObject other = client.toWmiInstance( path( "Sample_Disk" ), inst );
    assertEquals( "E:", other.getStringProperty( "DeviceID" ) );
  }

  @Test
  public void job21CloseReleasesEveryServices() throws Exception
  {
    // getClass first opens services for root\cimv2; after close, getWbemServices answers null, a
    // services object fetched earlier throws ComFailException, and client calls throw
    // CIMException.
    client.getClass( path( "Sample_Disk" ), false );
    WbemServices root = client.getWbemServices( "root" );
    client.close();
    assertNull( client.getWbemServices( "root" ) );
    try
    {
      root.GetObject( "Sample_Disk", 0 );
      fail();
    }
    catch( ComFailException E )
    {
    }
    try
    {
      client.getInstance( path( "Sample_Disk", "DeviceID", "C:" ), false );
      fail();
    }
    catch( CIMException E )
    {
    }
  }
}

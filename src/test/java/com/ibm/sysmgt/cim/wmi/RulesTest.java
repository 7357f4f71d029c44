/*
 * Checks the conversion rules on their own: WMI property values read back as CIM values, CIM
 * values written into a Variant, object paths rendered to WMI text and parsed back, and the SELECT
 * lists that EnumInstance accepts. Each test either defines a class on cimv2, saves objects made
 * by spawn() and reads them through client, or calls WmiFromCim, WmiToCim and EnumInstance
 * directly with hand-built values. Results are compared as exact strings or objects, so any change
 * in how values or paths are formatted fails here.
 */
package com.ibm.sysmgt.cim.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;

import java.util.Vector;

import org.junit.Test;

import wmistub.WObject;

/**
 * The rules that the jobs rest on, where the jobs' own tests do not take their paths.
 */
public class RulesTest extends Fixture
{
  /**
   * Fails with a NullPointerException when the instance lacks the property, but returns null when
   * the property is present with no value.
   */
  private static CIMValue value( CIMInstance instance, String name )
  {
    return instance.getProperty( name ).getValue();
  }

  /**
   * Unwraps the key property at that position down to its plain Java object, such as a Boolean, a
   * Long or a nested CIMObjectPath.
   */
  private static Object key( CIMObjectPath path, int index )
  {
    return ( (CIMProperty) path.getKeys().elementAt( index ) ).getValue().getValue();
  }

  @Test
  public void wmiValuesConvertHexUnsignedInvalidDatetimeAndNull() throws Exception
  {
    WObject edges = cimv2.defineClass( "Sample_Edges", null );
    edges.property( "Id", "string" ).qualifier( "Key", true );
    // P0 to P7 get these types in this order, so each later lookup such as "P3" means types[3].
    String[] types = { "uint64", "sint64", "uint32", "datetime", "uint64[]", "sint64[]", "uint32[]", "sint32[]" };
    for( int i = 0; i < types.length; i++ )
      edges.property( "P" + i, types[i] );
    // P2 is set to -1 and P6 to {-2} so the test can show how negative numbers land in unsigned
    // types; P7 is left unset.
    edges.spawn().set( "Id", "hex" ).set( "P0", "0xFFFFFFFFFFFFFFFF" ).set( "P1", "0x7fffffffffffffff" )
      .set( "P2", -1 ).set( "P3", "not a datetime" ).set( "P4", new String[] { "0x10", "7" } )
      .set( "P5", new String[] { "0x1F", "-3" } ).set( "P6", new int[] { -2 } ).save();
    // 0x10000000000000000 is 2^64, one more than the largest uint64, so reading this object has to
    // fail.
    edges.spawn().set( "Id", "big" ).set( "P4", new String[] { "0x10000000000000000" } ).save();

    CIMInstance hex = client.getInstance( path( "Sample_Edges", "Id", "hex" ), false );
    // 0xFFFFFFFFFFFFFFFF fills all 64 bits and must come back as the unsigned maximum, not as -1.
    assertEquals( UnsignedInt64.MAX_VALUE.toString(), value( hex, "P0" ).getValue().toString() );
    assertEquals( Long.MAX_VALUE, value( hex, "P1" ).getValue() );
    // -1 read as uint32 wraps to 2^32 - 1 = 4294967295.
    assertEquals( new UnsignedInt32( 4294967295L ), value( hex, "P2" ).getValue() );
    assertEquals( "not a datetime", value( hex, "P3" ).getValue() );
    // A datetime that CIMDateTime rejects comes back as its raw text with type code 8, which is
    // "string" in CIMDataType's table.
    assertEquals( 8, value( hex, "P3" ).getType().getType() );
    // Array elements convert one by one: "0x10" becomes 16 and "7" stays 7.
    assertEquals( "[16, 7]", value( hex, "P4" ).getValue().toString() );
    assertEquals( "[31, -3]", value( hex, "P5" ).getValue().toString() );
    // -2 in a uint32 array wraps to 2^32 - 2 = 4294967294.
    assertEquals( new UnsignedInt32( 4294967294L ), ( (Vector) value( hex, "P6" ).getValue() ).elementAt( 0 ) );
    // P7 exists in the class but was never set, so its value is null rather than an empty array.
    assertNull( value( hex, "P7" ) );
    try
    {
      client.getInstance( path( "Sample_Edges", "Id", "big" ), false );
      fail();
    }
    catch( CIMException E )
    {
      // The overflow surfaces as a CIMWmiWrappedException whose wrapped cause is the
      // NumberFormatException.
      assertEquals( NumberFormatException.class, ( (CIMWmiWrappedException) E ).wrappedException.getClass() );
    }
  }

  @Test
  public void cimValuesConvertToWmiVariants()
  {
    Variant var = new Variant();
    CIMDataType datetime = CIMDataType.getPredefinedType( 12 );
    // A datetime whose offset has no sign and only two digits gets a "+" and is padded to three
    // digits; the code the call returns is checked for each type.
    assertEquals( 101, WmiFromCim.toWmiValue( new CIMValue( "20240131120000.00000060", datetime ), datetime, var ) );
    assertEquals( "20240131120000.000000+060", var.asString() );
    // A short negative offset such as -6 is padded to -006, and a value already in full form
    // passes through unchanged.
    WmiFromCim.toWmiValue( new CIMValue( "20240131120000.000000-6", datetime ), datetime, var );
    assertEquals( "20240131120000.000000-006", var.asString() );
    WmiFromCim.toWmiValue( new CIMValue( "20240131120000.000000+060", datetime ), datetime, var );
    assertEquals( "20240131120000.000000+060", var.asString() );

    // The largest uint64 travels as its decimal digits in a variant of vt 8, so nothing is lost to
    // a signed range.
    assertEquals( 21, WmiFromCim.toWmiValue( new CIMValue( new UnsignedInt64( "18446744073709551615" ) ),
                                             CIMDataType.getPredefinedType( 6 ), var ) );
    assertEquals( 8, var.getvt() );
    assertEquals( "18446744073709551615", var.asString() );
    assertEquals( 20, WmiFromCim.toWmiValue( new CIMValue( Long.MIN_VALUE ), CIMDataType.getPredefinedType( 7 ), var ) );
    assertEquals( "-9223372036854775808", var.asString() );
    // A char16 is stored as its character code, so 'A' reads back as 65.
    assertEquals( 103, WmiFromCim.toWmiValue( new CIMValue( 'A' ), CIMDataType.getPredefinedType( 13 ), var ) );
    assertEquals( 65, var.toShort() );
    // A null CIM value gives a VT_NULL variant, not a zero.
    assertEquals( 19, WmiFromCim.toWmiValue( new CIMValue( null ), CIMDataType.getPredefinedType( 4 ), var ) );
    assertEquals( Variant.VT_NULL, var.getvt() );
    var.release();
  }

  @Test
  public void wmiPathsAreBuiltWithPrefixShorthandEscapesAndKeyTypes()
  {
    CIMObjectPath disk = path( "Sample_Disk", "DeviceID", "a\"b\\c" );
    // Quote and backslash in a key value are each escaped with a backslash, and a path with a
    // namespace is prefixed with \\.\ and the namespace.
    assertEquals( "\\\\.\\root\\cimv2:Sample_Disk.DeviceID=\"a\\\"b\\\\c\"", WmiFromCim.toWmiObjectPath( disk, false ) );
    // With the second argument true, a single key drops its name and is written as Class="value".
    assertEquals( "\\\\.\\root\\cimv2:Sample_Disk=\"a\\\"b\\\\c\"", WmiFromCim.toWmiObjectPath( disk, true ) );
    CIMObjectPath relative = new CIMObjectPath( "Sample_Disk" );
    relative.setKeys( disk.getKeys() );
    // A path with no namespace gets no server or namespace prefix.
    assertEquals( "Sample_Disk=\"a\\\"b\\\\c\"", WmiFromCim.toWmiObjectPath( relative, true ) );

    CIMObjectPath keys = new CIMObjectPath( "Sample_Keys" );
    keys.addKey( "C", new CIMValue( 'A' ) );
    keys.addKey( "R", new CIMValue( path( "Sample_Disk", "DeviceID", "C:" ) ) );
    keys.addKey( "N", new CIMValue( new UnsignedInt32( 5 ) ) );
    // The shorthand is not applied with three keys, so every key keeps its name. The char16 and
    // uint32 keys are written unquoted (65 and 5). The reference key is written as its own full
    // WMI path, quoted, with every quote and backslash escaped once more.
    assertEquals( "Sample_Keys.C=65,R=\"\\\\\\\\.\\\\root\\\\cimv2:Sample_Disk=\\\"C:\\\"\",N=5",
                  WmiFromCim.toWmiObjectPath( keys, true ) );
  }

  @Test
  public void wmiPathsAreParsedWithServerNamespaceEscapesAndKeyTypes() throws Exception
  {
    WObject keys = cimv2.defineClass( "Sample_Keys", null );
    keys.property( "B", "boolean" ).qualifier( "Key", true );
    keys.property( "L", "sint64" ).qualifier( "Key", true );
    keys.property( "C", "char16" ).qualifier( "Key", true );
    // Forward slashes are accepted as separators, and the server name is dropped from the CIM
    // namespace.
    CIMObjectPath typed = client.toCimObjectPath( "//server/root/cimv2:Sample_Keys.B=TRUE,L=-5,C=65" );
    assertEquals( "root\\cimv2", typed.getNameSpace() );
    // Key texts are typed by the class defined above: TRUE becomes Boolean.TRUE, the sint64
    // becomes a Long and the char16 code 65 becomes 'A'.
    assertEquals( Boolean.TRUE, key( typed, 0 ) );
    assertEquals( -5L, key( typed, 1 ) );
    assertEquals( 'A', key( typed, 2 ) );

    CIMObjectPath link = client.toCimObjectPath(
      "\\\\HOST\\root\\cimv2:Sample_DiskPartition.Disk=\"\\\\\\\\.\\\\root\\\\cimv2:Sample_Disk=\\\"C:\\\"\","
      + "Part=\"Sample_Partition.DiskID=\\\"x,y\\\",Index=2\"" );
    // The escaped reference is unescaped and parsed into a path of its own, and its shorthand form
    // gains the key name DeviceID.
    assertEquals( "root\\cimv2:Sample_Disk.DeviceID=C:", key( link, 0 ).toString() );
    CIMObjectPath part = (CIMObjectPath) key( link, 1 );
    // The comma inside the quoted value does not split keys, and Index comes back typed as a
    // uint32.
    assertEquals( "x,y", key( part, 0 ) );
    assertEquals( new UnsignedInt32( 2 ), key( part, 1 ) );

    // The singleton form "=@" yields a path with no keys.
    assertEquals( 0, client.toCimObjectPath( "root\\cimv2:Sample_Disk=@" ).getKeys().size() );
    // With a null namespace the path keeps an empty namespace, hence the leading colon, and the
    // quotes around the key value are removed.
    assertEquals( ":Sample_Disk.DeviceID=C:",
                  WmiToCim.toObjectPath( "Sample_Disk.DeviceID=\"C:\"", null, client ).toString() );
  }

  @Test
  public void selectListsAreParsedByEnumInstance() throws Exception
  {
    CIMObjectPath ns = path( "" );
    EnumInstance list = new EnumInstance( client.openNameSpace( ns ).CreateInstanceEnum( "Sample_SSD", 0 ), client, ns,
                                          "SELECT Wear , DeviceID FROM Sample_SSD" );
    // Properties come out in the order the SELECT list names them, and the spaces around the comma
    // are accepted.
    assertEquals( "instance of Sample_SSD [Wear=3, DeviceID=D:]", list.nextElement().toString() );
    EnumInstance all = new EnumInstance( client.openNameSpace( ns ).CreateInstanceEnum( "Sample_SSD", 0 ), client, ns,
                                         "select * from Sample_SSD" );
    // A lowercase "select *" keeps every property, three here.
    assertEquals( 3, ( (CIMInstance) all.nextElement() ).getProperties().size() );
    String[] bad = { "SELECT Wear, DeviceID", "SELECT Wear DeviceID FROM Sample_SSD" };
    // The two rejections are expected with IDs that differ only in case, so both spellings are
    // pinned.
    String[] ids = { "Invalid query", "Invalid Query" };
    for( int i = 0; i < bad.length; i++ )
    {
      try
      {
        // The query is rejected in the constructor before the enumeration is touched, so passing
        // null for it is enough.
        new EnumInstance( null, client, ns, bad[i] );
        fail( bad[i] );
      }
      catch( CIMException E )
      {
        assertEquals( ids[i], E.getID() );
      }
    }
  }
}

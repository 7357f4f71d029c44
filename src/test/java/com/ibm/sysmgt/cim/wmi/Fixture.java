/*
 * Gives each test class a freshly seeded wmistub and a connected client. seed runs before every
 * test: it resets wmistub and defines a disk class with a keyed DeviceID and two methods, an SSD
 * subclass with an NVMe subclass beneath it, a two-key partition class and an association linking
 * disks to partitions. It then saves instances and opens a CIMClient on localhost, and close runs
 * after every test. The helpers build key paths, count wmistub objects still held, and turn
 * enumerations into lists of text.
 */
package com.ibm.sysmgt.cim.wmi;

import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;

import wmistub.Cimom;
import wmistub.Namespace;
import wmistub.WObject;

/**
 * Seeds the WMI stand-in with a small schema in root\cimv2 and connects "the client" to it.
 */
public abstract class Fixture
{
  protected Namespace cimv2;
  protected CIMClient client;

  @Before
  public void seed() throws Exception
  {
    Cimom.reset();
    cimv2 = Cimom.namespace( "root\\cimv2" );
    WObject disk = cimv2.defineClass( "Sample_Disk", null ).qualifier( "Description", "A disk" );
    disk.property( "DeviceID", "string" ).qualifier( "Key", true );
    disk.property( "Size", "uint64" );
    // Resize's handler copies the current Size into OldSize, sets Size from NewSize and returns 7;
    // the two booleans given to param mark a parameter as in or out, as job3 reads back.
    disk.method( "Resize", "uint32", ( target, in, out ) -> {
      out.set( "OldSize", target.get( "Size" ) );
      target.set( "Size", in.get( "NewSize" ) );
      return 7;
    } ).param( "NewSize", "uint64", true, false ).param( "OldSize", "uint64", false, true );
    // Format gets no handler, which makes it the failing call in job18.
    disk.method( "Format", "uint32", null );
    WObject ssd = cimv2.defineClass( "Sample_SSD", "Sample_Disk" );
    ssd.property( "Wear", "uint8" );
    cimv2.defineClass( "Sample_NVMe", "Sample_SSD" );
    WObject part = cimv2.defineClass( "Sample_Partition", null );
    part.property( "DiskID", "string" ).qualifier( "Key", true );
    part.property( "Index", "uint32" ).qualifier( "Key", true );
    WObject link = cimv2.defineClass( "Sample_DiskPartition", null ).qualifier( "Association", true );
    link.property( "Disk", "ref:Sample_Disk" ).qualifier( "Key", true );
    link.property( "Part", "ref:Sample_Partition" ).qualifier( "Key", true );

    disk.spawn().set( "DeviceID", "C:" ).set( "Size", 100 ).save();
    ssd.spawn().set( "DeviceID", "D:" ).set( "Size", 200 ).set( "Wear", 3 ).save();
    part.spawn().set( "DiskID", "C:" ).set( "Index", 1 ).save();
    part.spawn().set( "DiskID", "C:" ).set( "Index", 2 ).save();
    // Two links join disk C: to partitions 1 and 2; Disk is written as a full path with a server
    // name, Part as a relative one.
    for( int i = 1; i <= 2; i++ )
      link.spawn().set( "Disk", "\\\\.\\root\\cimv2:Sample_Disk.DeviceID=\"C:\"" )
        .set( "Part", "Sample_Partition.DiskID=\"C:\",Index=" + i ).save();
    client = new CIMClient( new CIMNameSpace( "localhost", "root\\cimv2" ), null, null, 0 );
  }

  @After
  public void close() throws Exception
  {
    client.close();
  }

  /**
   * A path in root\cimv2: the class, then key names and values.
   */
  protected static CIMObjectPath path( String className, Object... keys )
  {
    CIMObjectPath path = new CIMObjectPath( className, "root\\cimv2" );
    // keys alternate name and value, so an odd count makes keys[i + 1] run past the end of the
    // array.
    for( int i = 0; i < keys.length; i += 2 )
      path.addKey( (String) keys[i], new CIMValue( keys[i + 1] ) );
    return path;
  }

  /**
   * How many class and instance objects the WMI stand-in holds for the wrappers: those that they
   * have not released.
   */
  protected static int objects() throws Exception
  {
    // Reads the private static handles map of wmistub.Natives by reflection and counts only its
    // WObject values, leaving any other kind of handle out.
    Field table = Class.forName( "wmistub.Natives" ).getDeclaredField( "handles" );
    table.setAccessible( true );
    int count = 0;
    for( Object o : ( (Map) table.get( null ) ).values() )
      if( o instanceof WObject )
        count++;
    return count;
  }

  /**
   * What the enumeration holds, each as its text, in order.
   */
  protected static Vector list( Enumeration en )
  {
    Vector v = new Vector();
    while( en.hasMoreElements() )
      v.addElement( String.valueOf( en.nextElement() ) );
    return v;
  }
}

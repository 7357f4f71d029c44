/*
 * Runs the create, modify, delete and namespace operations through CIMClient and checks each one
 * by reading the result back through the same client. Failures are compared by CIMException ID
 * through errorOf, which turns a throwing call into its ID or null. Namespace listings are reduced
 * by nameSpaces to the namespace strings in the order they were returned.
 */
package com.ibm.sysmgt.cim.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt64;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import wmistub.Cimom;

/**
 * Jobs 9-14 of JOBS.md, through CIMClient and the WMI stand-in.
 */
public class WriteJobsTest extends Fixture
{
  /**
   * Returns null when the call completes; any exception other than CIMException is passed on and
   * fails the test.
   */
  private static String errorOf( Call call )
  {
    try
    {
      call.run();
    }
    catch( CIMException E )
    {
      return E.getID();
    }
    return null;
  }

  /**
   * Needed because Runnable cannot throw the checked CIMException from a lambda.
   */
  private interface Call
  {
    void run() throws CIMException;
  }

  private static Vector nameSpaces( Enumeration en )
  {
    Vector v = new Vector();
    while( en.hasMoreElements() )
      v.addElement( ( (CIMObjectPath) en.nextElement() ).getNameSpace() );
    return v;
  }

  @Test
  public void job9CreatesInstance() throws Exception
  {
    // newInstance copies the class's properties, so setting values on e leaves the class
    // definition unchanged.
    CIMInstance e = client.getClass( path( "Sample_Disk" ), false ).newInstance();
    e.setProperty( "DeviceID", new CIMValue( "E:" ) );
    e.setProperty( "Size", new CIMValue( new UnsignedInt64( "300" ) ) );
    CIMObjectPath created = client.createInstance( path( "Sample_Disk" ), e );
    assertEquals( "Sample_Disk", created.getObjectName() );
    assertEquals( new UnsignedInt64( "300" ),
                  client.getInstance( path( "Sample_Disk", "DeviceID", "E:" ), false ).getProperty( "Size" ).getValue()
                    .getValue() );
    // Creating the same key a second time must fail with CIM_ERR_ALREADY_EXISTS.
    assertEquals( "CIM_ERR_ALREADY_EXISTS", errorOf( () -> client.createInstance( path( "Sample_Disk" ), e ) ) );
  }

  @Test
  public void job10ModifiesInstance() throws Exception
  {
    CIMInstance c = client.getInstance( path( "Sample_Disk", "DeviceID", "C:" ), false );
    c.setProperty( "Size", new CIMValue( new UnsignedInt64( "999" ) ) );
    // The instance read above is written back whole with only Size changed, and the new size is
    // confirmed by reading it again.
    client.setInstance( path( "Sample_Disk", "DeviceID", "C:" ), c );
    assertEquals( new UnsignedInt64( "999" ),
                  client.getInstance( path( "Sample_Disk", "DeviceID", "C:" ), false ).getProperty( "Size" ).getValue()
                    .getValue() );
  }

  @Test
  public void job11DeletesInstance() throws Exception
  {
    CIMObjectPath c = path( "Sample_Disk", "DeviceID", "C:" );
    client.deleteInstance( c );
    assertEquals( "CIM_ERR_NOT_FOUND", errorOf( () -> client.getInstance( c, false ) ) );
    // Deleting an instance that is already gone reports CIM_ERR_NOT_FOUND, the same as reading it.
    assertEquals( "CIM_ERR_NOT_FOUND", errorOf( () -> client.deleteInstance( c ) ) );
  }

  @Test
  public void job12DeletesClass() throws Exception
  {
    client.deleteClass( path( "Sample_SSD" ) );
    assertEquals( "CIM_ERR_NOT_FOUND", errorOf( () -> client.getClass( path( "Sample_SSD" ), false ) ) );
    // Sample_NVMe is expected to be gone along with Sample_SSD, and the deep listing of
    // Sample_Disk expects only the C: instance to be left.
    assertEquals( "CIM_ERR_NOT_FOUND", errorOf( () -> client.getClass( path( "Sample_NVMe" ), false ) ) );
    assertEquals( Arrays.asList( "root\\cimv2:Sample_Disk.DeviceID=C:" ),
                  list( client.enumInstances( path( "Sample_Disk" ), true ) ) );
  }

  @Test
  public void job13ListsNameSpaces() throws Exception
  {
    cimv2.child( "a" ).child( "deeper" );
    Cimom.namespace( "root\\other" );
    // A shallow listing returns direct children only, so "a\deeper" is absent, and names are given
    // relative to the namespace listed.
    assertEquals( Arrays.asList( "a" ), nameSpaces( client.enumNameSpace( path( "" ), false ) ) );
    assertEquals( Arrays.asList( "cimv2", "other" ),
                  nameSpaces( client.enumNameSpace( new CIMObjectPath( "", "root" ), true ) ) );
    // This second client is opened on an empty namespace, so listings start above root.
    CIMClient none = new CIMClient( new CIMNameSpace( "localhost", "" ), null, null, 0 );
    // From the empty namespace, the deep listing is expected to give full names, while the shallow
    // one gives only root.
    assertEquals( Arrays.asList( "root", "root\\cimv2", "root\\other" ),
                  nameSpaces( none.enumNameSpace( new CIMObjectPath(), true ) ) );
    assertEquals( Arrays.asList( "root" ), nameSpaces( none.enumNameSpace( new CIMObjectPath(), false ) ) );
    none.close();
  }

  @Test
  public void job14CreatesNameSpaces() throws Exception
  {
    client.createNameSpace( new CIMNameSpace( "", "root\\cimv2\\test" ) );
    // A namespace without the root prefix is taken relative to the client's namespace, so this
    // creates rel and rel\sub under root\cimv2.
    client.createNameSpace( new CIMNameSpace( "", "rel\\sub" ) );
    assertEquals( Arrays.asList( "test", "rel" ), nameSpaces( client.enumNameSpace( path( "" ), false ) ) );
    assertEquals( Arrays.asList( "sub" ),
                  nameSpaces( client.enumNameSpace( new CIMObjectPath( "", "root\\cimv2\\rel" ), false ) ) );
    // "test" is resolved relative to root\cimv2, where it was just created, so the call reports
    // CIM_ERR_ALREADY_EXISTS.
    assertEquals( "CIM_ERR_ALREADY_EXISTS",
                  errorOf( () -> client.createNameSpace( new CIMNameSpace( "", "test" ) ) ) );
  }
}

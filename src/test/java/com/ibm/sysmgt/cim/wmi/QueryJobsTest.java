/*
 * Exercises queries, references, associations and method calls of CIMClient against the Fixture's
 * schema, comparing results as the text that list() builds. The expected strings show reference
 * keys written as namespace-qualified paths with unquoted values.
 */
package com.ibm.sysmgt.cim.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * Jobs 15-18 of JOBS.md, through CIMClient and the WMI stand-in.
 */
public class QueryJobsTest extends Fixture
{
  private static final String LINK1 = "instance of Sample_DiskPartition [Disk=root\\cimv2:Sample_Disk.DeviceID=C:, "
                                      + "Part=root\\cimv2:Sample_Partition.DiskID=C:,Index=1]";

  private static final String PART1 = "instance of Sample_Partition [DiskID=C:, Index=1]";

  /**
   * Returns the id of the CIMException the query raises; fail() throws an AssertionError, which
   * this catch does not take, so a query that succeeds ends the test as a failure.
   */
  private String queryError( String query, int flags )
  {
    try
    {
      client.execQuery( path( "" ), query, flags );
      fail( query );
    }
    catch( CIMException E )
    {
      return E.getID();
    }
    return null;
  }

  @Test
  public void job15RunsWqlQueries() throws Exception
  {
    // Flags 16 is the value each successful query here passes; two rows come back because D:, an
    // SSD, counts as a Sample_Disk.
    assertEquals( 2, list( client.execQuery( path( "" ), "SELECT * FROM Sample_Disk", 16 ) ).size() );
    // Only the selected DeviceID and Wear appear, though Size is used in the WHERE clause.
    Enumeration en = client.execQuery( path( "" ), "SELECT DeviceID, Wear FROM Sample_SSD WHERE Size = 200", 16 );
    CIMInstance d = (CIMInstance) en.nextElement();
    assertEquals( "instance of Sample_SSD [DeviceID=D:, Wear=3]", d.toString() );
    assertEquals( false, en.hasMoreElements() );
    assertEquals( 0, list( client.execQuery( path( "" ), "SELECT * FROM Sample_Disk WHERE DeviceID = 'Z:'", 16 ) )
                       .size() );
    // The same valid query with flags 0 is refused as CIM_ERR_INVALID_PARAMETER, while a missing
    // comma between columns and a statement that is not a SELECT both give CIM_ERR_INVALID_QUERY.
    assertEquals( "CIM_ERR_INVALID_PARAMETER", queryError( "SELECT * FROM Sample_Disk", 0 ) );
    assertEquals( "CIM_ERR_INVALID_QUERY", queryError( "SELECT DeviceID Size FROM Sample_Disk", 16 ) );
    assertEquals( "CIM_ERR_INVALID_QUERY", queryError( "DROP Sample_Disk", 16 ) );
  }

  @Test
  public void job16FollowsReferences() throws Exception
  {
    CIMObjectPath c = path( "Sample_Disk", "DeviceID", "C:" );
    Vector links = list( client.references( c, null, null, false, false, null ) );
    assertEquals( 2, links.size() );
    assertEquals( LINK1, links.elementAt( 0 ) );
    // Disk C: fills each link's Disk role, so filtering on role Disk keeps both links and
    // filtering on role Part keeps none.
    assertEquals( 2, list( client.references( c, "Sample_DiskPartition", "Disk", false, false, null ) ).size() );
    assertEquals( 0, list( client.references( c, null, "Part", false, false, null ) ).size() );
    CIMObjectPath name = (CIMObjectPath) client.referenceNames( c, null, "Disk" ).nextElement();
    assertEquals( "root\\cimv2:Sample_DiskPartition.Disk=root\\cimv2:Sample_Disk.DeviceID=C:,"
                  + "Part=root\\cimv2:Sample_Partition.DiskID=C:,Index=1", name.toString() );
  }

  @Test
  public void job17FollowsAssociations() throws Exception
  {
    CIMObjectPath c = path( "Sample_Disk", "DeviceID", "C:" );
    Vector parts = list( client.associators( c, null, null, null, null, false, false, null ) );
    assertEquals( Arrays.asList( PART1, "instance of Sample_Partition [DiskID=C:, Index=2]" ), parts );
    assertEquals( parts, list( client.associators( c, "Sample_DiskPartition", "Sample_Partition", "Disk", "Part",
                                                   false, false, null ) ) );
    // The far end of each link is a Sample_Partition, so asking for Sample_Disk results, or for C:
    // in the Part role, yields nothing.
    assertEquals( 0, list( client.associators( c, null, "Sample_Disk", null, null, false, false, null ) ).size() );
    assertEquals( 0, list( client.associators( c, null, null, "Part", null, false, false, null ) ).size() );
    assertEquals( "root\\cimv2:Sample_Partition.DiskID=C:,Index=2",
                  list( client.associatorNames( c, null, null, null, "Part" ) ).elementAt( 1 ) );
    // Going back from partition 1, Index is given as UnsignedInt32, the type of that uint32 key,
    // and the link leads to disk C:.
    CIMObjectPath part = path( "Sample_Partition", "DiskID", "C:", "Index", new UnsignedInt32( 1 ) );
    assertEquals( Arrays.asList( "root\\cimv2:Sample_Disk.DeviceID=C:" ),
                  list( client.associatorNames( part, "Sample_DiskPartition", null, null, null ) ) );
  }

  @Test
  public void job18InvokesMethod() throws Exception
  {
    CIMObjectPath c = path( "Sample_Disk", "DeviceID", "C:" );
    Vector in = new Vector();
    // The single input value lines up with NewSize by position; Resize returns 7 as an
    // UnsignedInt32, puts the old Size of 100 into out and leaves Size at 500.
    in.addElement( new CIMValue( new UnsignedInt64( "500" ) ) );
    Vector out = new Vector();
    assertEquals( new UnsignedInt32( 7 ), client.invokeMethod( c, "Resize", in, out ).getValue() );
    assertEquals( 1, out.size() );
    assertEquals( new UnsignedInt64( "100" ), ( (CIMValue) out.elementAt( 0 ) ).getValue() );
    assertEquals( new UnsignedInt64( "500" ), client.getProperty( c, "Size" ).getValue() );
    try
    {
      client.invokeMethod( c, "Format", new Vector(), new Vector() );
      fail();
    }
    catch( CIMException E )
    {
      assertEquals( "CIM_ERR_FAILED", E.getID() );
    }
  }
}

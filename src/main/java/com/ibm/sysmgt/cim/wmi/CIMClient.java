/*
 * Adapts the CIM client calls to WMI. Each call resolves its object path to a namespace and gets a
 * WbemServices connection for it from the namespaces table. The table is filled by init and grown
 * on demand by openNameSpace. Arguments are converted with WmiFromCim, the COM call is made, and
 * results come back through WmiToCim or through enumeration wrappers. Association and reference
 * lookups are built as WQL text and run as queries. Classes needed for method calls are kept in a
 * per-client cache. Most calls catch any Throwable and rethrow it through
 * CIMWmiException.mapException, together with the path, namespace or query.
 */
package com.ibm.sysmgt.cim.wmi;

import com.ibm.sysmgt.cim.ClassCache;
import com.ibm.sysmgt.cim.ReferenceParser;
import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.ibm.sysmgt.cim.wmi.com.ComFailException;
import com.ibm.sysmgt.cim.wmi.com.Variant;
import com.ibm.sysmgt.cim.wmi.wbem.EnumWbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemClassObject;
import com.ibm.sysmgt.cim.wmi.wbem.WbemLocator;
import com.ibm.sysmgt.cim.wmi.wbem.WbemServices;
import com.ibm.sysmgt.net.InetCache;
import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMMethod;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMQualifierType;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.client.CIMListener;
import com.sun.wbem.security.LocalUserPrincipal;
import com.sun.wbem.security.PasswordCredential;
import com.sun.wbem.security.UserPrincipal;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * An implementation of the CIMOMHandle interface which talks to the WMI
 * CIM Object Manager (CIMOM) through the WbemServices COM wrappers.
 * </p>
 */
public class CIMClient implements CIMOMHandle, ClassCache
{
  public static final String COPYRIGHT = "Copyright \u00a9 Example Vendor 2000-2002.  All rights reserved.";

  // namespace name -> WbemServices
  private Hashtable namespaces = new Hashtable();
  /**
   * The normalized namespace that relative paths are resolved under. An empty value means there is
   * no default, and then absoluteNameSpaceName returns null for an empty path.
   */
  String defaultNameSpace;

  /**
   * Turns on the empty-result retry in queryInstances. It is set only by the connecting init, from
   * the debug system property.
   */
  private boolean checkQueries;

  /**
   * Looks up an already opened connection by its normalized name and never opens one. An unknown
   * name falls back to the "" entry. Only the timeout-based init creates that entry, so after the
   * connecting init an unknown name gives null.
   */
  public WbemServices getWbemServices( String nameSpace )
  {
    WbemServices ref = (WbemServices) namespaces.get( ReferenceParser.normalizeNameSpaceName( nameSpace ) );
    if( ref == null )
      ref = (WbemServices) namespaces.get( "" );
    return ref;
  }

  /**
   * Leaves the namespace table empty. One of the init methods has to run before openNameSpace can
   * find any connection.
   */
  public CIMClient()
  {
  }

  /**
   * The user name comes from a UserPrincipal and the password from a PasswordCredential. The
   * password is read only when a credential is given. A LocalUserPrincipal or a null user connects
   * with both values null.
   */
  public CIMClient( CIMNameSpace cns, Principal user, Object credential, int timeout ) throws CIMException,
                                                                                      ComFailException
  {
    String userName = null, pwd = null;
    if( user != null )
    {
      if( user instanceof LocalUserPrincipal )
      {
        userName = null;
        pwd = null;
      }
      else
      {
        userName = ((UserPrincipal) user).getUserName();
        if( credential != null )
        {
          pwd = ((PasswordCredential) credential).getUserPassword();
        }
      }
    }
    init( cns, userName, pwd, timeout );
  }

  public CIMClient( long timeout, String nameSpace )
  {
    init( timeout, nameSpace );
  }

  /**
   * Builds WbemServices objects from the timeout alone, without ConnectServer, and stores one
   * under the normalized namespace name. The long timeout is narrowed to int.
   */
  public void init( long timeout, String nameSpace )
  {
    nameSpace = ReferenceParser.normalizeNameSpaceName( nameSpace );
  	namespaces.put(nameSpace, new WbemServices((int)timeout));
  	// fallback entry used by getWbemServices
  	namespaces.put("", new WbemServices((int)timeout));
  	defaultNameSpace = nameSpace;
  }

  /**
   * Connects only once, to the root namespace of the target host. Every deeper namespace is later
   * opened from that connection by openNameSpace. A host that InetCache reports as local is
   * addressed as ".". For example, host "srv1" gives the resource \\srv1\root, and a local host
   * gives \\.\root.
   */
  public void init( CIMNameSpace cns, String user, String pwd, int timeout ) throws CIMException,
                                                                            ComFailException
  {
    String remoteHost = cns.getHost();
    if (InetCache.isLocal(remoteHost))
      remoteHost = ".";
    // The default is stored normalized so that absoluteNameSpaceName can compare and prefix it
    // directly.
    defaultNameSpace = ReferenceParser.normalizeNameSpaceName( cns.getNameSpace() );
    String networkResource = "\\\\" + remoteHost + "\\root";  // needs to always start with root!
    String path = "root";
    // An empty user name becomes null, and in that case an empty password also becomes null. A
    // non-empty user keeps an empty password as given.
    if( "".equals( user ) )
    {
      user = null;
      if( "".equals( pwd ) )
        pwd = null;
    }
    // The locator is needed only to obtain the connection. It is released in the finally block
    // whether or not ConnectServer succeeds.
    WbemLocator loc = new WbemLocator();
    try
    {
      WbemServices cims = loc.ConnectServer( networkResource, user, pwd, null, 0, null );
      // The key "root" matches the first component of every absolute namespace name, which is what
      // the recursion in openNameSpace bottoms out on.
      namespaces.put( path, cims );
    }
    catch( ComFailException E )
    {
      throw CIMWmiException.mapException( E, cns );
    }
    finally
    {
      loc.release();
    }
    try
    {
      // An absent property leaves checkQueries false. A value that Integer.decode reads as 1 or
      // more, such as "1" or "0x2", turns it on. An unparsable value also turns it on, through the
      // catch.
      String debug = System.getProperty( "IBM_UMS_DEBUG" );
      if( debug != null )
        checkQueries = Integer.decode( debug ).intValue() >= 1;
    }
    catch( Throwable T )
    {
      checkQueries = true;
    }
  }

  /**
   * Resolves the object path's namespace with the same rules as the String overload.
   */
  String absoluteNameSpaceName( CIMObjectPath path )
  {
    return absoluteNameSpaceName( path.getNameSpace() );
  }

  /**
   * Resolves a path against defaultNameSpace. An empty path uses the default, or null when there
   * is no default. A relative path is appended below the default unless it is "root" or already
   * starts with "root\\". For example, with default "root\\cimv2", the path "sub" becomes
   * "root\\cimv2\\sub".
   */
  String absoluteNameSpaceName( String path )
  {
    path = ReferenceParser.normalizeNameSpaceName( path );
    if( "".equals( path ) )
    {
      if( "".equals( defaultNameSpace ) )
        return null; // no default namespace, and no namespace in path
      path = defaultNameSpace;
    }
    else
    {
      // With no default set, a non-empty path is returned as given, even when it is relative.
      if( !"".equals( defaultNameSpace ) )
      {
        if( !path.equals( "root" ) && !path.startsWith( "root\\" ) )
        {
          path = defaultNameSpace + "\\" + path;
        }
      }
    }
    return path;
  }

  WbemServices openNameSpace( CIMObjectPath path )
  {
    return openNameSpace( absoluteNameSpaceName( path ) );
  }

  /**
   * Returns the cached connection for a resolved name. If there is none, it opens the parent
   * recursively, calls OpenNameSpace with the last component, and caches the result under the full
   * name. For example, "root\\cimv2\\sub" with only "root" cached first opens and caches
   * "root\\cimv2", then "sub" below it. It returns null for a null path and for an uncached name
   * with no backslash. The whole walk holds the Hashtable's own monitor, and the recursive calls
   * re-enter it.
   */
  WbemServices openNameSpace( String path )
  {
    WbemServices cims;
    synchronized( namespaces )
    {
      if( path == null )
        return null;
      cims = (WbemServices) namespaces.get( path );
      if( cims == null )
      {
        // open the parent namespace first, then the last component below it
        int sl = path.lastIndexOf( '\\' );
        if( sl > -1 )
        {
          String parent = path.substring( 0, sl );
          WbemServices p = openNameSpace( parent );
          cims = p.OpenNameSpace( path.substring( sl + 1 ) );
          namespaces.put( path, cims );
        }
      }
    }
    return cims;
  }

  /**
   * Releases every stored connection and empties the table while holding its lock. After this no
   * root connection remains for openNameSpace to open namespaces from, until init runs again.
   */
  public void close() throws CIMException
  {
    try
    {
      synchronized( namespaces )
      {
        Enumeration en = namespaces.elements();
        while( en.hasMoreElements() )
        {
          WbemServices wc = (WbemServices) en.nextElement();
          wc.release();
        }
        namespaces.clear();
      }
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E );
    }
  }

  /**
   * localOnly is passed on as the deep argument, so true sets WBEM_FLAG_DIRECT_READ. System
   * properties are excluded.
   */
  public CIMClass getClass( CIMObjectPath path, boolean localOnly ) throws CIMException
  {
    try
    {
      return getClass( path, localOnly, false );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E, path );
    }
  }

  /**
   * The query runs in opath's namespace with amended qualifiers off and no property list. It
   * therefore gets queryInstances' retry and early-fetch handling.
   */
  public Enumeration execQuery( CIMObjectPath opath, String query, int flags ) throws CIMException
  {
    if( flags != 16 ) // only WQL is accepted
      throw new CIMException( "CIM_ERR_INVALID_PARAMETER", "queryLanguage = " + flags );
    return queryInstances( opath, query, false, false, null );
  }

  public void createClass( CIMObjectPath path, CIMClass clz ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * The CIM instance is converted to a WMI object for the path's namespace and stored create-only,
   * so an already existing instance makes PutInstance fail. The returned path holds only the class
   * name read from __CLASS and the caller's namespace, not the key values.
   */
  public CIMObjectPath createInstance( CIMObjectPath path, CIMInstance instance ) throws CIMException
  {
    try
    {
      WbemServices cims = openNameSpace( path );
      WbemClassObject object = WmiFromCim.toWmiInstance( this, path, instance );
      cims.PutInstance( object, WbemServices.WBEM_FLAG_CREATE_ONLY );
      String name = object.getStringProperty( "__CLASS" );
      return new CIMObjectPath( name, path.getNameSpace() );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  /**
   * Creates each level of the resolved namespace from the top down. For every component after the
   * first, it opens the parent name built so far, spawns a __NAMESPACE instance named after the
   * component, and stores it create-only. For example, "root\\a\\b" creates "a" under "root", then
   * "b" under "root\\a". The tokenizer accepts both backslash and slash as separators.
   */
  public void createNameSpace( CIMNameSpace cns ) throws CIMException
  {
    try
    {
      StringBuffer sb = new StringBuffer();
      String path = absoluteNameSpaceName( cns.getNameSpace() );
      if( "".equals( path ) )
        throw new CIMException( "CIM_ERR_ALREADY_EXISTS", defaultNameSpace );
      StringTokenizer st = new StringTokenizer( path, "\\/" );
      // the first level is the root namespace, which always exists; sb names the parent of tok
      sb.append( st.nextToken() );
      // A single Variant carries each component name. It is cleared after every level and released
      // once, after the loop.
      Variant V = new Variant();
      try
      {
        while( st.hasMoreTokens() )
        {
          String tok = st.nextToken();
          WbemServices ws = openNameSpace( sb.toString() );
          WbemClassObject wco = ws.GetObject( "__NAMESPACE", 0 );
          try
          {
            V.putString( tok );
            WbemClassObject ninst = wco.SpawnInstance();
            try
            {
              ninst.Put( "Name", V, WbemClassObject.CIM_STRING );
              ws.PutInstance( ninst, WbemServices.WBEM_FLAG_CREATE_ONLY );
            }
            catch( ComFailException CFE )
            {
              // an intermediate namespace that already exists is okay
              if( !st.hasMoreTokens() || CIMWmiComException.WBEM_E_ALREADY_EXISTS != CFE.getHResult() )
                throw CFE;
            }
            finally
            {
              ninst.release();
            }
          }
          finally
          {
            V.clear();
            wco.release();
          }
          // The parent name is extended only after the level exists. The next iteration then opens
          // it through openNameSpace, which caches it.
          sb.append( "\\" + tok );
        }
      }
      finally
      {
        V.release();
      }
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E, cns );
    }
  }

  public void createQualifierType( CIMObjectPath path, CIMQualifierType type ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * Deletes by the bare class name in the path's resolved namespace.
   */
  public void deleteClass( CIMObjectPath path ) throws CIMException
  {
    try
    {
      WbemServices cims = openNameSpace( path );
      String name = path.getObjectName();
      cims.DeleteClass( name, 0 );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  /**
   * Converts the path to WMI object-path text and deletes that instance in the path's resolved
   * namespace.
   */
  public void deleteInstance( CIMObjectPath path ) throws CIMException
  {
    try
    {
      WbemServices cims = openNameSpace( path );
      String name = WmiFromCim.toWmiObjectPath( path, false );
      cims.DeleteInstance( name, 0 );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  public void deleteNameSpace( CIMNameSpace cns ) throws CIMException
  {
    throw notImplemented();
  }

  public void deleteQualifierType( CIMObjectPath path ) throws CIMException
  {
    throw notImplemented();
  }

  public Enumeration enumClass( CIMObjectPath path, boolean deep ) throws CIMException
  {
    return enumerateClassNames( path, deep );
  }

  /**
   * A path whose namespace does not resolve, so that openNameSpace returns null, yields an empty
   * enumeration instead of an error. Otherwise the class enumeration for the path's class name is
   * wrapped so that each item is reported with the caller's namespace. The shallow flag is set
   * when deep is false.
   */
  public Enumeration enumerateClassNames( CIMObjectPath path, boolean deep ) throws CIMException
  {
    Enumeration icn = null;
    try
    {
      WbemServices cims = openNameSpace( path );
      if( cims != null )
      {
        int flags = 0;
        if( !deep )
          flags |= WbemServices.WBEM_FLAG_SHALLOW;
        icn = new EnumClassObjectPath( cims.CreateClassEnum( path.getObjectName(), flags ),
                                       path.getNameSpace() );
      }
      else
        icn = new Vector().elements();
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
    return icn;
  }

  /**
   * Passes includeOrigin in the qualifiers position and fixes origin and methods to true.
   */
  public Enumeration enumClass( CIMObjectPath path, boolean deep, boolean includeOrigin ) throws CIMException
  {
    return enumerateClasses( path, deep, includeOrigin, true, true );
  }

  public Enumeration enumerateClasses( CIMObjectPath path, boolean deep, boolean qualifiers, boolean origin,
                                       boolean methods ) throws CIMException
  {
    Enumeration ei = null;
    try
    {
      String wpath = path.getObjectName();
      // Same shallow-bit handling as enumerateClassNames, plus WBEM_FLAG_USE_AMENDED_QUALIFIERS.
      // The qualifiers, origin and methods arguments are not passed on.
      int flags = WbemServices.WBEM_FLAG_USE_AMENDED_QUALIFIERS;
      if( !deep )
        flags |= WbemServices.WBEM_FLAG_SHALLOW;
      EnumWbemClassObject wecc = openNameSpace( path ).CreateClassEnum( wpath, flags );
      // The raw enumerator is wrapped with this client and the caller's namespace for conversion
      // of each class.
      ei = new EnumClass( wecc, this, path.getNameSpace() );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
    return ei;
  }

  /**
   * Returns the same object-path enumeration as enumerateInstanceNames.
   */
  public Enumeration enumInstances( CIMObjectPath path, boolean deep ) throws CIMException
  {
    return enumerateInstanceNames( path, deep );
  }

  /**
   * Defaults deep to true, so subclass instances are included.
   */
  public Enumeration enumerateInstanceNames( CIMObjectPath path ) throws CIMException
  {
    return enumerateInstanceNames(path, true);
  }

  /**
   * Enumerates instances of the path's class, with the shallow flag when deep is false. Each item
   * is wrapped to become an object path in the caller's namespace.
   */
  public Enumeration enumerateInstanceNames( CIMObjectPath path, boolean deep ) throws CIMException
  {
    Enumeration ci = null;
    try
    {
      String cls = path.getObjectName();
      int flags = 0;
      if( !deep )
        flags |= WbemServices.WBEM_FLAG_SHALLOW;
      EnumWbemClassObject wecci = openNameSpace( path ).CreateInstanceEnum( cls, flags );
      ci = new EnumInstanceObjectPath( this, wecci, path.getNameSpace() );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
    return ci;
  }

  /**
   * quals becomes the qualifiers argument, origin and localOnly are fixed to true, and no property
   * list is given.
   */
  public Enumeration enumInstances( CIMObjectPath path, boolean deep, boolean quals ) throws CIMException
  {
    return enumerateInstances( path, deep, quals, true, true, null );
  }

  public Enumeration enumerateInstances( CIMObjectPath path, boolean deep, boolean qualifiers, boolean origin,
                                         boolean localOnly,
                                         String propertyList[] ) throws CIMException
  {
    Enumeration ci = null;
    try
    {
      String cls = path.getObjectName();
      int flags = 0;
      if( !deep )
        flags |= WbemServices.WBEM_FLAG_SHALLOW;
      EnumWbemClassObject wecci = openNameSpace( path ).CreateInstanceEnum( cls, flags );
      // Wraps the enumerator with the full path and a null query string, where queryInstances
      // passes its query text instead.
      ci = new EnumInstance( wecci, this, path, null );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
    return ci;
  }

  /**
   * Lists __NAMESPACE instances of the resolved namespace and sets the shallow flag when deep is
   * false. Results come through EnumNameSpace when a connection is found, and through
   * EnumNameSpaceBase otherwise.
   */
  public Enumeration enumNameSpace( CIMObjectPath path, boolean deep ) throws CIMException
  {
    try
    {
      Enumeration en = null;
      int flags = 0;
      if( !deep )
        flags |= WbemServices.WBEM_FLAG_SHALLOW;
      WbemServices cims = openNameSpace( path );
      if( cims == null )
      {
        // without a namespace, a deep enumeration starts at root
        if( deep )
        {
          // A path with an empty object name and the namespace "root" is kept as-is by resolution,
          // because it starts the absolute form.
          WbemServices ws = openNameSpace( new CIMObjectPath( "", "root" ) );
          en = new EnumNameSpaceBase( ws.CreateInstanceEnum( "__NAMESPACE", flags ) );
        }
        else
        {
          en = new EnumNameSpaceBase( new Vector().elements() );
        }
      }
      else
      {
        en = new EnumNameSpace( cims.CreateInstanceEnum( "__NAMESPACE", flags ) );
      }
      return en;
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  public Enumeration enumQualifierTypes( CIMObjectPath path ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * Delegates with qualifiers and origin true and no property list.
   */
  public CIMInstance getInstance( CIMObjectPath path, boolean localOnly ) throws CIMException
  {
    return getInstance( path, localOnly, true, true, null );
  }

  /**
   * Fetches the object by its WMI object-path text with amended qualifiers. It converts the object
   * using the caller's namespace and then releases the WMI object, returning only the CIM copy.
   */
  public CIMInstance getInstance( CIMObjectPath path, boolean localOnly, boolean qualifiers, boolean origin,
                                  String propertyList[] ) throws CIMException
  {
    try
    {
      String wpath = WmiFromCim.toWmiObjectPath( path, false );
      int flags = WbemServices.WBEM_FLAG_USE_AMENDED_QUALIFIERS;
      WbemClassObject wco = openNameSpace( path ).GetObject( wpath, flags );
      CIMInstance inst = WmiToCim.toCimInstance(this , wco, path.getNameSpace(), null );
      wco.release();
      return inst;
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  /**
   * Fetches the whole object, then reads one property into a Variant. Get fills the Variant and
   * the one-element varFlavor array as out parameters. Its result and the flavor go to
   * toCimProperty, whose value is returned. The Variant and the object are released in finally,
   * even when conversion fails.
   */
  public CIMValue getProperty( CIMObjectPath path, String name ) throws CIMException
  {
    try
    {
      CIMValue cv = null;
      String wpath = WmiFromCim.toWmiObjectPath( path, false );
      int flags = WbemServices.WBEM_FLAG_USE_AMENDED_QUALIFIERS;
      WbemClassObject wco = openNameSpace( path ).GetObject( wpath, flags );
      Variant V = new Variant();
      try
      {
        int[] varFlavor = new int[1];
        cv = WmiToCim.toCimProperty( wco, this, name, V, wco.Get( name, V, varFlavor ), varFlavor[0], null,
                                     path.getNameSpace() ).getValue();
      }
      finally
      {
        V.release();
        wco.release();
      }
      return cv;
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  public CIMQualifierType getQualifierType( CIMObjectPath path ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * The class comes from the cache without system properties. When the method takes no input
   * parameters, ExecMethod receives a null input object.
   */
  public CIMValue invokeMethod( CIMObjectPath path, String name, Vector params, Vector out ) throws CIMException
  {
    CIMValue cv = null;
    try
    {
      WbemServices cims = openNameSpace( path );
      // The cached CIM method definition is used both to fill the input object and to read the
      // outputs.
      CIMMethod mth = getCachedClass( path, false ).getMethod( name );
      // The class object is fetched by class name alone, because GetMethod reads the method
      // signature from the class.
      WbemClassObject wco = cims.GetObject( path.getObjectName(), 0 );
      WbemClassObject[] methOut = new WbemClassObject[1];
      // The input-parameter signature arrives in methOut[0]. The output signature is not
      // requested. A null result means the method takes no inputs.
      wco.GetMethod( name, 0, methOut, null );
      wco.release();
      WbemClassObject pi = null;
      if( methOut[0] != null )
      {
        // An instance spawned from the input signature is filled from params. The signature object
        // itself is released right away.
        pi = methOut[0].SpawnInstance();
        methOut[0].release();
        WmiFromCim.fillMethodParameterObject(pi, mth, params, true);
      }
      // Runs the method against the path's WMI object-path text and receives the output object,
      // which can be null.
      wco = cims.ExecMethod( WmiFromCim.toWmiObjectPath( path, false ), name, 0, pi );
      if( pi != null )
        pi.release();
      // getOutputParameters works from the out vector, the method definition and the output
      // object, and supplies the returned value.
      cv = WmiToCim.getOutputParameters( out, mth, wco );
      if( wco != null )
        wco.release();
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
    return cv;
  }

  public void setClass( CIMObjectPath path, CIMClass clz ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * Reads the existing object at the instance's own path and overlays the CIM instance's values
   * onto it. It then writes the object back with flags 0. The object must already exist, because
   * GetObject runs first. The namespace comes from path, not from the instance.
   */
  public void setInstance( CIMObjectPath path, CIMInstance instance ) throws CIMException
  {
    try
    {
      WbemServices cims = openNameSpace( path );
      String spath = WmiFromCim.toWmiObjectPath( instance );
      int flags = 0;
      WbemClassObject wco = cims.GetObject( spath, flags );
      WmiFromCim.toWmiInstance(this, path, instance, wco );
      cims.PutInstance( wco, 0 );
      wco.release();
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  public void setProperty( CIMObjectPath path, String name, CIMValue value ) throws CIMException
  {
    throw notImplemented();
  }

  public void setQualifierType( CIMObjectPath path, CIMQualifierType qt ) throws CIMException
  {
    throw notImplemented();
  }

  public String encryptData( String data ) throws CIMException
  {
    throw notImplemented();
  }

  /**
   * Runs a REFERENCES OF query through queryInstances, passing quals and origin as the qualifiers
   * and origin arguments.
   */
  public Enumeration references( CIMObjectPath path, String resultClass, String role,
                                 boolean quals, boolean origin, String nameList[] ) throws CIMException
  {
    return queryInstances( path, referenceQuery( path, resultClass, role ), quals, origin, nameList );
  }

  /**
   * Runs the same reference query, but through queryNames, so only object paths come back.
   */
  public Enumeration referenceNames( CIMObjectPath path, String resultClass, String role )
    throws CIMException
  {
    return queryNames( path, referenceQuery( path, resultClass, role ) );
  }

  /**
   * Builds WQL text from the path and the optional filters. Each filter is appended as name=value
   * followed by a space, and the final character is then dropped. With only role "Antecedent" the
   * result is "REFERENCES OF {p} WHERE Role=Antecedent". With no filters, the dropped character is
   * the space after the closing brace. Values are inserted without quoting.
   */
  private String referenceQuery( CIMObjectPath path, String resultClass, String role )
  {
    StringBuffer sb = new StringBuffer( 256 );
    sb.append( "REFERENCES OF {" );
    sb.append( WmiFromCim.toWmiObjectPath( path, false ) );
    sb.append( "} " );
    if (resultClass != null || role != null )
      sb.append( "WHERE " );
    if( resultClass != null )
    {
      sb.append( "ResultClass=" );
      sb.append( resultClass );
      sb.append( ' ' );
    }
    if( role != null )
    {
      sb.append( "Role=" );
      sb.append( role );
      sb.append( ' ' );
    }
    sb.setLength( sb.length() - 1 ); // get rid of last space
    return sb.toString();
  }

  public Enumeration associators( CIMObjectPath path, String assocClass, String resultClass,
                                  String role, String resultRole, boolean includeQualifiers,
                                  boolean includeClassOrigin, String[] propertyList )
    throws CIMException
  {
    return queryInstances( path, associatorQueryString( path, assocClass, resultClass, role,
                                                        resultRole ),
                           includeQualifiers, includeClassOrigin, propertyList );
  }

  public Enumeration associatorNames( CIMObjectPath path, String assocClass, String resultClass,
                                      String role, String resultRole )
    throws CIMException
  {
    return queryNames( path, associatorQueryString( path, assocClass, resultClass, role, resultRole ) );
  }

  /**
   * Follows the same pattern as referenceQuery with four optional filters, in the order
   * AssocClass, ResultClass, Role, ResultRole. For example, assocClass "A" and resultRole "R" give
   * "ASSOCIATORS OF {p} WHERE AssocClass=A ResultRole=R".
   */
  private String associatorQueryString( CIMObjectPath path, String assocClass, String resultClass,
                                        String role, String resultRole )
  {
    StringBuffer sb = new StringBuffer( 256 );
    sb.append( "ASSOCIATORS OF {" );
    sb.append( WmiFromCim.toWmiObjectPath( path, false ) );
    sb.append( "} " );
    if( assocClass != null || resultClass != null || role != null || resultRole != null )
      sb.append( "WHERE " );
    if( assocClass != null )
    {
      sb.append( "AssocClass=" );
      sb.append( assocClass );
      sb.append( ' ' );
    }
    if( resultClass != null )
    {
      sb.append( "ResultClass=" );
      sb.append( resultClass );
      sb.append( ' ' );
    }
    if( role != null )
    {
      sb.append( "Role=" );
      sb.append( role );
      sb.append( ' ' );
    }
    if( resultRole != null )
    {
      sb.append( "ResultRole=" );
      sb.append( resultRole );
      sb.append( ' ' );
    }
    sb.setLength( sb.length() - 1 ); // get rid of last space
    return sb.toString();
  }

  /**
   * Runs the query with WBEM_FLAG_ENSURE_LOCATABLE so each result carries the path data needed to
   * become an object path. There is no retry and no early fetch here. Errors are mapped with the
   * query text.
   */
  private Enumeration queryNames( CIMObjectPath path, String query ) throws CIMException
  {
    try
    {
      EnumWbemClassObject ec;
      int flags = WbemServices.WBEM_FLAG_ENSURE_LOCATABLE;
      ec = openNameSpace( path ).execQuery( query, flags );
      return new EnumInstanceObjectPath( this, ec, path.getNameSpace() );
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,query );
    }
  }

  /**
   * The first attempt adds WBEM_FLAG_RETURN_IMMEDIATELY. With checkQueries on and an empty
   * result, the query is run up to 3 more times without that flag, with a GC and finalization
   * pass before each try. The last result, possibly empty, is returned after the loop. Otherwise
   * hasMoreElements is called once so that errors from the first fetch are thrown inside this try
   * and get mapped.
   */
  private Enumeration queryInstances( CIMObjectPath path, String query, boolean qualifiers,
                                      boolean origin, String[] propertyList )
    throws CIMException
  {
    int flags;
    try
    {
      WbemServices cims = openNameSpace( path );
      flags = WbemServices.WBEM_FLAG_ENSURE_LOCATABLE;
      if( qualifiers )
        flags |= WbemServices.WBEM_FLAG_USE_AMENDED_QUALIFIERS;
      // first attempt returns immediately
      flags |= WbemServices.WBEM_FLAG_RETURN_IMMEDIATELY;
      EnumWbemClassObject ec = cims.execQuery( query, flags );
      Enumeration en = new EnumInstance( ec, this, path, query );
      // When query checking is on and nothing came back, retry a few times
      // without the return-immediately flag.
      if( checkQueries && ( flags & WbemServices.WBEM_FLAG_RETURN_IMMEDIATELY ) != 0 &&
          !en.hasMoreElements() )
      {

        // The post-decrement test lets the body run at most three times, with tries at 3, 2 and 1.
        for( int tries = 3; tries-- > 0; )
        {
          ec = null;
          en = null;
          System.gc();
          Runtime.getRuntime().runFinalization();
          flags &= ~WbemServices.WBEM_FLAG_RETURN_IMMEDIATELY;
          ec = cims.execQuery( query, flags );
          en = new EnumInstance( ec, this, path, query );
          if( en.hasMoreElements() )
            return en;
        }
        return en;
      }
      else
      {
        // fetch the first element now so that failures surface here
        en.hasMoreElements();
      }
      return en;
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E, query);
    }
  }

  /**
   * Fixes incQual and origin to true with no property list and keeps includeSystem. Used by
   * getCachedClass and by the two-argument getClass.
   */
  private CIMClass getClass( CIMObjectPath path, boolean deep, boolean includeSystem )
    throws CIMException
  {
    return getClass( path, deep, true, true, null, includeSystem );
  }

  /**
   * Public form that always excludes system properties.
   */
  public CIMClass getClass( CIMObjectPath path, boolean deep, boolean incQual, boolean origin,
                            String[] nameList )
    throws CIMException
  {
    return getClass( path, deep, incQual, origin, nameList, false );
  }
  
  /**
   * WBEM_FLAG_DIRECT_READ is set only for deep; incQual, origin and nameList are not used. wco is
   * released even if toCimClass throws.
   */
  public CIMClass getClass( CIMObjectPath path, boolean deep, boolean incQual, boolean origin,
                            String[] nameList, boolean includeSystem )
        throws CIMException
  {
    try
    {
      String pathstring = path.getObjectName();
      int flags = 0;
      flags |= WbemServices.WBEM_FLAG_USE_AMENDED_QUALIFIERS;
      if( deep )
        flags |= WbemServices.WBEM_FLAG_DIRECT_READ;
      // The class is fetched by its bare class name from the path's resolved namespace.
      WbemClassObject wco = openNameSpace( path ).GetObject( pathstring, flags );
      try
      {
        return WmiToCim.toCimClass( wco, this, includeSystem, path.getNameSpace() );
      }
      finally
      {
        wco.release();
      }
    }
    catch( Throwable E )
    {
      throw CIMWmiException.mapException( E,path );
    }
  }

  /**
   * Filled only by getCachedClass. close does not touch it.
   */
  private Hashtable classCache = new Hashtable();
  /**
   * Created by toCimObjectPath on its first call and reused afterwards.
   */
  private WmiReferenceConverter refConverter;

  /**
   * Caches classes per resolved namespace, lower-cased class name and includeSystem flag, for example
   * "root\\cimv2:win32_foo.true". Entries are never evicted, and the table is not synchronized
   * around the get/put pair, so two threads may both fetch the same class.
   */
  public CIMClass getCachedClass( CIMObjectPath path, boolean includeSystem )
    throws CIMException
  {
    String key = absoluteNameSpaceName( path ) + ":" + path.getObjectName().toLowerCase() + "." +
                 includeSystem;
    CIMClass cc = (CIMClass) classCache.get( key );
    if( cc == null )
    {
      // Fetched with deep false, so WBEM_FLAG_DIRECT_READ is not set.
      cc = getClass( path, false, includeSystem );
      classCache.put( key, cc );
    }
    return cc;
  }

  /**
   * Delegates to WmiFromCim, passing this client along with the instance.
   */
  public WbemClassObject toWmiInstance( CIMInstance inst )
    throws CIMException
  {
    return WmiFromCim.toWmiInstance( this, inst );
  }

  public WbemClassObject toWmiInstance( CIMObjectPath path, CIMInstance inst )
    throws CIMException
  {
    return WmiFromCim.toWmiInstance( this, path, inst );
  }

  public CIMObjectPath toCimObjectPath( String wmiOp )
    throws CIMException
  {
    if( refConverter == null )
      refConverter = new WmiReferenceConverter( this );
    return refConverter.toCimObjectPath( wmiOp );
  }

  /**
   * Returns the exception instead of throwing it, so callers write "throw notImplemented()" and
   * the compiler sees each method end in a throw.
   */
  static private CIMException notImplemented()
  {
    return new CIMWmiException( "NOT_IMPLEMENTED" );
  }

  public void addCIMListener( CIMListener arg0 )
  {
  }

  public void removeCIMListener( CIMListener arg0 )
  {
  }

}

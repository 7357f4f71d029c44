package com.ibm.sysmgt.cim;

import com.sun.wbem.cim.CIMClass;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses WMI object paths, such as \\server\root\cimv2:Class.K1="v",K2=5, into CIMObjectPaths
 * whose keys are typed from the class definitions that a ClassCache answers.
 */
public class ReferenceParser
{
  /**
   * This cache types the key values; the class is fetched only when the path has keys.
   */
  private ClassCache cache;

  /**
   * text and pos hold the state of one parse, so a parser serves one call at a time.
   */
  private String text;

  private int pos;

  public ReferenceParser( ClassCache cache )
  {
    this.cache = cache;
  }

  /**
   * Returns the namespace name with "/" and "\\" both taken as level separators, written with
   * "\\" and with no separator at either end; null gives "".
   */
  public static String normalizeNameSpaceName( String nameSpace )
  {
    StringBuffer sb = new StringBuffer();
    if( nameSpace != null )
    {
      // StringTokenizer skips empty tokens, so doubled or trailing separators collapse;
      // "//root/cimv2\" gives "root\cimv2".
      StringTokenizer st = new StringTokenizer( nameSpace, "/\\" );
      while( st.hasMoreTokens() )
      {
        if( sb.length() > 0 )
          sb.append( '\\' );
        sb.append( st.nextToken() );
      }
    }
    return sb.toString();
  }

  /**
   * Parses a full or relative WMI object path: the namespace is the path's own, else the
   * default; the class is the path's own, else the default. Forms: Class.K1="v",K2=5,
   * Class="v" (the class's single key) and Class=@ (a singleton).
   */
  public CIMObjectPath parse( String wmiPath, String defaultClassName, String defaultNameSpaceName )
    throws CIMException
  {
    text = wmiPath;
    String nameSpace = defaultNameSpaceName;
    // a colon before any '=' or '"' ends the namespace prefix
    int stop = text.length();
    for( int i = 0; i < text.length(); i++ )
    {
      if( text.charAt( i ) == '=' || text.charAt( i ) == '"' )
      {
        stop = i;
        break;
      }
    }
    // Searching back from the first '=' or '"' means a colon inside a key value, as in
    // DeviceID="C:", never ends the namespace.
    int colon = text.lastIndexOf( ':', stop );
    pos = 0;
    if( colon >= 0 )
    {
      String prefix = text.substring( 0, colon );
      // With "\\.\root\cimv2" the server "." is dropped, leaving "root\cimv2".
      if( prefix.startsWith( "\\\\" ) || prefix.startsWith( "//" ) )
      {
        // drop the server name
        int sl = 2;
        while( sl < prefix.length() && prefix.charAt( sl ) != '\\' && prefix.charAt( sl ) != '/' )
          sl++;
        // A prefix of only "\\server" leaves "", so the namespace becomes "" rather than the
        // default.
        prefix = prefix.substring( Math.min( sl + 1, prefix.length() ) );
      }
      nameSpace = normalizeNameSpaceName( prefix );
      pos = colon + 1;
    }
    int start = pos;
    // The class name runs up to the first '.' or '='.
    while( pos < text.length() && text.charAt( pos ) != '.' && text.charAt( pos ) != '=' )
      pos++;
    String className = text.substring( start, pos ).trim();
    if( className.length() == 0 )
      className = defaultClassName;

    CIMObjectPath path = new CIMObjectPath( className, nameSpace );
    Vector keys = new Vector();
    // A path that ends after the class name gets an empty key list.
    if( pos < text.length() )
    {
      CIMClass cimClass = null;
      try
      {
        cimClass = cache.getCachedClass( new CIMObjectPath( className, nameSpace ), false );
      }
      catch( CIMException E )
      {
        // keys of a class that cannot be had stay strings
      }
      // pos++ consumes the '.' or '=' that was found.
      if( text.charAt( pos++ ) == '=' )
      {
        // Class=@ names a singleton: no keys are added, and anything after the '@' is ignored.
        if( !text.startsWith( "@", pos ) )
        {
          // shorthand: only valid for a class with a single key
          Vector classKeys = ( cimClass == null ) ? new Vector() : cimClass.getKeys();
          // When the class cannot be fetched its key list is empty, so the shorthand is rejected
          // as well.
          if( classKeys.size() != 1 )
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER", wmiPath );
          String name = ( (CIMProperty) classKeys.elementAt( 0 ) ).getName();
          keys.addElement( toKey( cimClass, name, nextValue(), nameSpace ) );
        }
      }
      else
      {
        while( pos < text.length() )
        {
          // Each round reads one name=value pair; a name with no '=' after it fails the whole
          // path.
          int eq = text.indexOf( '=', pos );
          if( eq < 0 )
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER", wmiPath );
          String name = text.substring( pos, eq ).trim();
          pos = eq + 1;
          keys.addElement( toKey( cimClass, name, nextValue(), nameSpace ) );
          // Only one comma is skipped between pairs.
          if( pos < text.length() && text.charAt( pos ) == ',' )
            pos++;
        }
      }
    }
    path.setKeys( keys );
    return path;
  }

  /**
   * Reads a quoted value, with its \" and \\ escapes, or a bare value up to the next comma.
   */
  private String nextValue()
  {
    StringBuffer sb = new StringBuffer();
    // A backslash takes the next character as it stands: a\"b\\c between quotes gives a"b\c.
    if( pos < text.length() && text.charAt( pos ) == '"' )
    {
      for( pos++; pos < text.length() && text.charAt( pos ) != '"'; pos++ )
      {
        if( text.charAt( pos ) == '\\' && pos + 1 < text.length() )
          pos++;
        sb.append( text.charAt( pos ) );
      }
      // This steps past the closing quote; with no closing quote, pos is already past the end.
      pos++;
    }
    else
    {
      for( ; pos < text.length() && text.charAt( pos ) != ','; pos++ )
        sb.append( text.charAt( pos ) );
    }
    // The trim also applies to quoted values, so spaces at either end inside the quotes are lost.
    return sb.toString().trim();
  }

  /**
   * Types the key value from the class's property of that name; without one it stays a string.
   */
  private CIMProperty toKey( CIMClass cimClass, String name, String value, String nameSpace )
    throws CIMException
  {
    CIMProperty classProperty = ( cimClass == null ) ? null : cimClass.getProperty( name );
    // A name that the class does not have, or a class that could not be fetched, keeps the value
    // as a string.
    if( classProperty == null || classProperty.getType() == null )
      return new CIMProperty( name, new CIMValue( value ) );
    CIMDataType type = classProperty.getType();
    Object keyValue;
    // A value that does not parse as the type throws NumberFormatException, which is unchecked and
    // not a CIMException.
    switch( type.getType() )
    {
      case 0:
        // Each unsigned value is parsed into the next wider signed type, so "200" fits as a short
        // before becoming an UnsignedInt8.
        keyValue = new UnsignedInt8( Short.parseShort( value ) );
        break;
      case 1:
        keyValue = new Byte( value );
        break;
      case 2:
        keyValue = new UnsignedInt16( Integer.parseInt( value ) );
        break;
      case 3:
        keyValue = new Short( value );
        break;
      case 4:
        keyValue = new UnsignedInt32( Long.parseLong( value ) );
        break;
      case 5:
        keyValue = new Integer( value );
        break;
      case 6:
        // UnsignedInt64 takes the text itself, because "18446744073709551615" exceeds a long.
        keyValue = new UnsignedInt64( value );
        break;
      case 7:
        keyValue = new Long( value );
        break;
      case 9:
        keyValue = Boolean.valueOf( value );
        break;
      case 10:
        keyValue = new Float( value );
        break;
      case 11:
        keyValue = new Double( value );
        break;
      case 12:
        keyValue = new CIMDateTime( value );
        break;
      case 13:
        // a char16 key is written as its numeric code
        keyValue = new Character( (char) Integer.parseInt( value ) );
        break;
      case CIMDataType.REFERENCE:
        // A fresh parser keeps this one's text and pos intact; it inherits the namespace but has
        // no default class.
        keyValue = new ReferenceParser( cache ).parse( value, null, nameSpace );
        break;
      default:
        keyValue = value;
        break;
    }
    CIMProperty key = new CIMProperty( name, new CIMValue( keyValue, type ) );
    key.setType( type );
    return key;
  }
}

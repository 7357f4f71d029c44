/*
 * Locates and loads the native cimwmi.dll and exposes native Windows helpers from it, such as
 * message formatting and process and thread ids. loadDll checks a flag, and syncLoadDll rechecks
 * it under the class lock before calling searchForDll. searchForDll tries the library path, then
 * the cimwmi.location and DIRECTOR_HOME properties, the class path and JVM-relative folders,
 * handing each candidate folder to load. The static block loads the library before calling
 * initClass and silently drops a CIMException.
 */
package com.ibm.sysmgt.cim.wmi.com;

import com.ibm.sysmgt.cim.wmi.CIMWmiException;
import com.ibm.sysmgt.cim.wmi.CIMWmiWrappedException;
import com.sun.wbem.cim.CIMException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * A class with Windows-specific support methods.
 */
public class WinSupport {

    /**
     * Set only after searchForDll returns without throwing, so a failed search leaves it false and
     * the next loadDll searches again.
     */
    private static boolean DllLoaded = false;

    /**
     * Static block
     */
    static {
        // The library must be loaded first because initClass is itself native and cannot be bound
        // until the DLL is present.
        try {
            loadDll();
            initClass();
        } catch (CIMException e) {}
    }

    /**
     * Static initializer
     */
    public static native void initClass();

    /**
     * JNI: Format a Windows message for given HRESULT
     */
    public static native String FormatMessage(int hresult);

    /**
     * JNI: native startup.
     */
    public static native void startup();

    /**
     * Looks for cimwmi.dll relative to the first existing class path entry.
     */
    private static boolean searchClassPath() throws CIMException {

	String classpath = System.getProperty("java.class.path");
	if (classpath == null)
	    return false;

	// Entries are split on ';', the Windows separator.
	StringTokenizer st = new StringTokenizer(classpath, ";");
	while (st.hasMoreTokens()) {
	    String item = st.nextToken();
	    File f = new File(item);
	    // A jar entry is replaced by its folder, e.g. C:\app\lib\x.jar becomes C:\app\lib.
	    if (!f.isDirectory()) {
		f = getParentFile(f);
	    }
	    if (f.exists()) {
		try {
		    File dir = new File(f.getAbsolutePath());
		    // dir keeps the entry's folder while f moves up one level, so the sibling jni folder
		    // (C:\app\jni) is tried before C:\app\lib itself.
		    f = getParentFile(dir);
		    if (load(new File(f, "jni")))
			return true;
		    if (load(dir))
			return true;
		} catch (Exception e) {}
		// Returns after the first existing entry even when both loads failed, so later entries are
		// never examined.
		return false;
	    }
	}
	return false;
    }

    /**
     * Returns false for I/O, link or null-path failures so the caller can move on, but wraps
     * security errors and other Errors in a CIMWmiWrappedException that ends the whole search.
     */
    private static boolean load(File dir)
	throws CIMException {
	String path = null;
	try {
	    path = new File(dir, "cimwmi.dll").getCanonicalPath();
	    System.load(path);
	    return true;
	} catch (IOException e) {
	} catch (UnsatisfiedLinkError e) {
	} catch (SecurityException e) {
	    throw new CIMWmiWrappedException("Could not load \"" +
					     path + "\"",
					     e);
	} catch (NullPointerException e) {
	} catch (Error e) {
	    throw new CIMWmiWrappedException("Could not load \"" +
					     path + "\"",
					     e);
	}
	return false;
    }

    private static void searchForDll()
	throws CIMException {

	// First try the library path, then cimwmi.location/jni and DIRECTOR_HOME/jni

	try {
	    // Any Throwable here starts the fallback chain, and all of that chain runs inside this
	    // catch block.
	    System.loadLibrary("cimwmi");
	} catch (Throwable e) {

	    String location = System.getProperty("cimwmi.location");
	    if (location != null) {
		File f = new File(location);
		// A file path, or a folder named jni, is moved up one level, so cimwmi.location D:\dir\jni
		// still loads from D:\dir\jni.
		if (!f.isDirectory() ||
		    "jni".equals(f.getName())) {
		    f = getParentFile(f);
		}
		if (load(new File(f, "jni")))
		    return; /*success*/
	    }

	// Tried even when cimwmi.location was set but failed, using the same rule.
	location = System.getProperty("DIRECTOR_HOME");
	if (location != null) {
	    File f = new File(location);
	    if (!f.isDirectory() ||
		"jni".equals(f.getName())) {
		f = getParentFile(f);
	    }
	    if (load(new File(f, "jni")))
		return; /*success*/
	}
	if (searchClassPath())
	    return;
	    

	    // Then try locations relative to the JVM
            	    
	    location = System.getProperty("sun.boot.library.path");
	    if (location != null) {
		// For a boot path of C:\ibm\jre\bin this loads from C:\ibm directly, with no jni
		// subfolder.
		if (load(getParentFile(getParentFile(new File(location
							      )))))
		return; /*success*/
		}
	    
	    // For java.home C:\ibm\jre the folder tried is C:\ibm\jni.
	    location = System.getProperty("java.home");
	    if (location != null) {
		File f = getParentFile(new File(location));
		if (load(new File(f, "jni")))
		    return; /*success*/
	    }
	    
	    // This is the last resort, and its failure is mapped to the CIMException that reports that
	    // no location worked.
	    try {
		System.loadLibrary("cimwmi");
		return; /*success*/
	    } catch (Throwable e2) {
		throw CIMWmiException.mapException(e2);
	    }
	}
    }

    /**
     * Loads cimwmi.dll unless it is already loaded.
     */
    public static void loadDll()
	throws CIMException {
	// This fast check skips the lock once loaded, and syncLoadDll's recheck stops two threads from
	// both searching.
	if (!DllLoaded) {
	    syncLoadDll();
	}
    }

    /*
     * Synchronized DLL load
     */
    private static synchronized void syncLoadDll()
	throws CIMException {
	if (!DllLoaded) {
	    WinSupport.searchForDll();
	    DllLoaded = true;
	}
    }

    private static final boolean LOGGING = false;
    private static PrintWriter logWriter = logInit();

    private static final PrintWriter logInit() {
	return null;
    }

    private static void log(String msg) {
	logWriter.println(msg);
	logWriter.flush();
    }

    private static void trace(Throwable t) {
	t.printStackTrace(logWriter);
	logWriter.flush();
    }

    private static final File getParentFile(File file) {
 	try {
 	    // A single-name path lies in the working directory. getParent() still returns null for a
 	    // root, and new File(null) then throws NullPointerException.
 	    return new File(file.getAbsoluteFile().getParent());
 	} catch (Error e) {
 	    throw e;
 	}
    }

    public static native long getPID();

    public static native long getTID();


}

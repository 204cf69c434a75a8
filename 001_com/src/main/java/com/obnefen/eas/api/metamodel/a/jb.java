/*
 * Builds a class path below a root directory handle and loads classes from it for a metamodel
 * factory. expandClassPath records a path and walks its '!'-separated parts from the root, reading
 * the manifest of each opened jar or directory; the manifest's Class-Path entries are expanded the
 * same way, recursively. Each resolved element is added to a DirHandleClassLoader chained onto the
 * current loader. loadClass and resolveMethod use that loader, or the thread's context loader when
 * none is set, and return null on failure. setRootDir must be called before any expansion.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

import org.apache.log4j.Category;

public class jb extends MetaModelFactoryCreateOperationsBase implements MetaModelFactory {

	private static final Category log = Category.getInstance(jb.class.getName());
	
	protected ClassLoader classLoader;
	protected DirHandle rootDir; 
	/**
	 * Paths passed to expandClassPath, in call order and with duplicates kept, whether or not they
	 * resolved.
	 */
	protected List<String> specifiedClassPath = new ArrayList<String>();
	/**
	 * Maps every path reached, including manifest entries, to its resolved DirHandle, or to a
	 * placeholder string while that path is still being expanded.
	 */
	protected HashMap<String, Object> referencedClassPath = new HashMap<String, Object>();

	protected MetaModelFactory getMetaModelFactory() { return this; }

	public void setClassLoader(ClassLoader _classLoader) {
		this.classLoader = _classLoader;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
	
	public Class loadClass(String name) {
		if (name == null)
			return null;
		// Interning lets the == tests below match the interned literals, so " int " is trimmed to
		// "int" and returns Integer.TYPE.
		final String className = name.trim().intern();
		
		if (className == "long")
			return Long.TYPE;
		if (className == "int")
			return Integer.TYPE;
		if (className == "short")
			return Short.TYPE;
		if (className == "byte")
			return Byte.TYPE;
		if (className == "double")
			return Double.TYPE;
		if (className == "float")
			return Float.TYPE;
		if (className == "char")
			return Character.TYPE;
		if (className == "boolean")
			return Boolean.TYPE;
		
		// Array names recurse on the component name: "java.lang.String[][]" strips one "[]" per
		// call and takes the class of a zero-length array.
		if (className.endsWith("[]")) {
			Class componentClass = loadClass(className.substring(0,
					className.length() - 2));
			return Array.newInstance(componentClass, 0).getClass();
		}
		
		// The class is loaded without being initialized; any Throwable, errors included, is logged
		// and turned into null.
		try {
			ClassLoader cl = getClassLoader();
			if (cl == null)
				cl = Thread.currentThread().getContextClassLoader();
			return Class.forName(className, false, cl);
		} catch (Throwable t) {
			log.error("Loading class: " + className, t);
			return null;
		}
	}

	public void setRootDir(DirHandle rootDir) {
		this.rootDir = rootDir;
	}
	
	public DirHandle getRootDir() {
		return rootDir;
	}
	
	/**
	 * Dropping the loader makes the next expansion start again from the context loader.
	 */
	public void clearClassPath() {
		referencedClassPath.clear();
		specifiedClassPath.clear();
		this.classLoader = null;
	}

	public void removeFromClassPathMap(String prefix) {
		// Matches are collected first because removing entries while iterating the key set would
		// throw ConcurrentModificationException; the class loader is not changed.
		ArrayList<String> removeUs = new ArrayList<String>();
		for (String path : referencedClassPath.keySet()) {
			if (path.startsWith(prefix)) {
				removeUs.add(path);
			}
		}
		for (String path : specifiedClassPath) {
			if (path.startsWith(prefix)) {
				removeUs.add(path);
			}
		}
		for (String path : removeUs) {
			referencedClassPath.remove(path);
			specifiedClassPath.remove(path);
		}
	}
	
	/**
	 * The path is recorded as specified even when expansion finds nothing or the path was already
	 * referenced.
	 */
	public void expandClassPath(String classPath) {
		specifiedClassPath.add(classPath);
		expandClassPath0(classPath);
	}
	
	private void expandClassPath0(String classPath) {
		// The local rootDir shadows the field and walks down the path, while the field stays the
		// base.
		DirHandle rootDir = this.rootDir, cle;
		int i0, i1;
		
		if (this.rootDir == null) {
			throw new IllegalStateException("Root dir not set");
		}
		if (log.isDebugEnabled()) {
			log.debug("expandClassPath(" + classPath + "), rootDir: " + this.rootDir);
		}
		// This early return, together with the placeholder put below, stops cycles in which
		// manifests reference each other.
		if (referencedClassPath.keySet().contains(classPath)) {
			if (log.isDebugEnabled()) {
				log.debug("Class path already contains \"" + classPath + "\"");
			}
			return;
		}
		referencedClassPath.put(classPath, "DUMMY"); // To avoid recursion
		try {
			if (classPath == "") {
				handleManifest(this.rootDir, "");
			}
			
			i0 = 0;
			
			// Each '!' separates a nested jar or directory to descend into
			while (((i1 = classPath.indexOf('!', i0)) != -1) && (rootDir != null)) {
				String element;

				// For "lib/a.jar!classes" the loop opens "lib/a.jar", reads its manifest with base
				// "lib/a.jar", sets i0 to 10, and leaves "classes" for after the loop.
				element = classPath.substring(i0, i1);
				// Empty elements, as from "!!", are skipped and leave the current handle
				// unchanged.
				if (element.length() > 0) {
					// The element is tried as a directory first, then as an archive volume whose
					// root directory is used.
					cle = rootDir.openDir(element);
					if (cle == null) {
						com.obnefen.util.dir.Volume volume = rootDir.openVolume(element);
						if (volume != null) {
							cle = volume.getRootDir();
						}
					}
					// A failed element leaves rootDir null, which ends the loop and makes the path
					// count as not found below.
					if ((rootDir = cle) == null) {
						log.warn("Could not open jar referenced from META-INF/MANIFEST.MF: " + element);
					}
					else {
						handleManifest(rootDir, classPath.substring(0, i1));
					}
				}
				i0 = i1 + 1;
			}
			
			// Manifest entries end with "!", so they resolve to the jar or directory itself;
			// otherwise the text after the last "!", or the whole path when there is none, is
			// opened as a subdirectory.
			if ((rootDir != null) && !classPath.endsWith("!")) {
				if (log.isDebugEnabled()) {
					log.debug("Opening dir: " + classPath.substring(i0, classPath.length()));
				}
				rootDir = rootDir.openDir(classPath.substring(i0, classPath.length()));;
			}
		} catch (IOException ex) {
			// IO failures are not rethrown: the short message is written only when running as a
			// client container, the detailed one only at debug level.
			if ((com.obnefen.util.f.isRunningAsClientContainer())) {
				log.info("Unable to expand classpath: " + ex.getMessage());
			}
			if (log.isDebugEnabled()) {
				log.debug("Error expanding classpath with " + classPath + ": " + ex);
			}
		}
		if (rootDir == null) {
			if (log.isDebugEnabled()) {
				log.debug("classpath element not found: " + classPath);
			}
			// Removing the placeholder lets a later call retry this path.
			referencedClassPath.remove(classPath);
		}
		else {
			referencedClassPath.put(classPath, rootDir);
			// Without a loader the context loader becomes the base. An existing
			// DirHandleClassLoader is extended in place; any other loader is wrapped in a new
			// DirHandleClassLoader with that loader as parent.
			if (classLoader == null) {
				classLoader = Thread.currentThread().getContextClassLoader();
			}
			if (classLoader == null) {
				if (log.isDebugEnabled()) {
					log.debug("Creating new class loader for " + rootDir);
				}
				classLoader = new DirHandleClassLoader(Thread.currentThread().getContextClassLoader(), rootDir);
			}
			else if (classLoader instanceof DirHandleClassLoader) {
				if (log.isDebugEnabled()) {
					log.debug("Expanding existing class loader with " + rootDir);
				}
				((DirHandleClassLoader)classLoader).addDir(rootDir);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Adding new class loader with " + rootDir);
				}
				classLoader = new DirHandleClassLoader(classLoader, rootDir);
			}
		}		
	}

	/**
	 * Reads the root's manifest with an empty base path and logs IO errors at debug level instead
	 * of throwing them.
	 */
	public void handleManifest(DirHandle rootDir) {
		try {
			handleManifest(rootDir, "");
		} catch (IOException ex) {
			if (log.isDebugEnabled()) {
				log.debug("Exception handling manifest of " + rootDir.getVolume(), ex);
			}
		}		
	}
	
	protected void handleManifest(final DirHandle handle, String basePath) throws IOException {
		// A handle without a manifest is left alone.
		com.obnefen.util.dir.FileHandle file = handle.openFile("META-INF/MANIFEST.MF");
		if (file != null) {
			Manifest manifest;
			InputStream in;
			
			in = new BufferedInputStream(file.getInputStream());
			// Appends a line break at end of stream so a last line without one is still parsed
			manifest = new Manifest(new FilterInputStream(in) {

				// Set back to true after every read that returned data, so once the stream ends
				// the next bulk read yields "\r\n" one time and later reads return -1; the
				// single-byte read adds nothing.
				boolean needsEOL = true; 
				public int read() throws IOException {
					return in.read();
				}

				public int read(byte[] b, int off, int len)
						throws IOException {
					int theBytes = in.read(b, off, len);
					if (theBytes == -1) {
						if (needsEOL) {
							needsEOL = false;
							b[0] = '\r';
							b[1] = '\n';
							theBytes = 2;
							if (log.isDebugEnabled()) {
								log.debug("Appending missing newline to " + handle + "/META-INF/MANIFEST.MF");
							}
						}
					} else {
						needsEOL = true;
					}
					return theBytes;
				}
			});
			if (manifest != null) {
				String path, prefix = "";
				int i0, i1;
				manifest.getMainAttributes();
				// The Class-Path value is split on whitespace by the StringTokenizer below.
				path = manifest.getMainAttributes().getValue("Class-Path");
				if (log.isDebugEnabled()) {
					log.debug("Manifest class path: " + path);					
				}
				// Entries resolve against the directory part of basePath, taking whichever of '/'
				// and the platform separator comes last: for base "lib/a.jar" the prefix is
				// "lib/", so entry "b.jar" is expanded as "lib/b.jar!".
				i0 = basePath.lastIndexOf("/");
				i1 = basePath.lastIndexOf(File.separator);
				if (i1 > i0)
					i0 = i1;
				if (i0 > -1)
					prefix = basePath.substring(0, i0 + 1);
				if (path != null) {
					StringTokenizer str = new StringTokenizer(path);
							
					while (str.hasMoreTokens()) {
						path = str.nextToken();
						if (log.isDebugEnabled()) {
							log.debug("Adding to classpath: " + prefix + path);
						}
						// expandClassPath0 is called directly, so manifest entries become
						// referenced but are never listed as specified.
						expandClassPath0(prefix + path + "!");
					}
				}
			}
		
			if (in != null) {
				in.close();
			}
		}
	}

	public String[] getSpecifiedClassPath() {
		// Returns a new array in insertion order.
		String[] paths = new String[specifiedClassPath.size()];
		specifiedClassPath.toArray(paths);
		return paths;
	}
	
	public String[] getReferencedClassPath() {
		String[] paths = new String[referencedClassPath.size()];
		// The order follows the HashMap and is not defined.
		referencedClassPath.keySet().toArray(paths);
		return paths;
	}
	
	/**
	 * Returns the live map, so changes made by a caller alter this factory's state.
	 */
	public Map getReferencedClassPathMap() {
		return referencedClassPath;
	}

	public Method resolveMethod(String className, String methodName, String[] paramTypes) {
		try {
		// Parameter types go through loadClass too, so primitive and "[]" names work. getMethod
		// finds only public methods, inherited ones included. Any exception, such as a
		// NullPointerException when the class could not be loaded, yields null, and the debug
		// message rebuilds the signature, for example "run(int, java.lang.String)".
		Class javaClass = loadClass(className);
		Class[] paramClasses = new Class[paramTypes.length];
		for(int i = 0; i < paramTypes.length; i++) {
			paramClasses[i] = loadClass(paramTypes[i]);
		}
		return javaClass.getMethod(methodName, paramClasses);
		} catch (Exception ex) {
			String method = methodName + "(";
			for(int i = 0; i < paramTypes.length; i++) {
				if(i != paramTypes.length-1) method += paramTypes[i] + ", ";
				else method += paramTypes[i]; 
			}
			method +=")";
			if (log.isDebugEnabled()) {
				log.debug("Failure loading method " + method, ex);
			}
			return null;
		}
	}
}

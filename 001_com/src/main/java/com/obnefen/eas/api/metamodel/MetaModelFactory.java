package com.obnefen.eas.api.metamodel;

import com.obnefen.util.dir.DirHandle;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The create operations are inherited from MetaModelFactoryCreateOperations. This interface adds
 * the root directory, class loading, manifest and class-path handling.
 */
public interface MetaModelFactory extends MetaModelFactoryCreateOperations {
  
	/**
	 * Sets the root directory.  This is used as the root dir for getResourceAsStream
	 * usage.
	 * @param rootDir
	 */
	public void setRootDir( DirHandle rootDir );

	/**
	 * Provides access to the DirHandle of the root directory of the archive
	 * @return the root directory handle
	 */
	public DirHandle getRootDir();
	
  /**
   * Sets the classloader instance associated with this modelfactory
   */
  public void setClassLoader( ClassLoader cl );
  
  /**
   * Returns the classloader instance associated with this modelfactory
   */
  public ClassLoader getClassLoader();
  
  /**
   * Attempts to load the class associated with className using the classloader
   * associated with this instance.
   * @returns null if not found or an exception is encountered.
   */
  public Class loadClass( String className );
 
  
  /**
   * The manifest is passed as a directory handle rather than as a parsed object.
   */
  public void handleManifest( DirHandle manifest );
  
  /**
   * The class path stated by the archive itself. It is kept apart from the referenced class path
   * that expandClassPath collects.
   */
  public String[] getSpecifiedClassPath();
  
  /**
   * Expands a jar files classpath. Added references to the classpath are
   * recorded in a map with the file path as the key and the expanded class
   * path as the value.
   * 
   * @param jarFilePaths
   * @see #getReferencedClassPath()
   * @see #getReferencedClassPathMap()
   */
  public void expandClassPath( String jarFilePaths );
  
  /**
   * Returns the entries added by expandClassPath. getReferencedClassPathMap holds the same
   * additions keyed by jar file path.
   */
  public String[] getReferencedClassPath();
  
  public Map getReferencedClassPathMap();
  
  /**
   * Clears the whole collected class path. removeFromClassPathMap drops the entry for a single
   * file only.
   */
  public void clearClassPath();
  
  /**
   * The argument is the file path used as the key when expandClassPath recorded the entry.
   */
  public void removeFromClassPathMap(String file);
 
  /**
   *  Returns the given method from className with mthdName.
   *
   *  @param className The name of the class to find the method in.
   *  @param mthdName  The name of the method to find.
   *  @param parameters An array of the parameter types for the method.
   *  @return The Method method in the class className resolving parameter types
   *          to the classes in parameters if they are available.
   */
  public Method resolveMethod(String className, String mthdName,
                              String [] parameters);
}

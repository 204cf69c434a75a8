/*
 * Loads classes and resources from an ordered list of DirHandle directories, each paired with an
 * optional Manifest used to fill in package attributes. loadClass first consults a set of names
 * already known to be missing, then normal parent delegation, which falls back to findClass;
 * findClass reads the bytes from the first directory in load order holding the class file and
 * defines it with a CodeSource for the containing file. Classes registered with addClass are
 * returned only after that lookup fails. Adding a directory clears the missing-name cache, and
 * invalidate closes every directory's volume, after which checked calls such as addDir,
 * getClassPath and findClass throw IllegalStateException.
 */
package com.obnefen.util.dir;

import com.obnefen.util.A;
import com.obnefen.util.O;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Category;

/** A class that loads classes from a number of directories in the same way as
  * a simple classloader.
  * 
  */
public class DirHandleClassLoader extends SecureClassLoader {
  private static final Category log =
    Category.getInstance(DirHandleClassLoader.class.getName());
  
  /**
   * One load path element: the directory searched and the manifest, possibly null, whose
   * attributes describe packages defined from it.
   */
  static class LoadPathEntry {
    DirHandle dirHandle;
    Manifest manifest;
  }

  /**
   * Set to false only by invalidate; checkValid turns a false value into IllegalStateException.
   */
  boolean valid = true;

  // Used for DEBUG ONLY
  private String toString;
  
  /**
   * A close failure is logged per element so the remaining volumes are still closed; loadPath is
   * null afterwards, which is why the checked methods test valid first.
   */
  public void invalidate() {
    valid = false;
    for (int i = 0; i < loadPath.length; i++) {
      try {
        loadPath[i].dirHandle.getVolume().close();
      }
      catch (Exception ex) {
        log.error("Error closing load path element "+loadPath[i].dirHandle.path,
                  ex);
      }
    }
    loadPath = null;
    toString = "INVALIDATED "+toString;
  }
  
  /**
   * Created on the first addClass; loadClass consults it only after parent delegation and
   * findClass have both failed. A later addClass with the same name replaces the earlier class.
   */
  HashMap extraClasses;
  public void addClass(String name, Class clazz) {
    if (this.extraClasses ==null) {
      this.extraClasses = new HashMap();
    }
    extraClasses.put(name, clazz);
  }
  
  public boolean isValid() {
    return valid;
  }
  
  private void checkValid() {
    if (!valid) {
      throw new IllegalStateException("ClassLoader invalid");
    }
  }

  public DirHandleClassLoader(ClassLoader parent) {
    super(parent);
    // Starts with an empty load path so addDir and prependDir can copy it without a null check.
    loadPath = new LoadPathEntry[0];
    toString = "DirHandleClassLoader #"+hashCode();
  }

  public DirHandleClassLoader(ClassLoader parent, DirHandle loadDir) {
    this(parent);
    addDir(loadDir);
  }

  public DirHandleClassLoader(ClassLoader parent,
                              DirHandle loadDir,
                              Manifest manifest) {
    this(parent);
    addDir(loadDir, manifest);
  }

  public void setFileMonitor(O fileMonitor) {
    this.fileMonitor = fileMonitor;
  }

  public void addDir(DirHandle loadDir) {
    checkValid();
    if (loadDir==null) {
      log.error("addDir: loadDir is null",
                new IllegalArgumentException());
      throw new IllegalArgumentException();
    }
    // The manifest is looked for at META-INF/MANIFEST.MF in the directory; if it cannot be read,
    // this is logged at debug level and the directory is added with no manifest.
    FileHandle manFileHandle = loadDir.openFile("META-INF/MANIFEST.MF");
    Manifest manifest = null;
    if (manFileHandle!=null) {
      try {
        manifest = new Manifest(manFileHandle.getInputStream());
      }
      catch (IOException ex) {
        if (log.isDebugEnabled()) {
          log.debug("Could not open manifest file for path "+loadDir);
        }
      }
    }
    addDir(loadDir, manifest);
  }
  
  public void addDir(DirHandle loadDirHandle, Manifest manifest) {
    checkValid();
    if (loadDirHandle==null) {
      log.error("addDir: loadDir is null",
                new IllegalArgumentException());
      throw new IllegalArgumentException();
    }
    if (log.isDebugEnabled()) {
      log.debug("Adding "+loadDirHandle+" to class path");
    }
    // Clearing the missing-name cache lets classes that failed earlier be searched for again, now
    // including the new directory.
    refresh();
    // The array is replaced rather than grown: a copy one slot longer is filled and then assigned,
    // so the new entry goes last and is searched after all earlier ones. Example: path [a, b] plus
    // c gives [a, b, c].
    LoadPathEntry[] newLoadPath = new LoadPathEntry[loadPath.length+1];
    System.arraycopy(loadPath, 0, newLoadPath, 0, loadPath.length);
    newLoadPath[loadPath.length] = new LoadPathEntry();
    newLoadPath[loadPath.length].dirHandle = loadDirHandle;
    newLoadPath[loadPath.length].manifest = manifest;
    loadPath = newLoadPath;
  }

  public void prependDir(DirHandle loadDirHandle, Manifest manifest) {
      checkValid();
      if (loadDirHandle==null) {
	  log.error("addDir: loadDir is null",
		    new IllegalArgumentException());
	  throw new IllegalArgumentException();
      }
      if (log.isDebugEnabled()) {
	  log.debug("Adding "+loadDirHandle+" to class path");
      }
      refresh();
      // As in addDir, but the new entry goes at index 0 and is searched before every existing
      // directory: [a, b] plus c gives [c, a, b].
      LoadPathEntry[] newLoadPath = new LoadPathEntry[loadPath.length+1];
      newLoadPath[0] = new LoadPathEntry();
      newLoadPath[0].dirHandle = loadDirHandle;
      newLoadPath[0].manifest = manifest;
      System.arraycopy(loadPath, 0, newLoadPath, 1, loadPath.length);
      loadPath = newLoadPath;
  }
  
  /**
   * n must be a valid index. The volume is closed before the entry is dropped; a close failure is
   * logged and the removal still happens.
   */
  public void removeDir(int n) {
    checkValid();
    if (log.isDebugEnabled()) {
      log.debug("Removing "+loadPath[n]+" from class path");
    }
    try {
      loadPath[n].dirHandle.getVolume().close();
    }
    catch (IOException ex) {
      log.error("Error closing load path element ", ex);
    }
    // Copies the entries before n, then those after it shifted down one. Example: n=1 in [a, b, c]
    // copies a, then copies 2-1=1 entry (c) into slot 1, giving [a, c].
    LoadPathEntry[] newLoadPath = new LoadPathEntry[loadPath.length-1];
    System.arraycopy(loadPath, 0, newLoadPath, 0, n);
    System.arraycopy(loadPath, n+1, newLoadPath, n, newLoadPath.length-n);
    loadPath = newLoadPath;
  }

  /**
   * Returns the directories in search order in a new array, so changing the array does not alter
   * the load path.
   */
  public DirHandle[] getDirs() {
      DirHandle[] dirs = new DirHandle[loadPath.length];
      for (int i=0; i<loadPath.length; i++) {
	  dirs[i]=loadPath[i].dirHandle;
      }
      return dirs;
  }
  
  public void removeDir(DirHandle dirHandle) {
    for (int i = 0; i < loadPath.length; i++) {
      if (dirHandle.equals(loadPath[i].dirHandle.path)) {
        removeDir(i);
      }
    }
  }

  /**
   * Only forgets names recorded as missing; loaded classes and the load path stay as they are.
   */
  public void refresh() {
    unknownClasses.clear();
  }

  public void close() {
  }

  /**
   * Builds a space-separated list of each directory's URL in search order, with "?" for a
   * directory whose URL cannot be obtained; used in debug logging.
   */
  public String getClassPath() {
    checkValid();
    StringBuffer cp = new StringBuffer();
    for (int i = 0; i < loadPath.length; i++) {
      try {
        cp.append(loadPath[i].dirHandle.getURL());
      }
      catch (IOException ex) {
        cp.append("?");
      }
      if (i<loadPath.length-1) {
        cp.append(' ');
      }
    }
    return cp.toString();
  }
  
  /**
   * Initial read buffer size when a class file's length is unknown.
   */
  static final int BUF_SIZE = 32768;

  LoadPathEntry[] loadPath;

  /**
   * Names for which loadClass failed; synchronized because loadClass may run on several threads.
   * Cleared by refresh, and so by addDir and prependDir.
   */
  Set unknownClasses = Collections.synchronizedSet(new HashSet());

  /**
   * Optional; when set, it is passed the containing file of each class file read by findClass0.
   */
  O fileMonitor;
  
  protected Class loadClass(String name, boolean resolve)
       throws ClassNotFoundException
  {
    // Shortcut to avoid searching for classes that we've already searched for
    if (unknownClasses.contains(name)) {
      if (log.isDebugEnabled()) {
        log.debug("(cached) ClassPath: "+getClassPath());
      }
      throw new ClassNotFoundException(name);
    }
    // super.loadClass asks the parent first and calls findClass when the parent fails. Only when
    // both fail are extraClasses checked, and a name not found there is cached so the next request
    // fails at once without searching the directories.
    try {
      return super.loadClass(name, resolve);
    }
    catch (ClassNotFoundException ex) {
      if ((extraClasses !=null) && (extraClasses.containsKey(name)))
	return (Class)extraClasses.get(name);
      unknownClasses.add(name);
      throw ex;
    }
  }

  /**
   * Returns the URL of the file from the first directory containing fileName, or null when none
   * does or an IOException stops the search, which is logged.
   */
  protected URL findResource(String fileName) {
    URL result = null;
    if (log.isDebugEnabled()) {
      log.debug("findResource("+fileName+"), cp: "+getClassPath());
    }
    try {
      for (int i = 0; i < loadPath.length; i++) {
        Handle resHandle = loadPath[i].dirHandle.open(fileName);
        if (resHandle!=null) {
          if (log.isDebugEnabled()) {
            log.debug("Loaded "+fileName+" (with classloader "+this+")");
          }
          return resHandle.getFile().toURL();
        }
      }
    }
    catch (IOException ex) {
      log.error(ex);
    }
    return result;
  }

  /**
   * Collects a URL for every directory containing fileName, in load order; an IOException ends the
   * search, but the URLs gathered so far are still returned.
   */
  protected Enumeration findResources(String fileName) throws IOException {
    checkValid();
    ArrayList handles = new ArrayList();
    try {
      for (int i = 0; i < loadPath.length; i++) {
        Handle resHandle = loadPath[i].dirHandle.open(fileName);
        if (resHandle!=null) {
          handles.add(resHandle.getFile().toURL());
        }
      }
    }
    catch (IOException ex) {
      log.error(ex);
    }
    return Collections.enumeration(handles);
  }
  
  // Looks up the class in the load path with the privileges of this classloader
   public Class findClass(final String name)
        throws ClassNotFoundException
    {
      checkValid();

      // The one-element array carries a ClassNotFoundException out of the anonymous
      // PrivilegedAction, whose run method cannot throw checked exceptions.
      final ClassNotFoundException ex[] = new ClassNotFoundException[1];
      
      // The directory lookup and defineClass run inside doPrivileged, so permission checks use
      // this loader's protection domain, not those of callers on the stack.
      Class result = (Class) AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            try {
              return findClass0(name);
            }
            catch (ClassNotFoundException e) {
              ex[0] = e; // store the ex
              return null;
            }
          }
        });
      if (result != null) {
        return result;
      }
      else if (ex[0]!=null) {
        throw ex[0];
      }
      throw new ClassNotFoundException (name);
    }

  /**
   * Searches the load path in order and defines the class from the first matching file; an
   * IOException while reading is logged and reported as ClassNotFoundException.
   */
  private Class findClass0(String name) throws ClassNotFoundException {

    // Anything starting with '[' is an array and cannot be loaded by name
    if (name.charAt(0)=='[') {
      // Array names such as "[Ljava.lang.String;" are resolved through Class.forName with this
      // loader, which loads the element type.
      return Class.forName(name, true, this);
    }
    
    // Canonicalize name
    String fileName = name.replace('.', File.separatorChar);

    // Add '.class' extension
    fileName = fileName+".class";

    if (log.isDebugEnabled()) {
      log.debug("findClass("+name+"), cp: "+getClassPath());
    }

    // The array of bytes each class file is buffered in
    byte[] bytes = null;
    // The file name is the class name with dots replaced by the platform separator plus ".class",
    // so a.b.C becomes a/b/C.class where the separator is '/'.
    try {

      // Read the class file
      for (int i = 0; i < loadPath.length; i++) {
          FileHandle fileHandle = null;
          try {
              // An IllegalStateException from openFile is caught, so that directory yields no file
              // and the search moves on to the next one.
              fileHandle = loadPath[i].dirHandle.openFile(fileName);
          } catch (IllegalStateException ex) {
              if (log.isDebugEnabled()) {
                  log.debug("Got exception, assuming zip file closed: "+ex);
                  removeDir(i);
              }
          }
        if (fileHandle!=null) {
          if (log.isDebugEnabled()) {
            log.debug("findClass("+name+") found at: "+loadPath[i].dirHandle.toString());
          }
          long fileLen = fileHandle.getSize();
          int bufsiz;
          // A size of -1 means unknown, so BUF_SIZE is used; otherwise one extra byte is allocated
          // so that a file of the expected size never fills the buffer. Example: a 1000-byte file
          // gets a 1001-byte buffer, off reaches 1000, the next read returns -1 and no resize
          // happens.
          if (fileLen==-1) {
            bufsiz = BUF_SIZE;
          }
          else {
            bufsiz = (int) (fileLen+1);
          }
          InputStream in = fileHandle.getInputStream();
          bytes = A.allocByteArray(bufsiz);
          try {
            int off = 0;
            int len;
            // Reads until end of stream; whenever off reaches the buffer length the data is copied
            // into an array twice as long, so off always counts the valid bytes. Example: 32768
            // bytes read into a BUF_SIZE buffer grow it to 65536.
            while ((len=in.read(bytes, off, bytes.length-off))>0) {
              off+=len;
              if (off==bytes.length) { 
                byte newBuffer[] = A.allocByteArray(2*bytes.length);
                System.arraycopy(bytes, 0, newBuffer, 0, off);
                A.release(bytes);
                bytes = newBuffer;
              }
            }
            in.close();

            // The CodeSource location is the file containing the class entry, as returned by
            // getContainingFile, with no certificates; fileMonitor, when set, gets that same file.
            File file = fileHandle.getContainingFile();
            if (fileMonitor!=null) {
              fileMonitor.watch(file);
            }

            CodeSource cs = new CodeSource(file.toURL(), new Certificate[0]);
            // The package is defined here from this entry's manifest, so its attributes are set
            // before defineClass places the class in it.
            definePackage(name, loadPath[i].manifest, cs.getLocation());
            Class result = defineClass(name, bytes, 0, off, cs);
            if (log.isDebugEnabled()) {
              log.debug("Loaded "+name+" (with classloader "+this+")");
            }
            return result;
          }
          finally {
            // Runs on both success and failure, after the class has been defined from the buffer.
            A.release(bytes);
          }
        }
      }
    }
    catch (IOException ex) {
      log.error(ex);
    }
    throw new ClassNotFoundException(name);
  }

  /**
   * Does nothing for classes in the default package or whose package this loader already knows.
   * Values come from the manifest section for the package path, e.g. "com/x/" for com.x, with
   * missing ones taken from the main attributes; with no manifest every value stays null.
   */
  private void definePackage(String name, Manifest manifest, URL url) {
    // Fix package
    int i = name.lastIndexOf('.');
    if (i != -1) {
      String packageName = name.substring(0, i);

      // Check if package already loaded.
      Package pkg = getPackage(packageName);
      if (pkg == null) {
        // If the manifest has infos about it, get it
        String packageEntryName = packageName.replace('.', '/').concat("/");

        String specTitle = null;
        String specVersion = null;
        String specVendor = null;
        String implTitle = null;
        String implVersion = null;
        String implVendor = null;
        String sealed = null;
        URL sealBase = null;
        if (manifest!=null) {
          Attributes sectionAttrs =
            manifest.getAttributes(packageEntryName);
          if (sectionAttrs != null) {
            specTitle = sectionAttrs.getValue(Attributes.Name.SPECIFICATION_TITLE);
            specVersion= sectionAttrs.getValue(Attributes.Name.SPECIFICATION_VERSION);
            specVendor = sectionAttrs.getValue(Attributes.Name.SPECIFICATION_VENDOR);
            implTitle = sectionAttrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
            implVersion = sectionAttrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            implVendor = sectionAttrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
            sealed = sectionAttrs.getValue(Attributes.Name.SEALED);
          }
          Attributes mainAttrs = manifest.getMainAttributes();
          if (mainAttrs != null) {
            if (specTitle==null)
              specTitle = mainAttrs.getValue(Attributes.Name.SPECIFICATION_TITLE);
            if (specVersion==null)
              specVersion= mainAttrs.getValue(Attributes.Name.SPECIFICATION_VERSION);
            if (specVendor==null)
              specVendor = mainAttrs.getValue(Attributes.Name.SPECIFICATION_VENDOR);
            if (implTitle==null)
              implTitle = mainAttrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
            if (implVersion==null)
              implVersion = mainAttrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            if (implVendor==null)
              implVendor = mainAttrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
            if (sealed==null)
              sealed = mainAttrs.getValue(Attributes.Name.SEALED);
          }
          // Sealing happens only for a case-insensitive "true"; the seal base is the code source
          // URL of the class that first defined the package.
          if ("true".equalsIgnoreCase(sealed)) {
            // A sealed package is sealed with respect to its code source
            sealBase = url;
          }
        }
        definePackage(packageName,
                      specTitle,
                      specVersion,
                      specVendor,
                      implTitle,
                      implVersion,
                      implVendor,
                      sealBase);
      }
    }
  }

  /** Appends each entry of a path-separated classpath to the load path.
    */
  public void appendClasspath(String classpath) {
    // Null or empty input adds nothing. Each entry of the list is opened as a volume and its root
    // appended through addDir, which also reads its manifest; an entry that fails to open is
    // logged at debug level and skipped.
    checkValid();
    if (classpath!=null && classpath.length()!=0) {
      StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
      while (st.hasMoreTokens()) {
        String path = st.nextToken();
        File dir = new File(path);

        try {
          Volume p = Volume.openVolume(dir, null);
          addDir(p.getRootDir());
        } catch (IOException ex) {
          log.debug("file "+dir+ " not found", new Throwable());
        }
      }
    }
  }
  /**
   * Set in the constructor from hashCode and prefixed with "INVALIDATED" by invalidate.
   */
  public String toString() {
    return toString;
  }
  
}

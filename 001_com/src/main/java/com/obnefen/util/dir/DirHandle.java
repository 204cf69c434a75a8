package com.obnefen.util.dir;

import com.obnefen.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Paths given to this handle's methods are relative to this directory. getVolumePath turns them
 * into volume paths.
 */
public class DirHandle extends Handle {
  private static final Category log =
    Category.getInstance(DirHandle.class.getName());
  
  DirHandle(BaseVolume volume, String path) {
    super(volume, path);
  }

  public boolean isDirectory() {
    return true;
  }
  
  public Handle open(String path) {
    return volume.open(getVolumePath(path));
  }

  public FileHandle openFile(String path) {
    if (log.isDebugEnabled()) {
      log.debug("DirHandle.openFile("+path+")");
    }
    return volume.openFile(getVolumePath(path));
  }

  /** Gets the specified DirHandle.
    */
  public DirHandle openDir(String path) {
    if (log.isDebugEnabled()) {
      log.debug("DirHandle.openDir("+path+")");
    }
    return volume.openDir(getVolumePath(path));
  }

  /** Gets the volume with the specified name relative to the current directory.
    */
  public Volume openVolume(String path, Properties params) 
    throws IOException
  {
    return volume.openVolume(getVolumePath(path), params);
  }

  public Volume openVolume(String name)
    throws IOException {
    return volume.openVolume(getVolumePath(name), null);
  }
  
  /** Creates a new file with the specified path relative to this directory. 
    */
  public FileHandle createFile(String name) throws IOException {
    return volume.createFile(getVolumePath(name));
  }

  /** Creates a new directory at the specified path relative to this directory
    * and returns a handle to it.
    */
  public DirHandle createDir(String name) throws IOException {
    return volume.createDir(getVolumePath(name));
  }

  /** Creates a new volume with the specified absolute path.
    */
  public Volume createVolume(String name, Properties params) throws IOException {
    // Unlike the other create and open methods, name is passed on unchanged. It is not resolved
    // against this directory.
    return volume.createVolume(name, params);
  }
  
  /** Get the native File object for this DirHandle.
    * @throws IOException If the DirHandle could not be materialized.  */
  public File getFile() throws IOException {
    return volume.getDir(path);
  }

  /**
   * The path to this directory in the underlying root.
   * @throws IOException If the actual path to this object could not be determined.
   */
  public File[] getCandidateFiles() throws IOException {
	return volume.getCandidateFiles(path);
  }
  
  /** Gets a listing of members names.
    */
  public String[] list() {
    return volume.list(path);
  }

  /** Gets a listing of all member names, recursively.
    */
  public String[] rlist() throws IOException {
    return volume.rlist(path);
  }
  
  /** Copies all subfiles and subdirectories of this DirHandle 
    * to the specified dir.
    */
  public void copy(Handle target) throws IOException {
    if (!target.isDirectory()) {
      throw new IOException("Cannot copy a directory onto a file ("
                              +this+" -> "+target+")");
    }
    // This assumes that any target reporting isDirectory() true is a DirHandle.
    DirHandle targetDirHandle = (DirHandle) target;
    // Entries are handled in the order rlist returns them. Directories are created in the target
    // and files are copied.
    String subfiles[] = rlist();
    for (int i = 0; i < subfiles.length; i++) {
      if (log.isDebugEnabled()) {
        log.debug("Copying "+subfiles[i]);
      }
      Handle sourceCHandle = open(subfiles[i]);
      if (sourceCHandle==null)
        throw new IOException("Could not open \""+subfiles[i]+"\"");
      if (sourceCHandle.isDirectory()) {
        targetDirHandle.createDir(subfiles[i]);
      }
      else {
        InputStream in = null;
        FileHandle targetFileHandle = null;
        OutputStream out = null;
        FileHandle sourceFileHandle = (FileHandle) sourceCHandle;
        // The source time is read before copying. It is applied only after the output stream is
        // closed, so writing and closing cannot change it afterwards.
        long lastModified = sourceFileHandle.getLastModified();
        try {
          in = sourceFileHandle.getInputStream();
          // An existing target file is overwritten through its output stream. Otherwise a new one
          // is created.
          targetFileHandle = targetDirHandle.openFile(subfiles[i]);
          if (targetFileHandle==null) {
            targetFileHandle = targetDirHandle.createFile(subfiles[i]);
          }
          out = targetFileHandle.getOutputStream();
          StreamUtil.copyStream(in, out);
        }
        finally {
          // The streams are closed even when the copy throws.
          if (in!=null) in.close();
          if (out!=null) out.close();
        }
        if (targetFileHandle!=null) {
          targetFileHandle.setLastModified(lastModified);
        }
      }
    }
  }
  
  /** Copies the named file of this DirHandle 
    * to the specified dir.
    */
  public void copy(String name, Handle target) throws IOException {
    if (!target.isDirectory()) {
      throw new IOException("Cannot copy a file onto a file ("
                              +this+" -> "+target+")");
    }
    DirHandle targetDirHandle = (DirHandle) target;
    if (log.isDebugEnabled()) {
      log.debug("Copying "+name);
    }
    // Unlike copy(c), this does not carry over the last-modified time.
    Handle sourceCHandle = open(name);
    InputStream in = null;
    FileHandle targetFileHandle = null;
    OutputStream out = null;
    FileHandle sourceFileHandle = (FileHandle) sourceCHandle;
    try {
      in = sourceFileHandle.getInputStream();
      targetFileHandle = targetDirHandle.openFile(name);
      if (targetFileHandle==null) {
        targetFileHandle = targetDirHandle.createFile(name);
      }
      out = targetFileHandle.getOutputStream();
      StreamUtil.copyStream(in, out);
    }
    finally {
      if (in!=null) in.close();
      if (out!=null) out.close();
    }
  }

  /** Deletes all files and directories below and including this DirHandle.
    */
  public void remove() throws IOException {
    volume.removeDir(path);
  }
  
  public String toString() {
    return volume.toString(path);
  }

  /**
   * Separators become '/', and one leading slash is dropped. For example, path "lib" with "\a\b"
   * on Windows gives "lib/a/b". A doubled slash is also absorbed: "//x" gives "x" at the root and
   * "lib/x" below "lib".
   */
  protected String getVolumePath(String relName) {
    // Canonicalize file separators
    if (relName!=null) {
      relName = relName.replace(File.separatorChar, '/');
    }
    // Remove a leading slash
    if (relName!=null && relName.startsWith("/")) {
      relName = relName.substring(1);
    }
    if (path.length()==0) {
      if (relName!=null && relName.startsWith("/"))
        return relName.substring(1);
      else
        return relName;
    }
    else {
      if (relName!=null && relName.startsWith("/"))
        return path+relName;
      else
        return path+'/'+relName;
    }
  }
  
}

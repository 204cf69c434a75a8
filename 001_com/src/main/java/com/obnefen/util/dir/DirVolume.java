/*
 * Implements the volume API on a plain directory of the local file system, with every
 * volume-relative path resolved against the directory held in rep. Handles are built only from
 * paths with the platform separator turned into '/', so handle paths always use forward slashes.
 * Reads and writes go straight to disk through file streams, which is why flush and close have
 * nothing to do. When this volume sits inside a parent, getContainingFile asks the parent chain
 * first and then appends its own relative path.
 */
package com.obnefen.util.dir;

import com.obnefen.util.k;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * 
 * Default volume on a local file system.
 * 
 */

class DirVolume extends BaseVolume {

	/**
	 * Logger for this class, used for debug messages about lookups and file creation.
	 */
	private static final Category log = Category.getInstance(DirVolume.class);

	/**
	 * File pointer to the physical location of this volume.
	 *  
	 */
	File rep;

	/**
	 * The path under which this volume sits in its parent is kept by the base class, while rep
	 * names the directory on disk.
	 */
	DirVolume(Properties props, File rep, BaseVolume parent, String file) {
		super(props, parent, file);
		this.rep = rep;
	}
	
	// ----------------------------------------

	public DirHandle getRootDir() {
		return new DirHandle(this, "");
	}

	/**
	 * Reports the directory name on disk rather than the last element of the parent path that the
	 * base class would use.
	 */
	public String getName() {
		return rep.getName();
	}
	
	protected Handle open(String file) {
		// The empty path means the volume root, which has no file of its own to check.
		if (file.length() == 0)
			return getRootDir(); 
		
		File f = new File(rep, file);
		if (!f.exists())
			return null;
		
		// The separator is replaced only after the File is built, so the lookup uses the path as
		// given and only the handle sees '/'.
		if (File.separatorChar != '/')
			file = file.replace(File.separatorChar, '/');
		if (f.isDirectory()) {
			return new DirHandle(this, file);
		} else {
			return new FileHandle(this, file);
		}
	}
	
	// ----------------------------------------	

	protected FileHandle openFile(String file) {
		File f = new File(rep, file);
		if (!f.exists() || f.isDirectory())
			return null;
		if (File.separatorChar != '/')
			file = file.replace(File.separatorChar, '/');
		return new FileHandle(this, file);
	}
	
	// ----------------------------------------
	
	protected DirHandle openDir(String file) {
		// Builds the path by joining strings, so openDir("") resolves to rep plus a trailing
		// separator, which is still the root directory.
		File d = new File(rep.getPath() + File.separator + file);
		if (!d.exists()) {
			log.debug("\"" + rep.getPath() + File.separator + file + "\" does not exist!");
		}
		else if (!d.isDirectory()) {
			if (log.isDebugEnabled())
				log.debug("Not a directory: " + rep.getPath() + File.separator + file);
		}
		else {
			if (File.separatorChar != '/')
				file = file.replace(File.separatorChar, '/');
			return new DirHandle(this, file);
		}
		return null;
	}
	
	// ---------------------------------------- 
	
	protected FileHandle createFile(String file) throws IOException {
		File f = new File(rep.getPath(), file);
		// Missing parent directories are created first, because createNewFile would otherwise fail
		// for a path like "a/b/c.txt" when "a/b" is absent.
		f.getParentFile().mkdirs();
		// A false result means the file already exists; it is left untouched and a handle is still
		// returned, as the base contract requires.
		if (f.createNewFile()) {
			if (log.isDebugEnabled()) log.debug("Created "+f);
		} else {
			if (log.isDebugEnabled()) log.debug("File already exists: "+f);
		}
		if (File.separatorChar != '/')
			file = file.replace(File.separatorChar, '/');
		return new FileHandle(this, file);
	}	
	
	// ----------------------------------------	
		
	protected DirHandle createDir(String file) throws IOException {
		File f = new File(rep.getPath(), file);
		// The result of mkdirs is ignored, so an existing directory yields a handle just as a new
		// one does.
		f.mkdirs();
		if (File.separatorChar != '/')
			file = file.replace(File.separatorChar, '/');
		return new DirHandle(this, file);
	}	
	
	// ----------------------------------------	

	protected String[] list(String file) {
		if (log.isDebugEnabled())
			log.debug("list("+file+")");
		File f = getFile(file);
		String[] list = f.list();
		// File.list gives null when the path is not a directory or cannot be read; an empty array
		// keeps recList and other callers from failing on files.
		if (list == null) list = new String[0];
		return list;
	}
	
	// ----------------------------------------	

	protected File getFile(String file) {
		return new File(rep, file);
	}
	
	// ----------------------------------------	

	protected File getDir(String dir) {
		return new File(rep, dir);
	}
	
	// ----------------------------------------	

	protected InputStream getInputStream(String file) throws FileNotFoundException {
		return new FileInputStream(getFile(file));
	}
	
	// ----------------------------------------	

	protected OutputStream getOutputStream(String file) throws FileNotFoundException {
		return new FileOutputStream(getFile(file));
	}
	
	protected long getLastModified(String file) {
		return getFile(file).lastModified();
	}
	
	protected void setLastModified(String file, long time) throws IOException {
		getFile(file).setLastModified(time);
	}
	
	// ----------------------------------------	

	protected long getSize(String file) {
		File f = getFile(file);
		// Directory size is left open by the base contract; here it is reported as 0.
		if (f.isDirectory()) return 0;
		return f.length();
	} 
	
	// ----------------------------------------	

	public URL getURL() {
		try {
			return rep.toURL();
		}
		catch(MalformedURLException x) {
			// A URL that cannot be formed is reported as null rather than thrown.
			return null;
		}
	}
	
	// ----------------------------------------	

	protected URL getURL(String file) {
		try {
			return getFile(file).toURL();
		}
		catch(MalformedURLException x) {
			return null;
		}
	}
	
	protected String getPath(String pathname) {
		return toString() + File.separator + pathname;	
	}
	
	protected void removeFile(String file) throws IOException {
		if (!getFile(file).delete())
			throw new IOException("Could not delete " + file);
	}
	
	protected void removeDir(String file) throws IOException {
		File dir = new File(rep, file);
		if (!k.deleteDir(dir))
			throw new IOException("Could not remove " + dir);
	}
	
	// ----------------------------------------	

	protected boolean getContainingFile(String file, StringBuffer path) throws IOException {
		
		boolean containerIsFileSystem;

		if (parent != null)
			containerIsFileSystem = parent.getContainingFile(parentPath, path);
		else {
			// Without a parent this is the outermost volume, so the canonical path of rep starts
			// the buffer; for rep "/data" and file "a/b.txt" the result is "/data/a/b.txt".
			path.append(rep.getCanonicalPath());
			containerIsFileSystem = true;
		}
		
		// If an enclosing volume is not a file system, nothing is appended and false passes back
		// down to the caller.
		if (containerIsFileSystem){
			path.append(File.separatorChar);
			path.append(file);
		}
		
		return containerIsFileSystem;
	}	
	
	public void flush() throws IOException {
		// Noop
	}
	
	public void close() throws IOException {
		// Noop
	}
			
	public void remove() throws IOException {
		if (!k.deleteDir(rep)) {
			throw new IOException("Could not remove "+rep);
		}
	}			
	
	public String toString() {
		return rep.getPath();
	}
	
	String toString(String path) {
		// The empty path maps to rep alone, so no trailing separator is added.
		if (path.length() == 0)
			return toString();
		return toString() + File.separator + path;
	}
	
}

package com.obnefen.util.dir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Shared behaviour for volumes that may be nested inside a parent volume at parentPath.
 */
public abstract class BaseVolume extends Volume {
	
	private static final Category log = Category.getInstance(f.class);
	
	/**
	 * Properties for this volume. May not be editable.
	 * 
	 */
	Properties properties;
		
	/**
	 * Points to the parent volume (if specified).
	 * 
	 */
	BaseVolume parent;

	/**
	 * Relative path to this volume in the parent volume (if specified).
	 * 
	 */
	String parentPath;
	
	/***************************************************************************
	 * Constructs a base volume from the specified arguments.
	 * 
	 * The properties must be <code>null</code> or an updateable property object.
	 * Root volumes do not have to specify their <code>parent</code>,
	 * <code>parentFile</code>.
	 * 
	 * @property properties object (may be <code>null</code>)
	 * @parent parent object (may be <code>null</code>)
	 * @parentFile the file in the parent objected that corresponds to this
	 *             object
	 */
	protected BaseVolume(Properties properties, BaseVolume parent,
			String parentFile) {

		// A null argument is replaced by an empty object so later merges and lookups never see
		// null.
		if (properties == null)
			this.properties = new Properties();
		else
			this.properties = properties;

		this.parent = parent;
		this.parentPath = parentFile;
	}

	public String getName() {
		return getName(parentPath);
	}

	public String getPath() {
		return parentPath;
	}

	/***************************************************************************
	 * Returns the last path element of the specified file, ignoring a
	 * trailing slash.
	 * 
	 * @param file
	 * @return the name of the file
	 */
	protected String getName(String file) {
		// A trailing slash is ignored: "a/b/" gives length 3, the last slash before index 3 is at
		// 1, so the result is "b".
		int length = file.endsWith("/") ? file.length() - 1 : file.length();
		return file.substring(file.lastIndexOf('/', length - 1) + 1, length);
	}

	/***************************************************************************
	 * Returns the parent file of the specified file
	 * 
	 * @param path
	 * @return the parent directory, or <code>null</code> for the root
	 */
	protected DirHandle getParent(String path) {

		// The empty path is the root, which has no parent.
		if (path.length() == 0)
			return null;

		int ix = path.lastIndexOf("/");
		// A path with no slash lies directly under the root.
		if (ix == -1) {
			return getRootDir();
		}
		return new DirHandle(this, path.substring(0, ix));
	}

	/***************************************************************************
	 * Returns a handle to the specified file name.
	 * 
	 * May return a <code>FileHandle</code> or <code>DirHandle</code>
	 * depending on whether the file is representing a file or a directory.
	 * 
	 * @return
	 */
	protected abstract Handle open(String file);

	/***************************************************************************
	 * Returns a file handle representing the specified file name. The file must
	 * exist as a file (not directory).
	 * 
	 * You may notice that the file name varies a lot between volumes if the
	 * volume is based on a virtual file system. E.g in "example/example.txt"
	 * example is not a volume root but a directory in this volume.
	 * 
	 * @param file
	 *            resource name
	 * @return handle or null if the does not exist.
	 */
	protected abstract FileHandle openFile(String file);

	/***************************************************************************
	 * Returns a directory handle representing the specified file name. The file
	 * must exist as a directory (not file).
	 * 
	 * <p>
	 * 
	 * You may notice that the file name varies a lot between volumes if the
	 * volume is based on a virtual file system. E.g in "example/example.txt"
	 * example is not a volume root but a directory in this volume.
	 * 
	 * @param file
	 *            directory name
	 * @return handle or null if the file does not exist.
	 * 
	 */
	protected abstract DirHandle openDir(String file);

	/***************************************************************************
	 * Opens the specified file of this volume as a volume of its own.
	 * <p>
	 * 
	 * If <code>file</code> is a directory, then a new
	 * <code>DirVolume</code> is opened. Otherwise a new <code>f</code>
	 * is opened. The properties of this volume are merged with the given
	 * properties.
	 * 
	 * @param file
	 *            directory or jar file in this volume
	 * @param properties
	 *            additional properties for the new volume
	 * @return a volume
	 * @exception IOException
	 *                if the file could not be found
	 */
	protected Volume openVolume(String file, Properties properties) throws IOException {
		Handle h = open(file);
		if (h == null)
			throw new IOException("Could not find " + file);
		// Directories become directory volumes and files become archive volumes, each nested in
		// this volume at the handle's path.
		if (h.isDirectory())
			return new DirVolume(mergeProperties(this.properties, properties), h
					.getFile(), this, h.getPath());
		else
			return new f(mergeProperties(this.properties, properties),
					h.getFile(), this, h.getPath(), false);
	}
	
	/***************************************************************************
	 * Mounts the specified handle at the specified mapped name. This method
	 * can be invoked only on a mapped volume.
	 * 
	 * @param handle
	 * @param mappedName
	 */
	public void mount(Handle handle, String mappedName) {
		throw new UnsupportedOperationException("Not a mapped volume");
	}

	/***************************************************************************
	 * Creates a file handle (resource). If the resource already exists then it
	 * is returned (without modification).
	 * 
	 * @return handle
	 * @exception IOException
	 * 
	 */
	protected abstract FileHandle createFile(String file) throws IOException;

	/***************************************************************************
	 * Creates a directory (volume). Will not overwrite an existing file or
	 * directory. If the directory already exists it will be returned.
	 * 
	 * @return handle
	 * @exception IOException
	 */
	protected abstract DirHandle createDir(String file) throws IOException;

	/***************************************************************************
	 * Creates the specified file in this volume and returns a new
	 * <code>f</code> volume stored in it. The properties of this volume are
	 * merged with the given properties.
	 * 
	 * @param templateFile
	 *            file in this volume to store the new volume in
	 * @param properties
	 *            additional properties for the new volume
	 * @return a new volume
	 * @exception IOException
	 */
	protected Volume createVolume(String templateFile, Properties properties)
			throws IOException {
		Handle h = createFile(templateFile);
		return new f(mergeProperties(this.properties, properties), h
				.getFile(), this, h.getPath(), true);
	}

	/***************************************************************************
	 * Merges the two properties together. The returned object may either be
	 * one of the arguments or a new <code>Properties</code> object. The
	 * order of parameter values is important since the property objects are
	 * merged from left to right.
	 * 
	 * @param p1
	 * @param p2
	 * @return merged properties object
	 */
	protected Properties mergeProperties(Properties p1, Properties p2) {
		// When one side is null the other is returned as is, not copied, so callers may share that
		// object.
		if (p1 == null)
			return p2;
		if (p2 == null)
			return p1;

		Properties merge = new Properties();
		merge.putAll(p1);
		// p2 is applied last, so its values win over p1 for the same key.
		merge.putAll(p2);

		return merge;
	}

	/***************************************************************************
	 * Lists all the files available in this directory. The file names returned
	 * are relative to the directory. <b>Even if</b>
	 * <code>listFile</code> refers to another volume.
	 * <p>
	 * A file name is returned for both directories and files.
	 * <p>
	 * If <code>listFile</code> refers to a file and not a directory an empty
	 * string array is returned.
	 * 
	 * 
	 * @param listFile
	 * @return available files (or directories)
	 */
	protected abstract String[] list(String listFile);

	/***************************************************************************
	 * Lists all the files available in this directory.
	 * 
	 * Works like <code> list()</code> except that sub directories are listed
	 * recursively.
	 * <p>
	 * Notice: an root directory is represented by the empty string.
	 * <p>
	 * The files are returned relative to the current root directory of
	 * <code>rlist</code>.
	 * 
	 * @return list of available files.
	 * @exception IOException
	 */
	protected String[] rlist(String startFile) throws IOException {
		// Paths are gathered relative to startFile; for "a" the offset is 2, which strips "a/".
		ArrayList list = new ArrayList();
		// skip the start directory and its trailing slash
		recList(startFile, (startFile.length() == 0) ? 0 : startFile.length()
				+ 1, list);
		return (String[]) list.toArray(new String[0]);
	}

	/***************************************************************************
	 * Recursively list the given directory (<code>dirFile</code>) in the
	 * <code>list</code> argument.
	 * <p>
	 * The file paths returned must be relative to the following contract
	 * <code>relative = file[endIndex..]</code>.
	 * <p>
	 * 
	 * Notice: if <code>dirFile</code> is the empty string it denotes the
	 * root directory of this file.
	 * 
	 * @param file
	 * @param endIndex
	 * 
	 * @param relative
	 */
	protected void recList(String file, int endIndex, ArrayList relative) {

		// Relative paths are produced by cutting each full path at endIndex, so endIndex must
		// match the prefix of the starting directory.
		String[] files = (String[]) null;
		String separator = null;

		if (log.isDebugEnabled())
			log.debug("recList(\"" + file + "\", " + endIndex + ")");

		// The root is listed directly because its entries need no "dir/" prefix.
		if (file.length() == 0) {
			log.debug("calling list");
			files = list("");
			separator = "";
		} else {
			DirHandle dir = openDir(file);
			// A path that is not an existing directory, such as a plain file reached by recursion,
			// ends the recursion here.
			if (dir == null)
				return;
			files = dir.list();
			separator = file + '/';
		}

		for (int i = 0; i < files.length; i++) {
			String nextFile = separator + files[i];
			log.debug("recList " + nextFile.length() + ":" + nextFile);
			// An empty combined name would only occur for an empty entry at the root, and is
			// skipped so the root does not recurse into itself.
			if (nextFile.length() != 0) {
				relative.add(nextFile.substring(endIndex));
				// Every entry is recursed into; files stop at the openDir check above.
				recList(nextFile, endIndex, relative);
			}
		}
	}

	/***************************************************************************
	 * Gives full access to the specified file by inflating the file to the
	 * local file system if necessary.
	 * 
	 * @param file
	 * @return the file
	 * @exception IOException
	 */
	protected abstract File getFile(String file) throws IOException;

	protected File[] getCandidateFiles(String name) throws IOException {
		return new File[] { getDir(name) };
	}

	/***************************************************************************
	 * Returns a <code>File</code> handle for the specified directory name.
	 * 
	 * @param dir
	 * @return File handle possibly in a temp dir
	 * @exception IOException
	 *                if the specified is not a directory
	 */
	protected abstract File getDir(String dir) throws IOException;

	/***************************************************************************
	 * Returns an input stream for reading the contents of the specified file.
	 * <p>
	 * 
	 * Notice: the input stream must be closed when read.
	 * 
	 * @param file
	 * @return new input stream for reading the content of the file
	 * @exception FileNotFoundException
	 *                if the resource was not found
	 * 
	 */
	protected abstract InputStream getInputStream(String file)
			throws IOException;

	/***************************************************************************
	 * 
	 * Returns an output stream used for writing to the specified file. Any file
	 * already existing will be overwritten.
	 * <p>
	 * 
	 * If the output stream is not closed the file (or jar volume) may become
	 * corrupted.
	 * 
	 * @param file
	 * @return outputstream to the file
	 * @exception FileNotFoundException
	 *                if a filename has the same name as an existing directory or
	 *                the file could not be overwritten.
	 * 
	 */
	protected abstract OutputStream getOutputStream(String file)
			throws IOException;

	/***************************************************************************
	 * Returns the number of milliseconds this file was last modified. <i>Need
	 * not be accurate for jar systems</i>
	 * 
	 * @param file
	 * @return number of milliseconds since January 1, 1970
	 * UTC (approx)
	 * @exception IOException
	 */
	protected abstract long getLastModified(String file) throws IOException;

	/***************************************************************************
	 * Sets the last modified time of the file in milliseconds (since January 1,
	 * 1970 (approx)) UTC.
	 * 
	 * @param file
	 * @param millis
	 * @exception IOException
	 */
	protected abstract void setLastModified(String file, long millis)
			throws IOException;

	/***************************************************************************
	 * Returns the size of the specified file. Size of a directory is undefined
	 * (implementation dependent).
	 * 
	 * @param file
	 * @return size in bytes of the file (or directory)
	 * @exception IOException
	 *                if the file does not exist
	 */
	protected abstract long getSize(String file) throws IOException;

	/***************************************************************************
	 * Return a URL for the specified file. Depending on the implementation this
	 * can be the individual file (for dir volumes) or the volume file (for jar
	 * volumes).
	 * 
	 * @param file
	 * @return the URL for the specified file
	 * @exception IOException
	 *                if the file does not exist
	 */
	protected abstract URL getURL(String file) throws IOException;

	/***************************************************************************
	 * Removes (deletes) the specified file from this volume.
	 * 
	 * Notice: this may or may not re-write the contents of the jar.
	 * <p>
	 * 
	 * If the file does not exist or could not be deleted an exception is
	 * thrown.
	 * 
	 * @param file
	 *            file to remove
	 * @exception IOException
	 *                if the file could not be removed
	 * @exception UnsupportedOperationException
	 *                if removal is not permitted
	 */
	protected abstract void removeFile(String file) throws IOException;

	/***************************************************************************
	 * Removes (deletes) the specified directory from this volume. May only be
	 * called if the volume is updatable. If the volume implementation is
	 * <b>not </b> updatable this method must throw a
	 * <code>UnsupportedOperationException</code> indication that directories
	 * cannot be removed.
	 * <p>
	 * 
	 * If the file does not exist or could not be deleted an exception is
	 * thrown.
	 * 
	 * 
	 * @param file
	 *            the directory to remove
	 * @exception IOException
	 *                if the file could not be removed
	 * @exception UnsupportedOperationException
	 *                if removal is not permitted
	 */
	protected abstract void removeDir(String file) throws IOException;

	/***************************************************************************
	 * Returns the file or directory that is ultimately storing the
	 * contents of this handle if it is a file.
	 * <p>
	 * This method will <b>not </b> return a handle to the jar file or like.
	 * 
	 * @param file
	 *            which is contained in the file system.
	 * @return parent file of the specified file
	 * @exception IOException
	 */
	protected File getContainingFile(String file) throws IOException {
		// Subclasses fill the buffer from the outermost file system down to this file.
		StringBuffer path = new StringBuffer();
		getContainingFile(file, path);
		return new File(path.toString());
	}

	/***************************************************************************
	 * Builds up a buffer in order of file system being the roots of containment
	 * hierarcy.
	 * 
	 * @param file
	 * @param path
	 * @return true if the parent is a file system
	 * @exception IOException
	 */
	protected abstract boolean getContainingFile(String file, StringBuffer path)
			throws IOException;

	String toString(String path) {
		// The "!/" form separates the volume from the entry path inside it.
		return toString() + "!/" + path;
	}
}

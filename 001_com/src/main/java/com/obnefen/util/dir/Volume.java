package com.obnefen.util.dir;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipException;

/**
 * Abstract view of a tree of files, either a local directory or an archive, that may itself live
 * inside a parent volume.
 */
public abstract class Volume {

	/**
	 * Returns a directory handle representing the
	 * root of the volume.
	 *
	 * @return a directory handle representing the
	 *         root of the volume.
	 */
	public abstract DirHandle getRootDir();

	/**
	 * Convenience method returning the name of the volume.
	 * If the volume is based on a local file system then this
	 * method will typically return <code>volume.getRootDir().getFile().getName()</code>.
	 * <p>
	 * However in general this may not be the case for other implementations
	 * (e.g. jar volumes).
	 * <p>
	 * This method will return some string that identifies the
	 * top directory of the volume.
	 *
	 * @return a string designating this volume.
	 */
	public abstract String getName();

	/**
	 * Returns the path of this volume inside its parent volume,
	 * or <code>null</code> if the volume has no parent.
	 *
	 * @return the path of this volume in its parent volume
	 */
	public abstract String getPath();

	/**
	 * Property keys read by volume implementations; each constant is the key string, not a value.
	 */
	public static final String VOLUME_READONLY = "volume.readonly";
	public static final String VOLUME_INFLATE_NAMING = "volume.jar.inflate.naming";
	public static final String VOLUME_INFLATE_DEFLATE_ON_CLOSE = "volume.jar.inflate.deflateOnClose";
	public static final String VOLUME_INFLATE_DELETE_ON_CLOSE = "volume.jar.inflate.deleteOnClose";
	public static final String VOLUME_INFLATE_STRATEGY = "volume.jar.inflate.strategy";
	public static final String VOLUME_TEMP_DIR = "volume.temp.dir";

	public static final String VOLUME_MAPPED_NAME = "volume.mappedName";

	/**
	 * Mounts the specified handle under the given name.
	 *
	 * @param file handle to mount
	 * @param name name to mount the handle under
	 */
	public abstract void mount(Handle file, String name);

	/**
	 * Returns a URL for this volume.
	 * Depending on the implementation this can be the individual string.
	 * Examples are "file:///directory/subdir" to a DirVolume
	 * or "file:///some.jar" for a jar volume.
	 *
	 * @return url for this volume.
	 */
	public abstract URL getURL() throws IOException;

	/**
	 *
	 * Forces a write (or commit) of any internal
	 * state of this volume.
	 *
	 * @throws IOException
	 */
	public abstract void flush() throws IOException;

	/**
	 *
	 * Closes and commit (write out any internal state)
	 * this volume.
	 *
	 * @throws IOException
	 */
	public abstract void close() throws IOException;

	/**
	 * Removes (deletes) this entire volume.
	 *
	 * @throws IOException
	 */
	public abstract void remove() throws IOException;

	/**
	 * Opens a volume for the purpose of reading resources. Depending
	 * on the implementation not all methods will be functional for
	 * such an volume.
	 * <p>
	 *
	 * If <code>volumeFile</code> points to a directory, then a new
	 * <code>DirVolume</code> is opened. If its name ends in ".map" it is
	 * read as a mapping file. Otherwise a new jar volume is opened.
	 * <p>
	 *
	 * Important that this method might not be able to open a valid volume
	 * if the file does not exist.
	 *
	 *
	 * @param volumeFile directory, mapping file or jar file
	 * @param properties for this volume.
	 * @return a volume
	 * @exception IOException
	 */
	public static Volume openVolume(File volumeFile, Properties properties)
			throws IOException {
		//
		// Check file pointer if it points to a directory or has a .map
		// extension
		//
		if (volumeFile.isDirectory()) {
			// A directory is opened as a root volume, so it has no parent volume and no path
			// inside one.
			Volume v = new DirVolume(
					properties, volumeFile, null /* parent */, null /*parentFile */);
			return v;
		}
		String name = volumeFile.getName();
		if (name.endsWith(".map")) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(volumeFile));
				// The mapping file's entries are resolved against a volume rooted at the directory
				// that holds the mapping file; the absolute form keeps getParentFile from
				// returning null for a bare file name.
				Volume dirVolume = new DirVolume(
						properties,
						volumeFile.getAbsoluteFile().getParentFile(),
						null, /* parent */
						null /*parentFile */);
				// The reader must stay open until mount returns, because the mapping is read from
				// it; the finally block closes it afterwards.
				return VolumeMap.mount(name, in,
						dirVolume.getRootDir());
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} else {
			try {
				// Any other file is opened as an existing archive; the last argument false means
				// it is opened rather than created.
				Volume v = new f(
					properties, volumeFile, null /* parent */, null /*parentFile */, false);
				return v;
			} catch (ZipException zx) {
				// A ZipException is rethrown as FileNotFoundException so callers see one
				// IOException subtype for an unreadable archive.
				throw new FileNotFoundException("Could not open jar archive: " +
					((volumeFile == null) ? "null" : volumeFile.getAbsolutePath()));
			}
		}
	}

	/**
	 * This method can be used to create a jar volume stored in the
	 * specified file.
	 *
	 * @param jarFile file where to stored the jar archive
	 * @param properties for this volume.
	 * @return a new jar volume
	 * @exception IOException
	 */
	public static Volume createVolume(File jarFile, Properties properties)
			throws IOException {
		// The last argument true creates a new archive in jarFile instead of opening an existing
		// one.
		f volume = new f(properties, jarFile, null/* parent */, null /*parentFile */, true);
		return volume;
	}

	public static MappedVolume createVolume(Properties properties,
			BaseVolume parent, String parentFile)
			throws IOException {
		// The new volume is stored at parentFile inside parent, so it is nested rather than a root
		// volume.
		MappedVolume volume = new MappedVolume(properties, parent, parentFile);
		return volume;
	}
}

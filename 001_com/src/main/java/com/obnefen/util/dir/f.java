package com.obnefen.util.dir;

import com.obnefen.util.StreamUtil;
import com.obnefen.util.k;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

/**
 * A volume stored in a jar (zip) archive. The archive is unpacked into a private temporary
 * directory when the volume is opened; reads and writes go to that directory, and
 * {@link #flush()} (or {@link #close()}) writes the archive again when anything was changed or
 * the volume was created.
 */
class f extends DirVolume {

	private static final Category log = Category.getInstance(f.class);

	/** The archive file. */
	File jarFile;

	/** Whether the archive must be written on the next flush. */
	boolean dirty;

	f(Properties props, File jarFile, BaseVolume parent, String parentFile, boolean create)
			throws IOException {
		super(props, k.createTempDir("vol", ".jar"), parent, parentFile);
		this.jarFile = jarFile;
		this.dirty = create;

		if (!create) {
			try {
				unpack();
			} catch (IOException ex) {
				k.deleteDir(rep);
				throw ex;
			}
		}
	}

	/** Unpacks the archive into the working directory; a missing or bad archive throws. */
	void unpack() throws IOException {
		ZipFile zip = new ZipFile(jarFile);
		try {
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File target = new File(rep, entry.getName());
				// Entries may not leave the working directory.
				if (!target.getCanonicalPath().startsWith(rep.getCanonicalPath())) {
					throw new IOException("Bad entry " + entry.getName() + " in " + jarFile);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					StreamUtil.copyStream(in, out);
				} finally {
					in.close();
					out.close();
				}
				if (entry.getTime() != -1) {
					target.setLastModified(entry.getTime());
				}
			}
		} finally {
			zip.close();
		}
	}

	/** Writes the working directory to the archive file. */
	void pack() throws IOException {
		if (jarFile.getParentFile() != null) {
			jarFile.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
		try {
			// The manifest goes first, as jar readers expect.
			File manifestDir = new File(rep, "META-INF");
			File manifest = new File(manifestDir, "MANIFEST.MF");
			if (manifest.isFile()) {
				out.putNextEntry(new ZipEntry("META-INF/"));
				out.closeEntry();
				addEntry(out, manifest, "META-INF/MANIFEST.MF");
			}
			addDir(out, rep, "");
		} finally {
			out.close();
		}
	}

	void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String name = prefix + files[i].getName();
			if (files[i].isDirectory()) {
				if (!name.equals("META-INF")) {
					ZipEntry entry = new ZipEntry(name + "/");
					entry.setTime(files[i].lastModified());
					out.putNextEntry(entry);
					out.closeEntry();
				}
				addDir(out, files[i], name + "/");
			} else if (!name.equals("META-INF/MANIFEST.MF")) {
				addEntry(out, files[i], name);
			}
		}
	}

	void addEntry(ZipOutputStream out, File file, String name) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			StreamUtil.copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	public String getName() {
		return jarFile.getName();
	}

	protected FileHandle createFile(String file) throws IOException {
		dirty = true;
		return super.createFile(file);
	}

	protected DirHandle createDir(String file) throws IOException {
		dirty = true;
		return super.createDir(file);
	}

	protected OutputStream getOutputStream(String file) throws FileNotFoundException {
		dirty = true;
		return super.getOutputStream(file);
	}

	protected void setLastModified(String file, long time) throws IOException {
		dirty = true;
		super.setLastModified(file, time);
	}

	protected void removeFile(String file) throws IOException {
		dirty = true;
		super.removeFile(file);
	}

	protected void removeDir(String file) throws IOException {
		dirty = true;
		super.removeDir(file);
	}

	public URL getURL() {
		try {
			return jarFile.toURL();
		} catch (MalformedURLException x) {
			return null;
		}
	}

	protected URL getURL(String file) {
		try {
			return new URL("jar:" + jarFile.toURL() + "!/" + file);
		} catch (MalformedURLException x) {
			return null;
		}
	}

	/**
	 * The containing file of anything in this volume is the archive itself, so the path ends
	 * there and false is returned.
	 */
	protected boolean getContainingFile(String file, StringBuffer path) throws IOException {
		if (parent != null) {
			parent.getContainingFile(parentPath, path);
		} else {
			path.append(jarFile.getCanonicalPath());
		}
		return false;
	}

	public void flush() throws IOException {
		if (dirty) {
			if (log.isDebugEnabled()) log.debug("Writing " + jarFile);
			pack();
			dirty = false;
		}
	}

	public void close() throws IOException {
		try {
			flush();
		} finally {
			k.deleteDir(rep);
		}
	}

	public void remove() throws IOException {
		k.deleteDir(rep);
		dirty = false;
		if (jarFile.exists() && !jarFile.delete()) {
			throw new IOException("Could not remove " + jarFile);
		}
	}

	public String toString() {
		return jarFile.getPath();
	}
}

/*
 * Represents one file inside a volume and sends every read, write, timestamp, size and removal
 * call to its volume, passing the handle's stored path. Copying opens an input stream on this file
 * and an output stream on the target, then closes both streams.
 */
package com.obnefen.util.dir;

import com.obnefen.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileHandle extends Handle {		
	
	/**
	 * A cached size; 0 means no value is cached, so getSize then asks the volume.
	 */
	long size;
	
	FileHandle(BaseVolume volume, String path) {
		super(volume, path);
	}		
	
	public boolean isDirectory() {
		return false;
	}
	
	public File getFile() throws IOException {
		return volume.getFile(path);
	}		
	
	public InputStream getInputStream() throws IOException {
		return volume.getInputStream(path);
	}
	
	public OutputStream getOutputStream() throws IOException {
		return volume.getOutputStream(path);
	}				
	
	/**
	 * Copies the content of this file handle to target.
	 * Will overwrite any existing file handle.
	 * 
	 * @param target
	 * @exception IOException
	 */
	public void copy(Handle target) throws IOException {
		
		InputStream in = null;
		OutputStream out = null;	
				
		try {
			in = getInputStream();
			// A file target is overwritten in place; any other target is treated as a directory,
			// and a file with this handle's name is created inside it.
			if (target instanceof FileHandle) {
				out = ((FileHandle) target).getOutputStream();
			} else {
				out = ((DirHandle) target).createFile(getName()).getOutputStream();
			}
			StreamUtil.copyStream(in, out);
		} finally {
			if (in != null) { in.close(); }
			if (out != null) { out.close(); }
		}		
	}
	
	public long getLastModified() throws IOException {
		return volume.getLastModified(path);
	}
	
	public void setLastModified(long lastModified) throws IOException {
		volume.setLastModified(path, lastModified);
	}	
	
	public URL getURL() throws IOException {
		return volume.getURL(path);
	}
	
	public long getSize() throws IOException {
		// A file whose real size is 0 matches the "not cached" value, so it is looked up in the
		// volume on each call.
		if (size != 0)
			return size;
		return volume.getSize(path);
	}	
	
	public void remove() throws IOException {
		volume.removeFile(path);
	}
					
	public String toString() {
		return path;
	}	


}

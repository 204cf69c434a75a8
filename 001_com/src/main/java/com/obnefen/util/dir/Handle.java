package com.obnefen.util.dir;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * A path within one volume; the path uses '/' as separator and the empty string is the volume
 * root.
 */
public abstract class Handle {
	
	protected BaseVolume volume;
	protected String path;
	protected String name;		
	
	Handle(BaseVolume volume, String path) {
		this.volume = volume;		
		this.path = path;		
	}
	
	/**
	 * Returns the volume that this handle is based on.
	 * 
	 * @return the volume 
	 */
	public Volume getVolume() {
		return volume;
	}
		
	public String getName() {
		// The name is computed once from the path and cached.
		if (name == null)
			name = volume.getName(path);
		return name;
	}
	
	/**
	 * Returns the parent of the file being represented by
	 * this handle or <code>null</code> if this handle
	 * is the root handle (same as volumes root directory handle).
	 * 
	 * @return the parent directory handle.
	 */
	public DirHandle getParent() {
		return volume.getParent(path);
	}				
	
	public String getPath() {
		return path;
	}
	
	public abstract File getFile() throws IOException;
	
	public abstract boolean isDirectory();
		
	public abstract void copy(Handle target) throws IOException;
		
	public abstract void remove() throws IOException;
	
    public boolean equals(Object obj) {
    	if (obj instanceof Handle) {
    		Handle other = (Handle) obj;
    		// Two handles are equal only when both the volume and the path match.
    		if (volume.equals(other.volume) 
    				&& path.equals(other.path))
    			return true;
    	} 
    	return false;
    }
        
    /**
     * Returns the file or directory that is ultimately storing the contents
     * of this handle if it is a file.
     * <p>
     * This method will <b>not</b> return a handle to the jar file or like.
     * 
     * @return the containing file
     * @exception IOException
     */
    public File getContainingFile() throws IOException {
    	return volume.getContainingFile(path);
    }
    
    public URL getURL() throws IOException {
    	return volume.getURL(path);
    }	

}

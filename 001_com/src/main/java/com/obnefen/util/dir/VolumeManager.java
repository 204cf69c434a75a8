package com.obnefen.util.dir;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** 
 * Used for finding and resolving volumes. 
 * This class is not thread safe.
 */
public class VolumeManager {
	Volume rootVolume;
	HashMap uri2Volume = new HashMap();
	
	public VolumeManager(Volume rootVolume) {
		this.rootVolume = rootVolume;
	}
	
	public Volume openVolume(String uri, Properties props) throws IOException { 
		return openOrCreateVolume(uri, false, props);
	}	

	public Volume createVolume(String uri) throws IOException { 
		return openOrCreateVolume(uri, true, null);
	}	

	protected Volume openOrCreateVolume(String uri, boolean create, Properties props) throws IOException {
		Volume volume = getVolume(uri);
		if (volume != null)
			return volume;
		
		// walk the '!'-separated path, opening each nested volume in turn
		int pos, start = 0;
		DirHandle rootDir = rootVolume.getRootDir();
		while (start < uri.length() && rootDir != null) {
			pos = uri.indexOf('!', start);
			if (pos == -1) pos = uri.length();
			
			String name = uri.substring(start, pos);
			if (name.length() > 0) {
				
				String volumeURI = uri.substring(0, pos); 
				// Only the final segment is created when create is set; the earlier segments must
				// already exist and are opened.
				if (create && pos == uri.length())
					volume = rootDir.createVolume(name, props);
				else {
					volume = getVolume(volumeURI);  
					if (volume == null)
						volume = rootDir.openVolume(name);
				}
				
				// Every prefix URI is registered, so for "a!b" both "a" and "a!b" map to volumes
				// and later lookups reuse them.
				registerVolume(volumeURI, volume);
				rootDir = volume.getRootDir();
			}
			
			start = pos+1;
		}
		
		// Returns null for an empty URI or one made only of '!'. If a root dir is null, the walk
		// stops and returns the last volume reached.
		return volume;
		
	}
	
	/** Returns the volume corresponding to the given uri or null if it is
	 * not in the context. */
	public Volume getVolume(String uri) {
		return (Volume) uri2Volume.get(uri);
	}

	/** Binds a volume to an uri. */
	public void registerVolume(String uri, Volume volume) {
		uri2Volume.put(uri, volume);
	}
	
	/** Binds a couple of volumes to their uris. */ 
	public void registerVolumes(Map uri2Volume) {
		this.uri2Volume.putAll(uri2Volume);
	}
	
	public void removeVolume(Volume volume) throws IOException {
	
		Map.Entry[] entries = null;
		// Keys are copied to an array first, because removeVolume(String) changes the map while
		// looping.
		entries = new Map.Entry[uri2Volume.size()];
		uri2Volume.entrySet().toArray(entries);
		
		for (int i = 0; i < entries.length; i++) {
			if (volume.equals(entries[i].getValue()))
				removeVolume((String)entries[i].getKey());
		}
	}
	
	public void removeVolume(String volumeURI) throws IOException {
		// Opening first registers the volume if it is not yet known, so remove() always has an
		// instance.
		Volume volume = openVolume(volumeURI, null);

		// find all uri's that start with the volume's uri.
		String[] uris = null;
		uris = new String[uri2Volume.size()];
		uri2Volume.keySet().toArray(uris);
		
		// Prefix matching also drops the nested volumes registered under this URI.
		for (int i = 0; i < uris.length; i++)
			if (uris[i].startsWith(volumeURI))
				uri2Volume.remove(uris[i]);

		volume.remove();
	}
}

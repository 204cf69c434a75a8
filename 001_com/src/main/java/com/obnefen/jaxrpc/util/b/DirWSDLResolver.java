/*
 * Resolves a base WSDL file and its imports to SAX InputSources read from files under a root
 * directory handle. Each import is resolved against the directory part of the importing document's
 * path. The combined path is stored in latestImportURI and refused if its ".." segments climb
 * above the root. Both exists-checks call the matching getter, so each check opens a stream.
 */
package com.obnefen.jaxrpc.util.b;

import com.obnefen.util.dir.DirHandle;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;

public class DirWSDLResolver implements b
{

	protected DirHandle rootDirHandle;
	protected String baseWSDLFile;
	protected String latestImportURI;

	public DirWSDLResolver(DirHandle dirhandle, String base)
	{
		rootDirHandle = dirhandle;
		baseWSDLFile = base;
	}
	
	/**
	 * Returns null if opening throws IOException, if the entry is not a FileHandle, or if it has
	 * no stream.
	 */
	protected InputSource getInputSource(DirHandle rootHandle, String file)
	{
		try
		{
			com.obnefen.util.dir.Handle entry = rootHandle.open(file);
			
			if (entry instanceof com.obnefen.util.dir.FileHandle)
			{
				InputStream in = ((com.obnefen.util.dir.FileHandle)entry).getInputStream();
				if (in != null)
				{
					return new InputSource(in);
				}
				else
				{
					return null;
				}
			}
		}
		catch(IOException ioexc)
		{
		}
		
		return null;
	}
	
	public boolean baseInputSourceExists()
	{
		if (getBaseInputSource() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public InputSource getBaseInputSource()
	{
		return getInputSource(rootDirHandle, baseWSDLFile);
	}
	
	public String getBaseURI()
	{
		return baseWSDLFile;
	}
	
	public boolean inportInputSourceExists(String base, String impuri)
	{
		if (getImportInputSource(base, impuri) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public InputSource getImportInputSource(String base, String impuri)
	{
		// For example, base "wsdl/a.wsdl" with impuri "types.xsd" gives "wsdl/types.xsd"; a base
		// with no slash leaves impuri unchanged.
		int index = base.lastIndexOf("/");
		if (index == -1)
		{
			latestImportURI = impuri;
		}
		else
		{
			String baseDirectory = base.substring(0, index);
			
			latestImportURI = baseDirectory + "/" + impuri;
		}
		
		// latestImportURI already holds the rejected path when null is returned.
		if (!staysInsideRoot(latestImportURI))
		{
			return null;
		}
		return getInputSource(rootDirHandle, latestImportURI);		
	}
	
	/**
	 * Tracks directory depth per segment, treating backslashes as separators and skipping empty
	 * and "." segments; "a/../../b" goes 1, 0, -1 and fails.
	 */
	private static boolean staysInsideRoot(String path)
	{
		int depth = 0;
		String[] segments = path.replace('\\', '/').split("/");
		for (int i = 0; i < segments.length; i++)
		{
			String segment = segments[i];
			if (segment.equals(".."))
			{
				depth--;
				if (depth < 0)
				{
					return false;
				}
			}
			else if (segment.length() > 0 && !segment.equals("."))
			{
				depth++;
			}
		}
		return true;
	}
	
	public String getLatestImportURI()
	{
		return latestImportURI;
	}

}

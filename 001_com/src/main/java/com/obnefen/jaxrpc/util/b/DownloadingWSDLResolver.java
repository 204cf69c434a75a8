/*
 * Resolves a base WSDL URL and its imports to InputSources, looking up each URL in a "files.map"
 * properties table of local file names and fetching over HTTP GET when no entry exists. When
 * downloading is on, a fetched document is copied to a numbered file in downloadedWSDLDir. The map
 * is then updated and saved, and the document is re-read from that file; otherwise the HTTP stream
 * itself is returned. latestImportURI records the last URL looked up.
 */
package com.obnefen.jaxrpc.util.b;

import com.obnefen.util.dir.DirHandle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.xml.sax.InputSource;

public class DownloadingWSDLResolver implements b
{
	
	protected DirHandle downloadedWSDLDirHandle;
	protected File downloadedWSDLDir;
	protected String baseURL;
	protected Properties props;
	protected String latestImportURI;
	protected boolean downloadFiles = false;
	
	/**
	 * Cache reads go through the "downloadedwsdl" subdirectory handle; downloadFiles stays false,
	 * so nothing is written.
	 */
	public DownloadingWSDLResolver(DirHandle dir_handle, String base_url)
	{
		downloadedWSDLDirHandle = dir_handle.openDir("downloadedwsdl");
		baseURL = base_url;
		
		readProps();
	}
	
	/**
	 * Cache files are read directly from base_dir, which is also where downloads are written when
	 * downloadfiles is true.
	 */
	public DownloadingWSDLResolver(File base_dir, String base_url, boolean downloadfiles)
	{
		downloadedWSDLDir = base_dir;
		baseURL = base_url;
		downloadFiles = downloadfiles; 
		
		readProps();
	}
	
	public InputSource getBaseInputSource()
	{
		// Set before the lookup, so it holds the URL even when resolution fails.
		latestImportURI = baseURL;
		return getInputSource(baseURL);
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
	
	public String getBaseURI()
	{
		return baseURL;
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
		// An absolute http or https import is used as given, whatever the base is.
		if (impuri.startsWith("http:") || impuri.startsWith("https:"))
		{
			latestImportURI = impuri;
			return getInputSource(impuri);
		}
		else if (base.startsWith("http:") || base.startsWith("https:"))
		{
			// Relative!
			
			int index = base.lastIndexOf("/");
			if (index != -1)
			{
				String baseDirectory = base.substring(0, index + 1);
				
				latestImportURI = baseDirectory + impuri;
				return getInputSource(latestImportURI);
			}
			else
			{
				return null;
			}
		}
		else
		{
			// A relative import under a non-HTTP base yields null and leaves latestImportURI
			// unchanged.
			return null;
		}
	}
	
	public String getLatestImportURI()
	{
		return latestImportURI;
	}
	
	protected InputSource getInputSource(String lookup)
	{
		// First, check if it is already there!
		String fileName = props.getProperty(lookup);
		// A mapped URL is served only from the cache; if that file cannot be opened the result is
		// null, with no HTTP retry.
		if (fileName != null)
		{
			return getInputSourceFromCache(fileName);
		}
		else
		{
			return getInputSourceFromHTTP(lookup);
		}
	}
	
	/**
	 * The directory handle takes precedence when set; any failure to open yields null.
	 */
	protected InputSource getInputSourceFromCache(String fileName)
	{
		// Check if it is in the cache
		if (downloadedWSDLDirHandle != null)
		{
			com.obnefen.util.dir.FileHandle file = downloadedWSDLDirHandle.openFile(fileName);
			if (file != null)
			{
				try
				{
					return new InputSource(file.getInputStream());
				}
				catch(IOException e)
				{
				}
			}
		}
		else
		{
			// Find the file 
			try
			{
				File file = new File(downloadedWSDLDir, fileName);
				FileInputStream fis = new FileInputStream(file);
				return new InputSource(fis);
			}
			catch(Exception e)
			{
			}
		}
		
		return null;
	}
	
	protected InputSource getInputSourceFromHTTP(String lookup)
	{
		WSDLResource resource = new WSDLResource();
		resource.setURL(lookup);
		
		// Get it and make it available if true
		makeHTTPRequest(resource);
		
		// Now we have the resource
		if (resource.isAvailable())
		{
			// Without downloading, the caller reads the buffered response stream set by
			// makeHTTPRequest.
			if (downloadFiles == false)
			{
				return new InputSource(resource.getInputStream());
			}
			else
			{
				// Get next filename
				String filename = getNextWSDLName();
				
				resource.setDownloadFileName(filename);
				if (downloadFile(resource))
				{
					// Reopens the just-written file by name, so the result comes from disk rather
					// than the consumed HTTP stream.
					return getInputSourceFromCache(filename);
				}
				// Could not download
				else
				{
					return null;
				}
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Rewrites the whole map to files.map in downloadedWSDLDir; write errors are ignored.
	 */
	protected void storeProps()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(new File(downloadedWSDLDir, "files.map"));
			props.store(fos, "");
		}
		catch(Exception e)
		{
		}	
	}
	
	/**
	 * Starts from an empty map, so a missing or unreadable files.map sends every lookup to HTTP.
	 */
	protected void readProps()
	{
		props = new Properties();
		
		if (downloadedWSDLDirHandle != null)
		{
			com.obnefen.util.dir.FileHandle file = downloadedWSDLDirHandle.openFile("files.map");
			
			if (file != null)
			{
				try
				{
					props.load(file.getInputStream());
				}
				catch(IOException e)
				{
				}
			}
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(new File(downloadedWSDLDir, "files.map"));
				props.load(fis);
			}
			catch(Exception e)
			{
			}
		}
	}
		
	/**
	 * Only status 200 marks the resource available; any exception leaves isAvailable at its
	 * default false.
	 */
	protected void makeHTTPRequest(WSDLResource resource)
	{
		try
		{
			URL url = new URL(resource.getURL());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");

			conn.connect();

			// Status code?
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				resource.setAvailable(true);
				
				InputStream in = conn.getInputStream();
				resource.setInputStream(new BufferedInputStream(in));
			}
			else
			{
				resource.setAvailable(false);
			}
		}
		catch(Exception e)
		{
			// Resource could not be fetched
		}
	}
	
	/**
	 * The mapping is added and saved only after the byte-by-byte copy finishes; on an exception,
	 * false is returned and the map is unchanged.
	 */
	protected boolean downloadFile(WSDLResource resource)
	{
		try
		{
			InputStream in = resource.getInputStream();

			File outputFile = new File(downloadedWSDLDir, resource.getDownloadFileName());
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
			
			int bt = in.read();
			while (bt != -1)
			{
				out.write(bt);
				bt = in.read();
			}
			
			out.close();
			in.close();
		}
		catch(Exception e)
		{
			return false;
		}
		
		props.setProperty(resource.getURL(), resource.getDownloadFileName());
		storeProps();
		
		return true;
	}
	
	protected String getNextWSDLName()
	{
		String[] files = downloadedWSDLDir.list();
		// Numbers by the directory's entry count plus one, so three entries, files.map included,
		// give "downloadedwsdl4.wsdl".
		return "downloadedwsdl" + (files.length + 1) + ".wsdl";
	}

	protected String getNextXSDName()
	{
		String[] files = downloadedWSDLDir.list();
		return "downloadedwsdl" + (files.length + 1) + ".xsd";
	}

	/**
	 * Carries one fetch from makeHTTPRequest to the caller: the URL, the availability flag, the
	 * response stream and the chosen download file name.
	 */
	private class WSDLResource
	{
		protected String url;
		protected String downloadFileName;
		
		public String getDownloadFileName()
		{
			return downloadFileName;
		}

		public void setDownloadFileName(String fileName)
		{
			this.downloadFileName = fileName;
		}

		protected InputStream inputStream;
		
		public InputStream getInputStream()
		{
			return inputStream;
		}

		public void setInputStream(InputStream inputstream)
		{
			this.inputStream = inputstream;
		}

		protected boolean isAvailable = false;
	
		public boolean isAvailable()
		{
			return isAvailable;
		}

		public void setAvailable(boolean isavailable)
		{
			this.isAvailable = isavailable;
		}

		public String getURL()
		{
			return url;
		}

		public void setURL(String url)
		{
			this.url = url;
		}
	}
	
}

package com.obnefen.jaxrpc.util.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * Finds a WSDL document in a local file and its imports relative to the file's directory.
 */
public class d implements b
{
	protected File baseFile;
	protected String latestImportURI;

	public d(File wsdlFile)
	{
		this.baseFile = wsdlFile;
	}

	protected InputSource getInputSource(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		try
		{
			InputSource source = new InputSource(new FileInputStream(file));
			source.setSystemId(file.toURI().toString());
			return source;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public boolean baseInputSourceExists()
	{
		return baseFile.isFile();
	}

	public InputSource getBaseInputSource()
	{
		return getInputSource(baseFile);
	}

	public String getBaseURI()
	{
		return baseFile.getPath();
	}

	public boolean inportInputSourceExists(String base, String impuri)
	{
		return resolve(base, impuri).isFile();
	}

	/**
	 * A relative location is taken relative to the directory of base; an absolute one as it is.
	 */
	public InputSource getImportInputSource(String base, String impuri)
	{
		File file = resolve(base, impuri);
		latestImportURI = file.getPath();
		return getInputSource(file);
	}

	public String getLatestImportURI()
	{
		return latestImportURI;
	}

	private File resolve(String base, String impuri)
	{
		File imported = new File(impuri);
		if (imported.isAbsolute())
		{
			return imported;
		}
		File baseDir = new File(base == null ? baseFile.getPath() : base).getParentFile();
		return new File(baseDir, impuri);
	}
}

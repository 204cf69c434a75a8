package com.obnefen.eas.toolcommands.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs of the Sun reference implementation's descriptors from a local directory
 * (or its "dtds" folder), by the file name of the system id. A DTD not found there resolves to
 * an empty document, so that parsing never goes to the network.
 */
public class SunRIResolver implements EntityResolver
{
	private static final Category log = Category.getInstance(SunRIResolver.class);

	protected File dtdDir;

	public SunRIResolver(String dtdDir)
	{
		this.dtdDir = new File(dtdDir);
	}

	public InputSource resolveEntity(String publicId, String systemId) throws IOException
	{
		if (systemId != null)
		{
			String name = systemId.substring(systemId.lastIndexOf('/') + 1);
			File[] candidates = { new File(dtdDir, name), new File(new File(dtdDir, "dtds"), name) };
			for (int i = 0; i < candidates.length; i++)
			{
				if (candidates[i].isFile())
				{
					InputSource source = new InputSource(new FileInputStream(candidates[i]));
					source.setSystemId(candidates[i].toURI().toString());
					return source;
				}
			}
		}
		if (log.isDebugEnabled()) log.debug("No local DTD for " + publicId + " " + systemId);
		return new InputSource(new StringReader(""));
	}
}

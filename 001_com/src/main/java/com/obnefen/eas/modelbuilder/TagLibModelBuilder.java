package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.modelbuilder.b.i;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

import org.apache.log4j.Category;

/**
 * Constructs the object model from a tag library descriptor. This class is
 * instantiated as a temporary object that transforms the descriptor into the
 * object model.
 */
public class TagLibModelBuilder extends ModelBuilder
{
	private static final Category log = Category
			.getInstance(TagLibModelBuilder.class);

	protected i tagLibVisitMethods;
	protected String descriptorPath;

	/**
	 * A null uri makes topDir the rootDir itself; otherwise uri is opened as a volume below it.
	 */
	public TagLibModelBuilder(DirHandle rootDir, // rootDir is used if uri is null; parent directory otherwise
	        String uri, MetaModelFactory factory,
			String descriptorPath, boolean validating)
	{
		super(rootDir, uri, factory, validating, null);
		tagLibVisitMethods = new i(factory, this);
		addVisitMethodObject(tagLibVisitMethods);
		this.descriptorPath = descriptorPath;
	}

	/**
	 * A given descriptorPath takes precedence; META-INF/taglib.tld is the fallback only when none
	 * was passed.
	 */
	protected String getDescriptorPath()
	{
		if (descriptorPath != null)
		{
			return descriptorPath;
		} else
		{
			return "META-INF" + File.separator + "taglib.tld";
		}
	}
}

/*
 * Emits a statement that prints a bean property, using beanIntrospector on the page context
 * attribute named by the name attribute. generate first copies the name and property entries out
 * of the attribute map, logging any other key as invalid. Both values are placed between quotes as
 * given. A missing key leaves null, which is concatenated as the text null. The map passed in must
 * be a HashMap, because the constructor casts it.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class PropertyGenerator extends AbstractGenerator
{
	static Category log;
	HashMap attributes;
	String name = null;
	String property = null;

	public PropertyGenerator(IndentingPrintWriter pOut, Map pAttributes)
	{
		super(pOut);
		attributes = (HashMap) pAttributes;
	}

	public void generate(boolean pHttpResponseBuffering)
	{
                getAttributes();
                println("out.print(beanIntrospector.handleGetProperty(pageContext.findAttribute(\"" + name + "\"), \"" + property + "\"));");
	}

	private void getAttributes()
	{
		Set keyset = attributes.keySet();
		String keynames[] = new String[keyset.size()];
		keyset.toArray(keynames);
		for(int i = 0; i < keynames.length; i++)
		{
			String val = (String)attributes.get(keynames[i]);
			if(keynames[i].equals("name"))
				name = val;
			else
			if(keynames[i].equals("property"))
				property = val;
			else
				log.error("Key: " + keynames[i] + " is invalid");
		}
	}

	static 
	{
		log = Category.getInstance(PropertyGenerator.class
				.getName());
	}
}

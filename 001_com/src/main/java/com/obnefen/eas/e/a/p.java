package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Generates code for a setProperty action through beanIntrospector. The bean is looked up by
 * name with findAttribute. Property "*" sets every property named by a request parameter; without
 * value or param the request parameter of the property's own name is used.
 */
public class p extends AbstractGenerator
{
	static Category log;
	HashMap attributes;
	Map taglibs;
	String name = null;
	String property = null;
	String value = null;
	String param = null;

	public p(IndentingPrintWriter pOut, Map pAttributes, Map pTaglibs)
	{
		super(pOut);
		attributes = (HashMap) pAttributes;
		taglibs = pTaglibs;
	}

	public void generate(boolean pHttpResponseBuffering)
	{
		getAttributes();
		String bean = "pageContext.findAttribute(\"" + name + "\")";
		if(value != null && param != null)
			log.error("Cannot specify both value and param in setProperty action");
		if("*".equals(property))
		{
			println("beanIntrospector.handleSetProperties(" + bean + ", request);");
		}
		else
		if(value != null)
		{
			// The value may be a scriptlet or EL; the introspector converts it to the property type.
			String valueExpr = parseAttributeValue(value, pHttpResponseBuffering, true, true, null, taglibs, null);
			println("beanIntrospector.handleSetProperty(" + bean + ", \"" + property + "\", " + valueExpr + ");");
		}
		else
		{
			// A missing or empty request parameter leaves the property unchanged.
			String paramName = param != null ? param : property;
			println("{");
			incr();
			println("String _jspParam = request.getParameter(\"" + paramName + "\");");
			println("if (_jspParam != null && _jspParam.length() > 0)");
			incr();
			println("beanIntrospector.handleSetProperty(" + bean + ", \"" + property + "\", _jspParam);");
			decr();
			decr();
			println("}");
		}
	}

	/**
	 * Accepts name, property, value and param, and logs any other key.
	 */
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
			if(keynames[i].equals("value"))
				value = val;
			else
			if(keynames[i].equals("param"))
				param = val;
			else
				log.error("Key: " + keynames[i] + " is invalid");
		}
	}

	static 
	{
		log = Category.getInstance(p.class.getName());
	}
}

/*
 * Generates the code for a bean lookup-or-create action from an attribute map of id, scope, class,
 * beanName and type. generate first reads those attributes, then emits a declaration of the
 * variable and of a flag named eas_ plus the id. Next comes a block synchronized on the scope
 * object that fetches the attribute and, if it is absent, creates and stores the bean or throws.
 * Child generators added through addContent are emitted last, inside an if that runs only when
 * this request created the bean.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class UseBeanGenerator extends AbstractGenerator
{
	static final Category log;
	/**
	 * Child generators, emitted in insertion order inside the created-this-time block.
	 */
	ArrayList content;
	HashMap attributes;
	String id;
	String scope;
	String className;
	String type;
	String beanName;
	Map taglibs;

	public UseBeanGenerator(IndentingPrintWriter pOut, Map pAttributes, Map pTaglibs)
	{
		super(pOut);
		content = new ArrayList();
		id = null;
		// Defaults to page when no scope attribute is given; scope names are compared ignoring
		// case.
		scope = "page";
		className = null;
		type = null;
		beanName = null;
		// The cast requires callers to pass a HashMap.
		attributes = (HashMap) pAttributes;
		taglibs = pTaglibs;
	}

	public void generate(boolean pHttpResponseBuffering)
	{
		getBeanAttributes(pHttpResponseBuffering);
		java.lang.String beanFilledOnce = "eas_" + id;
		java.lang.String beanType = "";
		// Empty class and type strings are turned into null so they count as absent in the checks
		// that follow.
		if(className != null)
		{
			if(className.length() == 0)
				className = null;
		}
		if(type != null)
			if(type.length() == 0)
				type = null;
		if(beanName != null && className != null)
			log.error("Cannot specify both beanName and class");
		// The declared and cast type prefers type over class; with neither, the error is logged
		// and the type text stays empty.
		if(type != null)
			beanType = type;
		else
		if(className != null)
			beanType = className;
		else
			log.error("A type or a class must be defined in useBean action");
		//declare the id
		println   (beanType + " " + id + "=null;");
		println   ("boolean " + beanFilledOnce + " = false;");
		//find out if it already exists:
		if (scope.equalsIgnoreCase("page")) {
    			println("synchronized(pageContext) {");
			incr();
			println(id + " = (" + beanType + ")pageContext.getAttribute(\"" + id + "\",pageContext.PAGE_SCOPE);");
		} else if (scope.equalsIgnoreCase("request")) {
  			println("synchronized(request) {");
			incr();
			println(id + " = (" + beanType + ")pageContext.getAttribute(\"" + id + "\",pageContext.REQUEST_SCOPE);");
		} else if (scope.equalsIgnoreCase("session")) {
     			println("synchronized(session) {");
			incr();
			println(id + " = (" + beanType + ")pageContext.getAttribute(\"" + id + "\",pageContext.SESSION_SCOPE);");
		} else if (scope.equalsIgnoreCase("application")) {
     			println("synchronized(application) {");
			incr();
			println(id + " = (" + beanType + ")pageContext.getAttribute(\"" + id + "\",pageContext.APPLICATION_SCOPE);");
		} else {
			log.error("Scope:" + scope + " is invalid");
		}//if

		println("if(" + id + " == null) {");
		incr();
		//if class or beanName was given - create a new one in the scope - else just throw an exception
		if(className != null || beanName != null)
		{
			// The flag is set only on this creation path, so the children guarded by it run just
			// once per bean rather than on every request that finds it.
			println( beanFilledOnce + " = true;");
			println( "try {");
			incr();
			//create the bean - we are either using class or beanName here
			if( beanName != null )
			{
				//instantiate
				println(id + " = (" + beanType + ")Beans.instantiate(");
				incr();
				println("(java.lang.ClassLoader)java.security.AccessController.doPrivileged(");
				incr();
				println("new java.security.PrivilegedAction() {");
				incr();
				println("public Object run() {");
				incr();
				println("return this.getClass().getClassLoader();");
				decr();
				println("}");
				decr();
				println("}");
				decr();
				println("), " + beanName + ");");
				decr();
			}
			else
			if( className != null)
			{
				//new
				println   (id + " = new " + className + "();");
			}
			else
				log.error("cannot happen.");
			decr();
			// Any creation failure is rethrown in the generated code as an InstantiationException
			// naming the type.
			println( "} catch (Exception ex) {");
			incr();
			println("throw new java.lang.InstantiationException(\"Error instantiating class " + beanType + ":\" + ex);");
			decr();
			println("}");
			// The new bean is stored back under its id in the same scope it was looked up in.
			if (scope.equalsIgnoreCase("page"))
				println("pageContext.setAttribute(\"" + id + "\", " + id + ", pageContext.PAGE_SCOPE);");
			else
			if (scope.equalsIgnoreCase("request"))
				println("pageContext.setAttribute(\"" + id + "\", " + id + ", pageContext.REQUEST_SCOPE);");
			else
			if (scope.equalsIgnoreCase("session"))
				println("pageContext.setAttribute(\"" + id + "\", " + id + ", pageContext.SESSION_SCOPE);");
			else
			if (scope.equalsIgnoreCase("application"))
				println("pageContext.setAttribute(\"" + id + "\", " + id + ", pageContext.APPLICATION_SCOPE);");
			else
				log.error("Scope: " + scope + " is invalid");
		}
		else
			println("throw new java.lang.InstantiationException (\"" + id + " not found within scope \");");
		// The first brace closes the null check and the second closes the synchronized block.
		decr();
		println("}");
		decr();
		println("}");

		// Children are generated one indentation level inside this if.
		println("if(" + beanFilledOnce + " == true) {");

		incr();
		for( Iterator itr = content.iterator(); itr.hasNext(); )
		{
			Generator child = (Generator) itr.next();
			child.generate(pHttpResponseBuffering);
		}
		decr();
		println("}");
	}

	/**
	 * Attribute keys are matched case-sensitively, each handled on its own, so map iteration order
	 * does not matter. id, scope and class are taken raw. beanName is parsed with EL and
	 * scriptlets allowed into a String expression. type is parsed with both disallowed, so
	 * java.util.Date first becomes the quoted "java.util.Date" and then has its quotes stripped
	 * back to a bare type name.
	 */
	private void getBeanAttributes(boolean pHttpResponseBuffering)
	{
		Set keyset = attributes.keySet();
		String keynames[] = new String[keyset.size()];
		keyset.toArray(keynames);
		for(int i = 0; i < keynames.length; i++)
		{
			String val = (String)attributes.get(keynames[i]);
			if(keynames[i].equals("id"))
				id = val;
			else
			if(keynames[i].equals("scope"))
				scope = val;
			else
			if(keynames[i].equals("class"))
				className = val;
			else
			if(keynames[i].equals("beanName"))
				beanName = parseAttributeValue(val, pHttpResponseBuffering, true, true, String.class, taglibs, null);
			else
			if(keynames[i].equals("type"))
			{
				type = parseAttributeValue( val, pHttpResponseBuffering, false, false, String.class);
				if(type.startsWith("\"") && type.endsWith("\""))
					type = type.substring(1, type.length()-1);
			}
			else
				log.error("Key: " + keynames[i] + " is invalid");
		}
	}

	/**
	 * Collects children for generate; unlike the base class, this generator accepts nested
	 * content.
	 */
	public void addContent(Generator child)
	{
		content.add(child);
	}

	static 
	{
		log = Category.getInstance(UseBeanGenerator.class);
	}
}

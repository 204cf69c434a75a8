/*
 * Reads META-INF/obnefen-web.xml and writes its settings into a WebApplication model that the
 * caller passes in, so it only fills in values and creates no new model elements. The
 * resource-reference and both EJB-reference visit methods look up an existing element of the model
 * by its reference name and metamodel type, then copy the jndi-name child text onto it.
 * visitContextRoot sets the context root from the element's trimmed text. The metamodel Class
 * objects used in these lookups are loaded on first use and kept in static fields.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Applies the JNDI names and context root from META-INF/obnefen-web.xml onto a web application
 * model that already exists, instead of building a new one.
 */
public class ObnefenWARModelBuilder extends ModelBuilder
{	

	/**
	 * The caller's model; every visit method changes it in place.
	 */
	protected WebApplication webApp;
	
	public ObnefenWARModelBuilder(DirHandle topDir, WebApplication webApp, MetaModelFactory factory, boolean validating)
	{
		super(topDir, null, factory, validating, null);
		this.webApp = webApp;
	}

	/**
	 * Relative to the top directory and built with the platform separator, e.g.
	 * META-INF/obnefen-web.xml on Unix.
	 */
	protected String getDescriptorPath() 
	{
		return new StringBuffer("META-INF").append(File.separator).append("obnefen-web.xml").toString();
	}
	
	public void visitResourceRef(Element resourceRef) 
	{
		// The predicate matches both the res-ref-name text and the ResourceReference type, so a
		// same-named element of another type is not picked.
		ResourceReference resRef = (ResourceReference)webApp.selectModelElement(new NameTypePredicate(getTextChild(resourceRef, "res-ref-name"), 
																									  resourceReferenceClass == null ? 
																										  (resourceReferenceClass = getClass("com.obnefen.eas.api.metamodel.ResourceReference")) : 
																										  resourceReferenceClass));
		resRef.setJndiName(getTextChild(resourceRef, "jndi-name"));
	}
		
	/**
	 * Loaded once by the first visitResourceRef and reused after that.
	 */
	static Class resourceReferenceClass;
	
	public void visitEjbRef(Element ejbRef)
	{
		EjbReference ejbRefMeta = (EjbReference)webApp.selectModelElement(new NameTypePredicate(getTextChild(ejbRef, "ejb-ref-name"), 
																								ejbReferenceClass == null ? 
																									(ejbReferenceClass = getClass("com.obnefen.eas.api.metamodel.EjbReference")) : 
																									ejbReferenceClass));
		ejbRefMeta.setJndiName(getTextChild(ejbRef, "jndi-name"));
	}

	
	public void visitEjbEntityRef(Element ejbRef)
	{
		EjbReference ejbRefMeta = (EjbReference)webApp.selectModelElement(new NameTypePredicate(getTextChild(ejbRef, "ejb-ref-name"), 
																								ejbReferenceClass == null ? 
																									(ejbReferenceClass = getClass("com.obnefen.eas.api.metamodel.EjbReference")) : 
																									ejbReferenceClass));
		ejbRefMeta.setJndiName(getTextChild(ejbRef, "jndi-name"));
	}

	static Class ejbReferenceClass;

	public void visitContextRoot(Element contextRoot) {
		webApp.setContextRoot(getTextTrim(contextRoot));
	}
	
	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * loading can sit inside expressions.
	 */
	static Class getClass(String cls)
	{
		try 
		{
			return Class.forName(cls);
		} 
		catch (ClassNotFoundException e) 
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

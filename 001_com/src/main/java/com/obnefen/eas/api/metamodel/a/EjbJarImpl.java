/*
 * Models an EJB jar as a module whose children may only be EJB components, relations, security
 * roles, security realms and web services, which checkElement enforces. The typed getters filter
 * the children through selectModelElements with a type or name-and-type predicate. The abstract
 * schema lookup builds a map on first use over the CMP entities of every EjbJar in the owning
 * archive, or of this jar alone when it has no owner, and reuses it on later calls. A visitor sees
 * the jar itself before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.SecurityRealm;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebService;

import java.util.HashMap;

import org.apache.log4j.Category;

public class EjbJarImpl extends J2EEModuleBase implements EjbJar {

	private static final Category log = Category.getInstance (EjbJarImpl.class);
	
	/**
	 * Maps abstract schema names to CMP entities. It stays null until the first
	 * getComponentForAbstractSchemaName call and is never rebuilt afterwards, so entities added
	 * later are not found.
	 */
	protected HashMap abstractSchemaNameMap;

	protected String ejbClientJar;

	/**
	 * Rejects null and any element outside the five allowed kinds with IllegalArgumentException.
	 * The null message is reached only inside the outer branch, because null fails every
	 * instanceof test.
	 */
	protected void checkElement(ModelElement element)
	{
		if ((!(element instanceof EjbComponent)
				&& !(element instanceof EjbRelation)
				&& !(element instanceof SecurityRole)
				&& !(element instanceof SecurityRealm)
				&& !(element instanceof WebService)))
		{
			if (element == null)
				throw new IllegalArgumentException (getClass ().getName ()
						+ " null element inserted");
			else
				throw new IllegalArgumentException (getClass ().getName ()
						+ " can't contain model elements of type: "
						+ element.getClass ().getName ());
		}
	}

	public void setEjbClientJar (String ejbClientJar)
	{
		this.ejbClientJar = ejbClientJar;
	}

	public String getEjbClientJar ()
	{
		return ejbClientJar;
	}

	public EjbCmpEntityComponent getComponentForAbstractSchemaName(String name)
	{
		// Built once from the CMP entities of all jars in the enclosing archive (or of this jar alone)
		if (abstractSchemaNameMap == null)
		{
			abstractSchemaNameMap = new HashMap ();

			EjbJar[] metaModelElements;
			// An owner is cast to EnterpriseArchive, so a jar owned by anything else fails here
			// with ClassCastException.
			if (getOwner () != null)
			{
				metaModelElements = (EjbJar[])((EnterpriseArchive)getOwner()).selectModelElements
						(new TypePredicate (EjbJar.class),
								new EjbJar[0]);
			}
			else
			{
				metaModelElements = new EjbJar[] { this };
			}

			for (int i = 0; i < metaModelElements.length; i++)
			{
				EjbJar parent = (EjbJar)metaModelElements[i];
				EjbCmpEntityComponent[] children = (EjbCmpEntityComponent[])
						parent.selectModelElements(new TypePredicate(EjbCmpEntityComponent.class), new EjbCmpEntityComponent[0]);
				// Entities that share an abstract schema name overwrite each other, so the one met
				// last in jar and selection order wins.
				for (int j = 0; j < children.length; j++)
					abstractSchemaNameMap.put (children[j].getAbstractSchemaName (), children[j]);
			}
		}

		// Names that no entity carries give null.
		return (EjbCmpEntityComponent)abstractSchemaNameMap.get (name);
	}

	public String getArchivePostfix ()
	{
		return ".jar";
	}

	protected boolean isWebserviceEjbJar = false;

	public EjbJarImpl ()
	{
	}

	/**
	 * The visitor sees this jar first, and then visitChildren passes it on to the children.
	 */
	public void accept (MetaModelVisitor v)
	{
		v.visit (this);
		visitChildren (v);
	}

	public EjbSessionComponent[] getEjbSessionComponents ()
	{
		return (EjbSessionComponent[])selectModelElements (new TypePredicate (EjbSessionComponent.class),
				new EjbSessionComponent[0]);
	}
	public EjbComponent[] getEjbComponents ()
	{
		return (EjbComponent[])selectModelElements (new TypePredicate (EjbComponent.class),
				new EjbComponent[0]);
	}

	public WebService[] getWebServices ()
	{
		return (WebService[])selectModelElements (new TypePredicate (WebService.class),
				new WebService[0]);
	}

	public boolean getIsWebserviceEjbJar ()
	{
		return isWebserviceEjbJar;
	}

	public void setIsWebserviceEjbJar (boolean value)
	{
		isWebserviceEjbJar = value;
	}

	public WebService findWebService (String name)
	{
		WebService[] services = (WebService[])selectModelElements (new NameTypePredicate (name, WebService.class),
				new WebService[0]);
		
		// No match and more than one match with the name both give null, so duplicate names hide
		// the service.
		if ( services.length == 1)
			return services[0];
		
		return null;
	}

}

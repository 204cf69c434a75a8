/*
 * Models a reference to a web-service port component and resolves its link to the target. The link
 * is split at the first '#' into an optional module URI and a port component name. The reference
 * finds its module and the enclosing archive, then selects the EJB jars and web applications that
 * match the URI, or all of them when there is none. It searches their web services for a port
 * component of that name, EJB jars first. Visiting does not go into children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.PortComponentReference;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;

public class PortComponentReferenceImpl
	extends a
	implements PortComponentReference
{

	protected String serviceEndpointInterface;

	protected String portComponentLink;

	public PortComponentReferenceImpl ()
	{
	}

	/**
	 * Only this reference is visited, with no visitChildren call, unlike the jar and
	 * message-driven elements.
	 */
	public void accept (MetaModelVisitor v)
	{
		v.visit (this);
	}

	public void setServiceEndpointInterface (String value)
	{
		serviceEndpointInterface = value;
	}

	public String getServiceEndpointInterface ()
	{
		return serviceEndpointInterface;
	}

	public void setPortComponentLink (String value)
	{
		portComponentLink = value;
	}

	public String getPortComponentLink ()
	{
		return portComponentLink;
	}
	
	public PortComponent getPortComponentLinkValue()
	{
		// For example, "ejb.jar#Port" gives the URI "ejb.jar" and the name "Port", "a#b#c" gives
		// "a" and "b#c", and "Port" alone gives no URI, so every module is searched.
		if ( portComponentLink == null)
			return null;
		
		String ejbJarUri;
		String portComponentName;
		int position = portComponentLink.indexOf ('#');
		if ( position == -1)
		{
			ejbJarUri = null;
			portComponentName = portComponentLink;
		}
		else 
		{
			ejbJarUri = portComponentLink.substring (0, position);
			portComponentName = portComponentLink.substring (position+1);
		}
		
		J2EEModule parent;
		// A reference owned by an EJB component sits one level below its module, and otherwise the
		// direct owner is taken as the module. Either cast throws ClassCastException if the owners
		// are of other kinds.
		if ( this.getOwner () instanceof EjbComponent)
		{
			parent = (J2EEModule)this.owner.getOwner ();
		}
		else
		{
			parent = (J2EEModule)this.owner;
		}
		
		// This is null for a module with no owner, a case handled when the candidates are chosen
		// below.
		EnterpriseArchive root = (EnterpriseArchive )parent.getOwner ();

		Predicate ejbJarPredicate;
		final String ejbJarName = ejbJarUri;
		// The same URI drives both predicates, so one URI may match a jar or a web application,
		// compared by exact equals.
		if ( ejbJarUri == null)
		{
			ejbJarPredicate = new TypePredicate(EjbJar.class);
		}
		else
		{
			ejbJarPredicate = new Predicate ()
			{
				public boolean eval (Object o)
				{
					if ( o instanceof EjbJar && ((EjbJar)o).getURI ().equals (ejbJarName))
						return true;
					return false;
				}

				public Class baseType ()
				{
					return EjbJar.class;
				}
			};
		}

		Predicate webAppPredicate;
		final String webAppName = ejbJarUri;
		if ( ejbJarUri == null)
		{
			webAppPredicate = new TypePredicate(WebApplication.class);
		}
		else
		{
			webAppPredicate = new Predicate ()
			{
				public boolean eval (Object o)
				{
					if ( o instanceof WebApplication && ((WebApplication)o).getURI ().equals (webAppName))
						return true;
					return false;
				}

				public Class baseType ()
				{
					return WebApplication.class;
				}
			};
		}

		
		EjbJar[] ejbJars;
		WebApplication[] webApps;
		if (root != null)
		{
			ejbJars = (EjbJar[])root.selectModelElements(ejbJarPredicate, new EjbJar[0]);
			webApps = (WebApplication[])root.selectModelElements(webAppPredicate, new WebApplication[0]);
		}
		else
		{
			// Without an archive, only the reference's own module is searched, and only if it
			// passes the predicate for its kind.
			if ( parent instanceof EjbJar)
			{
				if ( ejbJarPredicate.eval(parent))
					ejbJars = new EjbJar[] {(EjbJar)parent};
				else
					ejbJars = new EjbJar[0];
				webApps = new WebApplication[0];
			}
			else
			{
				if ( webAppPredicate.eval(parent))
					webApps = new WebApplication[] {(WebApplication)parent};
				else
					webApps = new WebApplication[0];
				ejbJars = new EjbJar[0];
			}
				
		}
		
		// The first match wins: EJB jars are searched before web applications, each in selection
		// order, so a port in a jar hides a port of the same name in a web application.
		for (int i=0; i<ejbJars.length; i++)
		{
			EjbJar ejbJar = ejbJars[i];
			
			WebService[] webServices = (WebService[])ejbJar.selectModelElements(new TypePredicate(WebService.class));
			for (int j=0; j<webServices.length; j++)
			{
				WebService webService = webServices[j];
				PortComponent portComponent = (PortComponent)webService.selectModelElement(new NameTypePredicate (portComponentName, PortComponent.class));
				if ( portComponent != null)
					return portComponent;
			}
				
		}
		
		for (int i=0; i<webApps.length; i++)
		{
			WebApplication webApp = webApps[i];
			WebService[] webServices = (WebService[])webApp.selectModelElements(new TypePredicate(WebService.class));
			for (int j=0; j<webServices.length; j++)
			{
				WebService webService = webServices[j];
				PortComponent portComponent = (PortComponent)webService.selectModelElement(new NameTypePredicate (portComponentName, PortComponent.class));
				if ( portComponent != null)
					return portComponent;
			}
				
		}
	
		// Reached when no web service in any candidate holds a port component of that name.
		return null;
	}

}

/*
 * Each lookup fetches the candidate elements from the given model, compares the wanted name with
 * each element's name in array order, and returns the first match or null when nothing matches.
 * They are stateless static helpers; the installer uses the servlet lookup to find the servlet
 * that a port component points at.
 */
package com.obnefen.eas.web.d;

import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;

import org.apache.log4j.Category;

/*
 * Lookups of servlet components, servlet mappings and session beans by name.
 */
public class WebComponentLookup
{
	private static final Category log = Category.getInstance(WebComponentLookup.class.getName());

	public static ServletComponent getServletComponent(WebApplication webApp, ServletReference servlet)
	{
		// Selects every WebComponent in the model and casts a name match to ServletComponent, so a
		// matching component of another WebComponent kind raises ClassCastException.
		WebComponent[] webComponents = (WebComponent[]) webApp.selectModelElements(new TypePredicate(WebComponent.class), new WebComponent[0]);

		String targetServletName = servlet.getServletName();

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("Looking for web component: ").append(targetServletName).toString());
		}

		for (int i = 0; i < webComponents.length; i++)
		{
			if (targetServletName.equals(webComponents[i].getName()))
			{
				return (ServletComponent) webComponents[i];
			}
		}
		return null;
	}
	
	public static ServletMapping getServletMapping(WebApplication webApplication, ServletComponent servlet)
	{
		ServletMapping[] mappings = webApplication.getServletMappings();
		
		// Mapping names are compared with the servlet's getServletName value; the mappings are
		// scanned in array order and the first equal name wins.
		String servletName = servlet.getServletName(); 
		
		for(int i=0; i<mappings.length; i++)
		{
			if(mappings[i].getName().equals(servletName))
			{
				return mappings[i];
			}
		}
		return null;
	}
	
	public static EjbSessionComponent getEjbSessionComponent(EjbJar ejbJar, WebServiceEjbReference ejb)
	{
		EjbSessionComponent[] webComponents = ejbJar.getEjbSessionComponents();
			
		String targetEjbName = ejb.getEjbLinkName();

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("Looking for session bean component: ").append(targetEjbName).toString());
		}

		for (int i = 0; i < webComponents.length; i++)
		{
			// Calling equals on the wanted name means a bean whose name is null is simply skipped,
			// while a null link name would throw.
			if (targetEjbName.equals(webComponents[i].getName()))
			{
				return webComponents[i];
			}
		}
		return null;
	}
}

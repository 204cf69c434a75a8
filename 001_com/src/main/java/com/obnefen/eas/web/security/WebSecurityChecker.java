package com.obnefen.eas.web.security;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.security.SecurityContext;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

/**
 * Decides whether a web request may proceed, by auth constraint, transport guarantee or role, and
 * asks the realm given at construction for role membership.
 */
public class WebSecurityChecker implements com.obnefen.eas.api.service.b
{
	private static final Category log = Category.getInstance(WebSecurityChecker.class);

	SecurityService realm;

	public WebSecurityChecker(SecurityService realm)
	{
		this.realm = realm;
	}

	/**
	 * Event that notifies that a new J2EE module has been deployed.
	 *
	 * @param module the deployed J2EE module.
	 */
	public void appDeployed(J2EEModule module)
	{
	}

	/**
	 * Event that notifies that an application has been undeployed.
	 *
	 * @param appName is the name of the application that has been
	 * undeployed.
	 */
	public void appUndeployed(String appName)
	{
	}

	/**
	 * RULE: For each request made to a page, if there is NO security
	 * constraint for the web resource, then the request is allowed.
	 *
	 * <p> RULE: If there IS a security constraint for the web
	 * resource, then the client's authenticated user must map to any
	 * of the security roles listed in the security constraint.
	 */
	public boolean checkWebResourcePermission(
		HttpServletRequest request, AuthConstraint authConstraint, Subject subject, boolean isOAuthRequest)
	{
		// A null constraint means the resource has no security constraint, so every request is
		// allowed, authenticated or not.
		if (authConstraint == null)
		{
			return true;
		}

		SecurityRole[] securityRoles = authConstraint.getSecurityRoles();

		boolean authorized = false;
		// Stops at the first role the subject holds. An empty role array leaves authorized false,
		// so a constraint that lists no roles denies every subject.
		for (int i = 0; i < securityRoles.length; i++)
		{
			authorized = SecurityContext.isSubjectInRole(realm, subject, securityRoles[i]);

			// If we found a matching role, we're done...
			if (authorized)
			{
				break;
			}
		}

		if (log.isDebugEnabled())
		{
			log.debug(
				new StringBuffer(
					"Subject ").
					append(subject).
					append("is ").
					append(authorized ? "" : "not ").
					append("authorized").toString());
		}
		return authorized;
	}

	public boolean checkWebTransportGuarantee(
		String transportGuarantee, HttpServletRequest request)
	{
		// CONFIDENTIAL and INTEGRAL both require only request.isSecure(). Any other value,
		// including null, is accepted because equalsIgnoreCase returns false for a null argument.
		if ("CONFIDENTIAL".equalsIgnoreCase(transportGuarantee))
		{
			if (!request.isSecure())
			{
				return false;
			}
		}
		else if ("INTEGRAL".equalsIgnoreCase(transportGuarantee))
		{
			if (!request.isSecure())
			{
				return false;
			}
		}

		return true;
	}

	public boolean isUserInRole(WebComponent c, String role)
	{
		SecurityRole sRole = null;

		// First, see if the web component has a mapping for this role
		sRole = c.getSecurityRoleMapping(role);

		// The role mapping on the component takes precedence over the role of the owning
		// application. A name found in neither is logged and denied.
		if (sRole == null)
		{
			WebApplication wa = (WebApplication) c.getOwner();
			sRole = wa.getSecurityRole(role);
			if (sRole == null)
			{
				log.warn("Unknown security role for isUserInRole: \"" +
					role + "\", web component " + c);
				return false;
			}
		}

		Subject subject = SecurityContext.getSubject();
		// With no subject in the security context the user is not authenticated, and the realm is
		// never consulted.
		if (subject == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("User not authenticated");
			}
			return false;
		}

		return SecurityContext.isSubjectInRole(realm, subject, sRole);
	}
}

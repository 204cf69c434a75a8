/*
 * Operation model holding its component, selector, transaction attribute, reflected methods and
 * security roles. Roles live in a PolyReferenceImpl and are mirrored in an array cache: setting
 * stores the given array as the cache, add and remove clear it, and the getter rebuilds it on
 * demand. Visitors are dispatched through accept.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PolyReference;
import com.obnefen.eas.api.metamodel.SecurityRole;

import java.lang.reflect.Method;

import org.apache.log4j.Category;

public abstract class n
	 extends a
	 implements EjbOperation
{
	private static final Category	log = Category.getInstance(n.class.getName());
		

	protected  EjbComponent		ejbComponent;
	protected  String			selector;
	protected  String			transactionAttribute;
	protected  PolyReference	securityRoleRef = new PolyReferenceImpl();
	/**
	 * Null means the cache is rebuilt from securityRoleRef on the next getSecurityRoles call.
	 */
	protected  SecurityRole[]	cachedSecurityRoles;
	protected  Method			method;
	protected  Method			homeInterfaceMethod;			

	protected  boolean			excluded   = false;
	protected  boolean			unchecked = false;


	public void setEjbComponent(EjbComponent c) { ejbComponent = c; }
	public EjbComponent getEjbComponent() { return ejbComponent; }
		
	/**
	 * The selector must not be null, because intern is called on it.
	 */
	public void setSelector(String selector) { this.selector = selector.intern(); }
	public String getSelector() { return selector; }
	
	
	public void setTransactionAttribute(String txAttr) {
		if (txAttr != null) {
			txAttr = txAttr.intern();
		}
		int ixOfTxAttr = 0;
		// Entries are compared by identity, which is why txAttr is interned first; the loop stops
		// at the first match or at TX_ATTR.length.
		for (; ixOfTxAttr < TX_ATTR.length && TX_ATTR[ixOfTxAttr] != txAttr; ixOfTxAttr++);
		if (ixOfTxAttr == TX_ATTR.length) {
			log.debug(selector + " -> Unknown transaction attribute: " + txAttr);		
		}

		// An unrecognised or null attribute is only logged at debug level and is still stored.
		transactionAttribute = txAttr;
	}
	public String getTransactionAttribute() { return transactionAttribute; }

			
	public void setSecurityRoles(SecurityRole[] roles) {
		securityRoleRef.setReferees(roles); 
		cachedSecurityRoles = roles;
	}
	public void unsetSecurityRoles() {
		securityRoleRef.unsetReferees(); 
		cachedSecurityRoles = null;
	}			
	public SecurityRole[] getSecurityRoles() {
		if (cachedSecurityRoles == null) {
			// An empty SecurityRole array makes toArray return a SecurityRole array of exact size,
			// so the cast holds; with no roles, that empty array itself is cached.
			cachedSecurityRoles = (SecurityRole[]) securityRoleRef.getReferees(new SecurityRole[0]);
		}		
		return cachedSecurityRoles;
	}
	public void addSecurityRole(SecurityRole secRole) { 
		securityRoleRef.addReferee(secRole); 
		cachedSecurityRoles = null;
	}
	public void removeSecurityRole(SecurityRole secRole) { 
		securityRoleRef.removeReferee(secRole);
		cachedSecurityRoles = null;
	}
	

	public void setMethod(Method m) { method = m; }
	public Method getMethod() { return method; }	

	public void setHomeInterfaceMethod(Method hm) { homeInterfaceMethod = hm; }
	public Method getHomeInterfaceMethod() { return homeInterfaceMethod; }	

	
	public void setExcluded(boolean excl) { excluded = excl; }
	public boolean isExcluded() { return excluded; }

	
	public void setUnchecked(boolean unchecked) { this.unchecked = unchecked; }
	public boolean isUnchecked() { return unchecked; }
	
	
	public String toString() {
		return super.toString() + ": selector=" + selector;
	}

	public void accept (MetaModelVisitor e) {
		e.visit (this);
	}
}

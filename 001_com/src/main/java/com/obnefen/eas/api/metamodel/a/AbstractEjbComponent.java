/*
 * Holds the deployment description of one EJB component: display data, bean and interface classes,
 * JNDI names, transaction scope, run-as and role mappings, pool settings, clustering and the lists
 * of references and entries. Operations, references, web service references and message
 * destination references are read back through selectModelElements or selectModelElement with a
 * predicate, mostly a TypePredicate for the wanted type. The IOR security config and the web
 * service endpoint are also registered with addModelElement when set. Each reference list starts
 * null, is created on the first add and is set back to null by its unset method. The three kind
 * checks all answer false here, leaving subclasses to report their kind.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.IORSecurityConfig;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Common base for the concrete EjbComponent implementations.
 */
public abstract class AbstractEjbComponent 
	extends J2EEComponentBase
	implements EjbComponent { 

	private static final Category log = Category.getInstance(AbstractEjbComponent.class.getName());
	
	protected String displayName;
	protected String smallIcon;
	protected String largeIcon;
	
	protected Class implementationClass;
	protected Class remoteInterfaceClass;
	protected Class homeInterfaceClass;
	protected Class localInterfaceClass;
	protected Class localHomeInterfaceClass;
	
	protected String homeJndiName;
	protected String localHomeJndiName;
	protected String destinationJndiName;
	
	protected String transactionScope;
	
	protected SecurityRole runAsIdentity;
	protected String runAsPrincipalName;
	
	/**
	 * Unlike the lists below, this map exists from construction, so addSecurityRoleMapping works
	 * without setup unless setSecurityRoleMap has stored null.
	 */
	protected Map securityRoleMap = new HashMap();	// key is the role name, value is the SecurityRole 
	protected IORSecurityConfig iorsecurityconfig;
	
	/**
	 * A new component starts with a maximum pool size of 20, a default pool size of 1 and an idle
	 * timeout of 0 until the setters change them.
	 */
	protected int maxPoolSize = 20;
	protected int defaultPoolSize = 1;
	protected int idleTimeOut = 0;
	
	protected WebserviceEndpoint webserviceEndpoint;
	
	protected boolean clustered = false;
	protected String callRouterClassName;
	
	/**
	 * Each of these four lists stays null until its add method runs; the matching unset method
	 * makes it null again instead of emptying it.
	 */
	protected List ejbRefs;	// collection of EjbReference
	protected List resourceRefs;	// collection of ResourceReference
	protected List environmentEntries;	// collection of EnvironmentEntry
	protected List messageDestinations;	// collection of MessageDestinations

	/**
	 * Matches EjbOperations by their selector.
	 */
	public class SelectorPredicate implements Predicate
	{
		String selector;

		SelectorPredicate(String selector)
		{
			this.selector = selector;
		}

		/**
		 * Any non-EjbOperation, null included, fails the instanceof test and gives false; for an
		 * operation, equals is called on selector, so selector must not be null.
		 */
		public boolean eval(Object o)
		{
			return o instanceof EjbOperation && selector.equals(((EjbOperation) o).getSelector());
		}

		public Class baseType()
		{
			return EjbOperation.class;
		}
	}

	/**
	 * All three answer false in this base, so a component reports a kind only if a subclass
	 * overrides one of them.
	 */
	public boolean isEntityComponent() { return false; }
	public boolean isSessionComponent() { return false; }
	public boolean isMessageDrivenComponent() { return false; }

	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getDisplayName() { return displayName; }

	public void setSmallIcon(String smallIcon) { this.smallIcon = smallIcon; }
	public String getSmallIcon() { return smallIcon; }

	public void setLargeIcon(String largeIcon) { this.largeIcon = largeIcon; }
	public String getLargeIcon() { return largeIcon; }

	public void setImplementationClass(Class implementationClass) { this.implementationClass = implementationClass; }
	public Class getImplementationClass() { return implementationClass; }

	public void setRemoteInterfaceClass(Class remoteInterfaceClass) { this.remoteInterfaceClass = remoteInterfaceClass; }
	public Class getRemoteInterfaceClass() { return remoteInterfaceClass; }

	public void setHomeInterfaceClass(Class homeInterfaceClass) { this.homeInterfaceClass = homeInterfaceClass; }
	public Class getHomeInterfaceClass() { return homeInterfaceClass; }

	public void setLocalInterfaceClass(Class localInterfaceClass) { this.localInterfaceClass = localInterfaceClass; }
	public Class getLocalInterfaceClass() { return localInterfaceClass; }

	public void setLocalHomeInterfaceClass(Class localHomeInterfaceClass) { this.localHomeInterfaceClass = localHomeInterfaceClass; }
	public Class getLocalHomeInterfaceClass() { return localHomeInterfaceClass; }

	public void setHomeJndiName(String homeJndiName) { this.homeJndiName = homeJndiName; }
	public String getHomeJndiName() { return homeJndiName; }

	public void setLocalHomeJndiName(String localHomeJndiName) { this.localHomeJndiName = localHomeJndiName; }
	public String getLocalHomeJndiName() { return localHomeJndiName; }

	public void setDestinationJndiName(String destinationJndiName) { this.destinationJndiName = destinationJndiName; }
	public String getDestinationJndiName() { return destinationJndiName; }

	public EjbOperation[] getOperations()
	{
		// With no match this returns a fresh zero-length EjbOperation array; otherwise the array
		// is cast as returned, which throws ClassCastException unless its runtime type is
		// EjbOperation[].
		ModelElement[] elements = selectModelElements(new TypePredicate(EjbOperation.class));
		if(elements.length == 0)
			return new EjbOperation[0];
		return (EjbOperation[]) elements;
	}

	public EjbOperation[] getOperations(Predicate predicate)
	{
		// Unlike the no-argument form, the caller's predicate decides the match, and a zero-length
		// EjbOperation array goes along with it to selectModelElements.
		return (EjbOperation[]) selectModelElements(predicate, new EjbOperation[0]);
	}

	public EjbOperation getOperation(Predicate predicate)
	{
		// The single match is cast to EjbOperation, so a predicate that can match other model
		// elements risks a ClassCastException.
		return (EjbOperation) selectModelElement(predicate);
	}

	public EjbOperation getOperation(Method method) {
		// Turns the reflective Method into a selector with com.obnefen.util.d.createMethodSelector
		// and hands it to whichever getOperation overload fits that value.
		return getOperation(com.obnefen.util.d.createMethodSelector(method));
	}

	public EjbOperation getOperation(String selector) {
		// Wrapping the string in SelectorPredicate restricts the match to EjbOperations whose
		// selector equals it.
		return (EjbOperation) selectModelElement(new SelectorPredicate(selector));
	}

	public void setTransactionScope(String _transactionScope) {
		// The argument is compared with equals, so null throws NullPointerException; on a match
		// the shared constant is stored, not the argument, so a new String equal to TX_SCOPE_LOCAL
		// leaves transactionScope holding TX_SCOPE_LOCAL itself. Any other value throws
		// IllegalArgumentException and keeps the earlier scope.
		if(_transactionScope.equals(EjbComponent.TX_SCOPE_DISTRIBUTED))
			transactionScope = EjbComponent.TX_SCOPE_DISTRIBUTED;
		else if(_transactionScope.equals(EjbComponent.TX_SCOPE_LOCAL))
			transactionScope = EjbComponent.TX_SCOPE_LOCAL;
		else
			throw new IllegalArgumentException("transactionScope must be one of { "+EjbComponent.TX_SCOPE_DISTRIBUTED+", "+EjbComponent.TX_SCOPE_LOCAL+"}");
	}
	public String getTransactionScope() { return transactionScope; }

	/* ejb references */
	
	// ensure that ArrayList has been created
	protected void ensureEjbReferencesContainer() 
	{
		if(ejbRefs == null) ejbRefs = new ArrayList();
	}

	public void setEjbReferences(EjbReference[] ejbReferences) 
	{
		// Clearing first drops every earlier reference; an empty array then leaves ejbRefs null,
		// and a null array throws NullPointerException after the old list is already gone.
		unsetEjbReferences();
		for(int it=0; it<ejbReferences.length; it++)
			addEjbReference(ejbReferences[it]);
	}

	public EjbReference[] getEjbReferences() 
	{
		// Collects the model elements that pass a TypePredicate for EjbReference, with a
		// zero-length EjbReference array passed alongside.
		return (EjbReference[]) selectModelElements(new TypePredicate(EjbReference.class), new EjbReference[0]);
	}

	public void unsetEjbReferences() 
	{ 
		// The next addEjbReference builds a new list through ensureEjbReferencesContainer.
		ejbRefs = null;
	}

	public void addEjbReference(EjbReference ejbReference) 
	{
		// make sure that container exists
		ensureEjbReferencesContainer();
		
		// ArrayList keeps insertion order and accepts duplicates and null, so adding the same
		// reference twice stores it twice.
		ejbRefs.add(ejbReference);
	}

	public void removeEjbReference(EjbReference ejbReference) 
	{
		// Removes only the first equal element and does nothing while the list is still null.
		if(ejbRefs != null) ejbRefs.remove(ejbReference);
	}

	/* resource references */
	
	protected void ensureResourceReferencesContainer() 
	{
		if(resourceRefs == null) resourceRefs = new ArrayList();
	}
	
	public void setResourceReferences(ResourceReference[] resourceReferences) 
	{
		// Same order as setEjbReferences: the old list is dropped before the new entries are
		// added, so an empty array leaves resourceRefs null.
		unsetResourceReferences();
		for(int it=0; it<resourceReferences.length; it++)
			addResourceReference(resourceReferences[it]);
	}

	public ResourceReference[] getResourceReferences() 
	{
		// Matches model elements by the ResourceReference type, with a zero-length typed array
		// passed along.
		return (ResourceReference[]) selectModelElements(new TypePredicate(ResourceReference.class), new ResourceReference[0]);		
	}

	public void unsetResourceReferences() 
	{ 
		resourceRefs = null;
	}
	
	public void addResourceReference(ResourceReference resourceReference) 
	{
		ensureResourceReferencesContainer();
		
		// Duplicates are kept; each add appends one element.
		resourceRefs.add(resourceReference);
	}

	public void removeResourceReference(ResourceReference resourceReference) 
	{
		// A null list means nothing to remove, so this is then a no-op.
		if(resourceRefs != null) resourceRefs.remove(resourceReference);
	}

	/* environment entries */

	protected void ensureEnvironmentEntriesContainer() 
	{
		if(environmentEntries == null) environmentEntries = new ArrayList();
	}

	public void setEnvironmentEntries(EnvironmentEntry[] _environmentEntries) 
	{
		// Old entries are discarded before copying; a null array throws after the discard.
		unsetEnvironmentEntries();
		for(int it=0; it<_environmentEntries.length; it++)
			addEnvironmentEntry(_environmentEntries[it]);
	}

	public EnvironmentEntry[] getEnvironmentEntries() 
	{
		// Matches model elements by the EnvironmentEntry type.
		return (EnvironmentEntry[]) selectModelElements
		(
			new TypePredicate(EnvironmentEntry.class),
			new EnvironmentEntry[0]
		);		
	}

	public void unsetEnvironmentEntries()
	{
		environmentEntries = null;
	}

	public void addEnvironmentEntry(EnvironmentEntry environmentEntry) 
	{
		ensureEnvironmentEntriesContainer();
		
		environmentEntries.add(environmentEntry); 
	}

	public void removeEnvironmentEntry(EnvironmentEntry environmentEntry) 
	{
		// Uses equals, so only the first equal entry is removed.
		if(environmentEntries != null) environmentEntries.remove(environmentEntry);
	}

	/* message destinations */

	protected void ensureMessageDestinationsContainer()
	{
		if(messageDestinations == null) messageDestinations = new ArrayList();
	}
	
	public void setMessageDestinations(MessageDestination[] _messageDestinations) 
	{
		// Resets to null first, so passing an empty array leaves no list at all.
		unsetMessageDestinations();
		for(int it=0; it<_messageDestinations.length; it++)
			addMessageDestination(_messageDestinations[it]);
	}

	public MessageDestination[] getMessageDestinations() 
	{
		// Matches model elements by the MessageDestination type.
		return (MessageDestination[]) selectModelElements
		(
			new TypePredicate(MessageDestination.class),
			new MessageDestination[0]
		);		
	}

	public void unsetMessageDestinations()
	{
		messageDestinations = null;
	}

	public void addMessageDestination(MessageDestination messageDestination) 
	{
		// make sure that container exists
		ensureMessageDestinationsContainer();

		messageDestinations.add(messageDestination); 
	}

	public void removeMessageDestination(MessageDestination messageDestination) 
	{
		// No-op while the list is null; otherwise only the first equal element is removed.
		if(messageDestinations != null) messageDestinations.remove(messageDestination);
	}

	public void setRunAsIdentity(SecurityRole _runAsIdentity) { this.runAsIdentity = _runAsIdentity; }
	public SecurityRole getRunAsIdentity() { return runAsIdentity; }

	public void setRunAsPrincipalName(String _runAsPrincipalName) { this.runAsPrincipalName = _runAsPrincipalName; }
	public String getRunAsPrincipalName() { return runAsPrincipalName; }

	public void addSecurityRoleMapping(String specReferenceRole, SecurityRole serviceSecurityRole)
	{
		// Map.put replaces an earlier mapping for the same role name, so the last call for a name
		// wins.
		securityRoleMap.put(specReferenceRole,serviceSecurityRole);
	}

	public SecurityRole getSecurityRoleMapping(String specReferenceRole)
	{
		// Returns null when no mapping exists for the name.
		return (SecurityRole)securityRoleMap.get(specReferenceRole);
	}

	/**
	 * Stores the caller's map itself, not a copy, and getSecurityRoleMap returns that same object,
	 * so changes through either reference show in both.
	 */
	public void setSecurityRoleMap(Map _securityRoleMap) { this.securityRoleMap = _securityRoleMap; }
	public Map getSecurityRoleMap() { return securityRoleMap; }

	public void setIORSecurityConfig(IORSecurityConfig _iorsecurityconfig) 
	{ 
		// replaces the previous config in the model
		if(iorsecurityconfig != null) removeModelElement(iorsecurityconfig);
		// Removing the old config before adding the new one keeps a single config among the model
		// elements; passing null removes the old one and adds nothing.
		if(_iorsecurityconfig != null) addModelElement(_iorsecurityconfig);
		iorsecurityconfig = _iorsecurityconfig; 
	}
	public IORSecurityConfig getIORSecurityConfig() { return iorsecurityconfig; }

	public void setMaxPoolSize(int maxPoolSize) { this.maxPoolSize = maxPoolSize; }
	public int getMaxPoolSize() { return maxPoolSize; }

	public void setDefaultPoolSize(int defaultPoolSize) { this.defaultPoolSize = defaultPoolSize; }
	public int getDefaultPoolSize() { return defaultPoolSize; }
	
	public void setIdleTimeout(int idleTimeOut) { this.idleTimeOut = idleTimeOut; }
	public int getIdleTimeout() { return idleTimeOut; }
	
	public void setClustered(boolean clustered) { this.clustered = clustered; }
	public boolean isClustered() { return clustered; }
	
	public void setCallRouterClassName(String _callRouterClassName) { this.callRouterClassName = _callRouterClassName; }
	public String getCallRouterClassName() { return callRouterClassName; }

	public void setWebserviceEndpoint(WebserviceEndpoint _webserviceEndpoint) 
	{
		// A null endpoint is ignored and the current one is kept.
		if(_webserviceEndpoint != null)
		{
			webserviceEndpoint = _webserviceEndpoint;
			addModelElement(webserviceEndpoint);
		}
	}
	public WebserviceEndpoint getWebserviceEndpoint() { return webserviceEndpoint; }

	public void addWebServiceReference(WebServiceReference webServiceReference)
	{
		// Null is skipped, so it never reaches addModelElement.
		if(webServiceReference != null)
			addModelElement(webServiceReference);
	}
	
	public WebServiceReference[] getWebServiceReferences()
	{
		// Web service references are kept only as model elements, found here by type.
		return (WebServiceReference[]) selectModelElements(new TypePredicate(WebServiceReference.class), new WebServiceReference[0]);
	}

	public MessageDestinationReference[] getMessageDestinationReferences()
	{
		// Matches model elements by the MessageDestinationReference type, giving an array that is
		// empty when none match.
		return (MessageDestinationReference[]) selectModelElements(new TypePredicate(MessageDestinationReference.class), new MessageDestinationReference[0]);
	}
}

package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;

/**
 * A message-destination reference. The link is only stored here and is resolved against the
 * modules of the owning archive when getDestinationLinkValue is called.
 */
public class MessageDestinationReferenceImpl extends a implements MessageDestinationReference {
	
	
	
	
	
	/**
	 * The link to the message destination, optionally qualified as 'jar#name'.
	 */
	String  destinationLink;
	
	
	
	
	
	/**
	 * The type of destination which this reference refers to.
	 */
	Class  destinationType;
	
	
	
	
	
	/**
	 * The usage of the referenced destination.
	 */
	String  destinationUsage;
	
	
	
	
	/**
	 * Accessor for property destinationLink.
	 */
	public String getDestinationLink()
	{
			
			return destinationLink;
	}
	
	
	
	
	/**
	 * Accessor for property destinationLink.
	 */
	public void setDestinationLink(String destinationLink)
	{
			this.destinationLink = destinationLink;
	}
	
	
	
	
	/**
	 * Accessor for property destinationType.
	 */
	public Class getDestinationType()
	{
			
			return destinationType;
	}
	
	
	
	
	/**
	 * Accessor for property destinationType.
	 */
	public void setDestinationType(Class destinationType)
	{
			this.destinationType = destinationType;
	}
	
	
	
	
	/**
	 * Accessor for property destinationUsage.
	 */
	public String getDestinationUsage()
	{
			
			return destinationUsage;
	}
	
	
	
	
	/**
	 * Accessor for property destinationUsage.
	 */
	public void setDestinationUsage(String destinationUsage)
	{
			this.destinationUsage = destinationUsage;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Class object for J2EEModule. It is looked up by name on first use and then cached. Both the
	 * method and its local predicate class read and fill this field.
	 */
	private static Class j2eeModuleClass;
	
	
	
	/**
	 * This method is implemented so that it retrieves the message destination
	 * elements of the destination link. An unqualified link is searched for in
	 * all modules of the enterprise archive; a link of the form 'jar#name' only
	 * in the module with that URI.
	 */
	public MessageDestination getDestinationLinkValue() {
		// With no link there is nothing to resolve. The method returns null without touching the
		// owner chain.
		if (destinationLink == null) {
			return null;
		}
		String jarPartOfQualifier;
		String namePartOfQualifier;
		// The link is split at the first '#'. For example, "a.jar#Q" gives jar part "a.jar" and
		// name "Q", and "a#b#c" gives jar part "a" and name "b#c". A link with no '#' is used
		// whole as the name.
		int idx = destinationLink.indexOf('#');
		if (idx == -1) {
			jarPartOfQualifier = null;
			namePartOfQualifier = destinationLink;
		}
		else {
			jarPartOfQualifier = destinationLink.substring(0,idx);
			namePartOfQualifier = destinationLink.substring(idx+1);
		}
		
		final J2EEModule startModule;
		Namespace ns = getOwner();
		// For a reference owned by an EJB or a web application, the module is one level further
		// up. Otherwise the owner itself is cast to the module, and any other owner chain throws
		// ClassCastException.
		if (ns instanceof EjbComponent) {
			startModule = (J2EEModule)(this.owner.getOwner());
		}
		else if (ns instanceof WebApplication) {
			startModule = (J2EEModule)(this.owner.getOwner());
		}
		else {
			startModule = (J2EEModule)(this.owner);
		}
		// This is null for a module with no enclosing archive. That case is handled below.
		final EnterpriseArchive app = (EnterpriseArchive)(startModule.getOwner());
		
		Predicate p = null;
		if (jarPartOfQualifier == null) {
			Class clazz = j2eeModuleClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.obnefen.eas.api.metamodel.J2EEModule");
				}
				catch (ClassNotFoundException e) {
					// A lookup failure becomes an Error, so it is not caught by callers that catch
					// Exception.
					throw new NoClassDefFoundError(e.getMessage());
				}
				j2eeModuleClass = clazz;
			}
			
			p = new TypePredicate(clazz);
		}
		else {
			// Accepts only modules whose URI equals the jar part exactly.
			class ModuleUriPredicate implements Predicate {
				public boolean eval(Object o) {
					if (o instanceof J2EEModule) {
						return ((J2EEModule)o).getURI().equals(jarPartOfQualifier);
					}
					return false;
				}
				public Class baseType() {
					Class clazz = j2eeModuleClass;
					if (clazz == null) {
						try {
							clazz = Class.forName("com.obnefen.eas.api.metamodel.J2EEModule");
						}
						catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						j2eeModuleClass = clazz;
					}
					
					return clazz;
				}
			}
			p = new ModuleUriPredicate();
		}
		J2EEModule[] modules;
		if (app != null) {
			modules = (J2EEModule[])app.selectModelElements(p,new J2EEModule[0]);
		}
		else {
			// Without an archive, the start module is the only candidate, and only if the
			// predicate accepts it.
			if (startModule instanceof EnterpriseArchive) {
				modules = new J2EEModule[0];
			}
			else {
				if (p.eval(startModule)) {
					modules = new J2EEModule[] { startModule };
				}
				else {
					modules = new J2EEModule[0];
				}
			}
		}
		
		// Modules are searched in the order the selection returns them. The first destination with
		// a matching name and type wins, so a name repeated in several modules resolves to the
		// earliest.
		for (int i = 0; i < modules.length; i++) {
			J2EEModule mod = modules[i];
			
			String name = namePartOfQualifier;
			Class clazz = messageDestinationClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.obnefen.eas.api.metamodel.MessageDestination");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				messageDestinationClass = clazz;
			}
			NameTypePredicate ntp = new NameTypePredicate(name, clazz);
			MessageDestination md = (MessageDestination)(mod.selectModelElement(ntp));
			if (md != null) {
				return md;
			}
		}
		return null; // did not find a valid value
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Cached Class for MessageDestination. It is filled on the first loop pass that finds it null.
	 */
	private static Class messageDestinationClass;
	
	
	
	
	
}

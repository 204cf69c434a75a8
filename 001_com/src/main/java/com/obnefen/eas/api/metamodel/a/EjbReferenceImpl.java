package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * An EJB reference. The remote and local interface names share fields, so remote and local setters
 * overwrite each other.
 */
public class EjbReferenceImpl
	extends J2EEComponentReferenceBase
	implements EjbReference
{
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * The 'type' of the EjbReference, i.e. either EJB_REF_TYPE_SESSION or
	 * EJB_REF_TYPE_ENTITY.
	 */
	protected String type;
	
	
	
	
	
	
	
	/**
	 * The name of the home interface for this reference.
	 */
	protected String homeInterfaceName;
	
	
	
	/**
	 * The name of the "instance" interface for this reference, i.e. either
	 * the remote interface or the local interface.
	 */
	protected String instanceInterfaceName;
	
	
	/**
	 * The name of the EJB Link which this reference links to.
	 */
	protected String ejbLinkName;
	
	
	
	/**
	 * The name of the remote EJB.
	 */
	protected String remoteEjbName;
	
	
	/**
	 * The JNDI name for the EJB.
	 */
	protected String jndiName;
	
	
	
	/**
	 * Flag indicating whether this is a local reference.
	 */
	protected boolean isLocal;
	
	
	
	
	/**
	 * Accessor for property type.
	 */
	public void setType(String s) {
		// Stores the constant rather than the argument, so getType returns the canonical instance.
		// Null or any other value throws IllegalArgumentException and leaves type unchanged.
		if (EJB_REF_TYPE_SESSION.equals(s)) {
			type = EJB_REF_TYPE_SESSION;
			}
		else if (EJB_REF_TYPE_ENTITY.equals(s)) {
			type = EJB_REF_TYPE_ENTITY;
		}
		else {
			StringBuffer msg = new StringBuffer();
			msg.append("type must be one of {");
			msg.append(EJB_REF_TYPE_SESSION);
			msg.append(", ");
			msg.append(EJB_REF_TYPE_ENTITY);
			msg.append("}; was ");
			msg.append(s);
			throw new IllegalArgumentException(msg.toString());
		}
	}
	
	
	
	
	/**
	 * Accessor for property type.
	 */
	public String getType()
	{
			
			return type;
	}
	
	
	
	
	
	/**
	 * Accessor for property isLocal.
	 */
	public void setLocal(boolean isLocal)
	{
			this.isLocal = isLocal;
	}
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property isLocal.
	 */
	public boolean isLocal()
	{
			
			return isLocal;
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setHomeName(String name) {
		// Shares homeInterfaceName with setLocalHomeName, so whichever is called last wins.
		homeInterfaceName = name;
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public String getHomeName( ) {
		return homeInterfaceName;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setRemoteName(String name) {
		// Shares instanceInterfaceName with setLocalName, so whichever is called last wins.
		instanceInterfaceName = name;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public String getRemoteName( ) {
		return instanceInterfaceName;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setLocalHomeName(String name) {
		homeInterfaceName = name;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public String getLocalHomeName( ) {
		return homeInterfaceName;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setLocalName(String name) {
		instanceInterfaceName = name;
	}
	
	
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public String getLocalName( ) {
		return instanceInterfaceName;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property ejbLinkName.
	 */
	public void setEjbLinkName(String name) {
		ejbLinkName = name;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property ejbLinkName.
	 */
	public String getEjbLinkName()
	{
			
			return ejbLinkName;
	}
	
	
	
	
	/**
	 * This method is implemented so that it retrieves the EjbComponent named
	 * by the EJB link of this EjbReference. The link may be qualified with the
	 * URI of the EJB jar, as in 'jar#name'.
	 */
	public EjbComponent getEjbLinkValue( ) {
		if (ejbLinkName == null) {
			return null;
		}
		String jarPartOfQualifier;
		String namePartOfQualifier;
		// The link is split at the first '#'. For example, "x.jar#Cart" gives jar part "x.jar" and
		// name "Cart". Without '#', the whole link is the name and every EJB jar is searched.
		int idx = ejbLinkName.indexOf('#');
		if (idx == -1) {
			jarPartOfQualifier = null;
			namePartOfQualifier = ejbLinkName;
		}
		else {
			jarPartOfQualifier = ejbLinkName.substring(0,idx);
			namePartOfQualifier = ejbLinkName.substring(idx+1);
		}
		
		J2EEModule startModule;
		// A reference owned by an EjbComponent takes the component's owner as the module. Any
		// other owner is cast to J2EEModule directly and throws ClassCastException if it is not
		// one.
		if (getOwner() instanceof EjbComponent) {
			startModule = (J2EEModule)(this.owner.getOwner());
		}
		else {
			startModule = (J2EEModule)(this.owner);
		}
		// This is null for a standalone module. That case is handled below.
		final EnterpriseArchive app = (EnterpriseArchive)(startModule.getOwner());
		
		Predicate p = null;
		// Final copy so that the local predicate class can capture the jar part.
		final String uriPart = jarPartOfQualifier;
		if (jarPartOfQualifier == null) {
			Class clazz = ejbJarClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.obnefen.eas.api.metamodel.EjbJar");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				ejbJarClass = clazz;
			}
			
			p = new TypePredicate(clazz);
		}
		else {
			
			// Accepts only EjbJar modules whose URI equals the jar part exactly. Other module
			// kinds never match.
			class JarUriPredicate implements Predicate {
				public boolean eval(Object o) {
					if (o instanceof EjbJar) {
						return ((EjbJar)o).getURI().equals(uriPart);
					}
					return false;
				}
				public Class baseType() {
					Class clazz = ejbJarClass;
					if (clazz == null) {
						try {
							clazz = Class.forName("com.obnefen.eas.api.metamodel.EjbJar");
						}
						catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						ejbJarClass = clazz;
					}
					
					return clazz;
				}
			}
			
			p = new JarUriPredicate();
		}
		EjbJar[] jars;
		if (app != null) {
			jars = (EjbJar[])app.selectModelElements(p,new EjbJar[0]);
		}
		else {
			// Without an archive, only the start module can match, and only if it is an EjbJar
			// that the predicate accepts.
			if (startModule instanceof EjbJar) {
				if (p.eval(startModule)) {
					jars = new EjbJar[] { (EjbJar)startModule };
				}
				else {
					jars = new EjbJar[0];
				}
			}
			else {
				jars = new EjbJar[0];
			}
		}
		
		// Jars are searched in selection order, and the first one holding a matching component
		// wins.
		for (int i = 0; i < jars.length; i++) {
			EjbJar j = jars[i];
			
			String name = namePartOfQualifier;
			Class clazz = ejbComponentClass;
			if (clazz == null) {
				try {
					clazz = Class.forName("com.obnefen.eas.api.metamodel.EjbComponent");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				ejbComponentClass = clazz;
			}
			NameTypePredicate ntp = new NameTypePredicate(name,clazz);
			// Both name and type must match, so an element of another type with the same name is
			// not returned.
			EjbComponent comp = (EjbComponent)(j.selectModelElement(ntp));
			if (comp != null) {
				return comp;
			}
		}
		return null; // did not find a valid value
	}
	
	
	
	
	
	/**
	 * Accessor for property jndiName.
	 */
	public void setJndiName(String name) {
		jndiName = name;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property jndiName.
	 */
	public String getJndiName()
	{
			
			return jndiName;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void accept(MetaModelVisitor visitor) {
		// Only this node is visited; no children are passed to the visitor.
		visitor.visit(this);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Cached Class for EjbComponent, filled on first lookup.
	 */
	private static Class ejbComponentClass;
	
	
	
	/**
	 * Cached Class for EjbJar. It is shared by the method and its local predicate class.
	 */
	private static Class ejbJarClass;
	
	
	
	
	
	
	
	
}

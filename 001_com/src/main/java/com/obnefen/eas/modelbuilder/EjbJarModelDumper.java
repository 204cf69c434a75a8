/*
 * Converts an EJB module model into a DOM Document shaped as an ejb-jar deployment descriptor.
 * dump checks the module type and calls the inherited createDocument before the inherited doc
 * field is used. handleEjbJar then walks the model from the top down: each handle method creates
 * one element under the parent it is given and passes nested parts to further handle methods.
 * Beans are grouped as session, entity and message-driven, and each bean's references, resources
 * and security mappings are picked from its model elements with predicates. The assembly
 * descriptor is built by sorting every bean operation into excluded, per-role and per-bean
 * transaction groups. Some handlers write defaults back into the model while dumping, so the model
 * can change as a side effect.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on ModelDumper for the shared doc field and for the element helpers newElement,
 * appendPCData, appendPCDataOpt and appendEmptyChild used throughout.
 */
public class EjbJarModelDumper extends ModelDumper
{
	/**
	 * Rejects anything but an EjbJar with an IllegalArgumentException that names both types, so a
	 * module of another kind fails before any document is created. A null m fails with a
	 * NullPointerException instead, because the message reads m.getClass().
	 */
	public Document dump(J2EEModule m)
	{
		if (!(m instanceof EjbJar))
			throw new IllegalArgumentException("Argument must be of type " + EjbJar.class.getName() + " (was " + m.getClass().getName() + ")");

		EjbJar module = (EjbJar)m;

		// Must run before handleEjbJar, which appends the root element to the inherited doc field
		// that is then returned.
		createDocument();

		handleEjbJar(doc, module);

		return doc;
	}
	
	void handleEjbJar(Document doc, EjbJar module)
	{
		// <ejb-jar>
		
		Element ejbJarElement = doc.createElement("ejb-jar");
		// The root is appended directly to the document, and its children follow in the fixed
		// order description, display-name, enterprise-beans, relationships, assembly-descriptor,
		// ejb-client-jar; reordering the calls below reorders the output.
		doc.appendChild(ejbJarElement);

		appendPCDataOpt(ejbJarElement, "description", module.getDescription());
		// The module's name, not a separate display name, fills display-name.
		appendPCDataOpt(ejbJarElement, "display-name", module.getName());
		handleEnterpriseBeans(ejbJarElement, module);
		handleRelationships(ejbJarElement, module);
		handleAssemblyDescriptor(ejbJarElement, module);
		handleEjbClientJar(ejbJarElement, module);
	}

	
	/**
	 * Writes every session bean first, then every entity, then every message-driven bean, each
	 * group selected from the module with a TypePredicate. Each call passes an empty array of the
	 * wanted type and casts the result to that array type.
	 */
	void handleEnterpriseBeans(Element ejbJarElement, EjbJar module) {
		// <enterprise-beans>
		
		Element enterpriseBeansElement = newElement(ejbJarElement, "enterprise-beans");

		// <session>

		EjbSessionComponent[] sessionComponents = (EjbSessionComponent[]) module.selectModelElements
		(
				new TypePredicate(EjbSessionComponent.class),
				new EjbSessionComponent[0]
		);

		for(int i = 0; i < sessionComponents.length; i++)
			handleSession(enterpriseBeansElement, sessionComponents[i]);

		// <entity>
		
		EjbEntityComponent[] entityComponents = (EjbEntityComponent[]) module.selectModelElements
		(
			new TypePredicate(EjbEntityComponent.class),
			new EjbEntityComponent[0]
		);

		for(int i = 0; i < entityComponents.length; i++)
			handleEntity(enterpriseBeansElement, entityComponents[i]);

		// <message-driven>

		EjbMessageDrivenComponent[] messageDrivenComponents = (EjbMessageDrivenComponent[]) module.selectModelElements
		(
				new TypePredicate(EjbMessageDrivenComponent.class),
				new EjbMessageDrivenComponent[0]
		);

		for(int i = 0; i < messageDrivenComponents.length; i++)
			handleMessageDriven(enterpriseBeansElement, messageDrivenComponents[i]);

	}
	
	/**
	 * Builds one session element. Names and interfaces come first, then class and type data, then
	 * env entries, remote and local EJB references, security role refs, the run-as identity,
	 * resource refs and resource environment refs.
	 */
	void handleSession(Element enterpriseBeansElement, EjbSessionComponent session)
	{
		// <session>
		
		Element sessionElement = newElement(enterpriseBeansElement, "session");
			// A null or whitespace-only description produces no description element at all.
			if(!(session.getDescription() == null || session.getDescription().trim().length() == 0))
			{
				appendPCDataOpt(sessionElement, "description", session.getDescription());
			}
			appendPCDataOpt(sessionElement, "display-name", session.getDisplayName());
			appendPCData(sessionElement, "ejb-name", session.getName());

			appendPCDataOpt(sessionElement, "home", session.getHomeInterfaceClass());
			appendPCDataOpt(sessionElement, "remote", session.getRemoteInterfaceClass());
			appendPCDataOpt(sessionElement, "local-home", session.getLocalHomeInterfaceClass());
			appendPCDataOpt(sessionElement, "local", session.getLocalInterfaceClass());

			// Only stateless session beans can carry a service-endpoint class; other session kinds
			// skip this element.
			if(session instanceof EjbStatelessSessionComponent) {
				appendPCDataOpt(sessionElement, "service-endpoint", ((EjbStatelessSessionComponent) session).getServiceEndpointClass());
			}

			appendPCData(sessionElement, "ejb-class", session.getImplementationClass());
			appendPCData(sessionElement, "session-type", session.getSessionType());
			appendPCData(sessionElement, "transaction-type", session.getTransactionType());

			EnvironmentEntry[] environmentEntries = (EnvironmentEntry[]) session.selectModelElements
			(
				new TypePredicate(EnvironmentEntry.class),
				new EnvironmentEntry[0]
			);

			for(int i = 0; i < environmentEntries.length; i++)
				handleEnvEntry(sessionElement, environmentEntries[i]);

			// References are split by isLocal: non-local ones become ejb-ref here and local ones
			// become ejb-local-ref below, so each reference falls into exactly one of the two
			// lists.
			EjbReference[] ejbReferences = (EjbReference[]) session.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && !((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);


			for(int i = 0; i < ejbReferences.length; i++)
				handleEjbRef(sessionElement, ejbReferences[i]);

			EjbReference[] localEjbReferences = (EjbReference[]) session.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && ((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);

			for(int i = 0; i < localEjbReferences.length; i++)
				handleEjbLocalRef(sessionElement, localEjbReferences[i]);

			// Each key of the security role map becomes role-name, and the name of its mapped
			// SecurityRole becomes role-link; the order is the map's own key order.
			Iterator keys = session.getSecurityRoleMap().keySet().iterator();
			while(keys.hasNext()) {
				String currentKey = (String)keys.next();
				handleSecurityRoleMapping(sessionElement, currentKey, session.getSecurityRoleMapping(currentKey));
			}

			// run-as is written only when a run-as identity is set.
			SecurityRole runAsSecurityIdentityMapping = session.getRunAsIdentity();
			if(runAsSecurityIdentityMapping != null) {
				handleRunAsIdentity(sessionElement, runAsSecurityIdentityMapping);
			}

			// Resource references are split on whether getAuthorization is null. Those with an
			// authorization value are written as resource-ref; those without one are written as
			// resource-env-ref, which has no res-auth child.
			ResourceReference[] authorizedResourceReferences = (ResourceReference[]) session.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() != null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < authorizedResourceReferences.length; i++)
				handleResourceRef(sessionElement, authorizedResourceReferences[i]);

			ResourceReference[] unauthorizedResourceReferences = (ResourceReference[]) session.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() == null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < unauthorizedResourceReferences.length; i++)
				handleResourceEnvRef(sessionElement, unauthorizedResourceReferences[i]);
	}
	
	/**
	 * Builds one entity element in the same shape as a session element, with persistence data in
	 * place of session-type and transaction-type, and with query elements appended last.
	 */
	void handleEntity(Element enterpriseBeansElement, EjbEntityComponent entity)
	{
		// <entity>

		Element entityElement = newElement(enterpriseBeansElement, "entity");
			if(!(entity.getDescription() == null || entity.getDescription().trim().length() == 0))
			{
				appendPCDataOpt(entityElement, "description", entity.getDescription());
			}
			appendPCDataOpt(entityElement, "display-name", entity.getDisplayName());
			appendPCData(entityElement, "ejb-name", entity.getName());

			appendPCDataOpt(entityElement, "home",  entity.getHomeInterfaceClass());
			appendPCDataOpt(entityElement, "remote", entity.getRemoteInterfaceClass());
			appendPCDataOpt(entityElement, "local-home",  entity.getLocalHomeInterfaceClass());
			appendPCDataOpt(entityElement, "local", entity.getLocalInterfaceClass());

			appendPCData(entityElement, "ejb-class", entity.getImplementationClass());
			appendPCData(entityElement, "persistence-type", entity.getPersistenceType());
			// prim-key-class is left out when no primary key class is set.
			if(entity.getPrimarykeyClass() != null) {
				appendPCData(entityElement, "prim-key-class", entity.getPrimarykeyClass());
			}
			// The boolean is written as the text true or false.
			appendPCData(entityElement, "reentrant", new Boolean(entity.isReentrant()).toString());

			// CMP entities also get cmp-version, abstract-schema-name and their cmp-field and
			// primkey-field children; other entities skip all of these.
			if(entity instanceof EjbCmpEntityComponent) {
				EjbCmpEntityComponent cmpEntity = (EjbCmpEntityComponent) entity;

				appendPCDataOpt(entityElement, "cmp-version", cmpEntity.getCMPVersion());
				appendPCDataOpt(entityElement, "abstract-schema-name", cmpEntity.getAbstractSchemaName());
				handleCMP(cmpEntity, entityElement);
			}

			EnvironmentEntry[] environmentEntries = (EnvironmentEntry[]) entity.selectModelElements
			(
					new TypePredicate(EnvironmentEntry.class),
					new EnvironmentEntry[0]
			);

			for(int i = 0; i < environmentEntries.length; i++)
				handleEnvEntry(entityElement, environmentEntries[i]);

			EjbReference[] ejbReferences = (EjbReference[]) entity.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && !((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);

			for(int i = 0; i < ejbReferences.length; i++)
				handleEjbRef(entityElement, ejbReferences[i]);

			EjbReference[] localEjbReferences = (EjbReference[]) entity.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && ((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);

			for(int i = 0; i < localEjbReferences.length; i++)
				handleEjbLocalRef(entityElement, localEjbReferences[i]);

			Iterator keys4 = entity.getSecurityRoleMap().keySet().iterator();
			while(keys4.hasNext()) {
				String currentKey = (String)keys4.next();
				handleSecurityRoleMapping(entityElement, currentKey, entity.getSecurityRoleMapping(currentKey));
			}

			SecurityRole runAsSecurityIdentityMapping2 = entity.getRunAsIdentity();
			if(runAsSecurityIdentityMapping2 != null) {
				handleRunAsIdentity(entityElement, runAsSecurityIdentityMapping2);
			}

			ResourceReference[] authorizedResourceReferences = (ResourceReference[]) entity.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() != null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < authorizedResourceReferences.length; i++)
				handleResourceRef(entityElement, authorizedResourceReferences[i]);

			ResourceReference[] unauthorizedResourceReferences = (ResourceReference[]) entity.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() == null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < unauthorizedResourceReferences.length; i++)
				handleResourceEnvRef(entityElement, unauthorizedResourceReferences[i]);

			// Queries come after all references; handleQueries itself ignores entities that are
			// not CMP.
			handleQueries(entityElement, entity);
	}
	
	/**
	 * Writes a query element for each usable query of a CMP 2 entity, and nothing for any other
	 * entity.
	 */
	void handleQueries(Element entityElement, EjbEntityComponent entity) {
		if (!(entity instanceof EjbCmpEntityComponent))
			return;

		EjbCmpEntityComponent cmpEntity = (EjbCmpEntityComponent) entity;

		// A null or blank CMP version is set to CMP_VERSION_2 in the model itself, so dumping
		// changes the entity. cmp-version was already appended in handleEntity, so that element
		// keeps the earlier value while the queries are still emitted.
		if(cmpEntity.getCMPVersion() == null || cmpEntity.getCMPVersion().trim().length() == 0) {
			cmpEntity.setCMPVersion(EjbCmpEntityComponent.CMP_VERSION_2);
		}

		if (!cmpEntity.getCMPVersion().equals(EjbCmpEntityComponent.CMP_VERSION_2))
			return;

		Query[] queries = (Query[]) cmpEntity.selectModelElements
		(
				new TypePredicate(Query.class),
				new Query[0]
		);

		for (int i = 0; i < queries.length; i++)
		{
			String ejbQL = queries[i].getEJBQLExpression();
			// Queries with a null or blank EJB QL, or with no query method, are skipped silently.
			// For example, three queries where one has a blank expression produce two query
			// elements.
			if (ejbQL == null || ejbQL.trim().length() == 0 || queries[i].getQueryMethod() == null)
				continue;

			Element queryElement = newElement(entityElement, "query");
				Element queryMethodElement = newElement(queryElement, "query-method");
					appendPCData(queryMethodElement, "method-name", queries[i].getQueryMethod().getName());

					Class[] parameterTypes = queries[i].getQueryMethod().getParameterTypes();
					// method-params is created even for a query method with no arguments, unlike
					// handleMethod, which leaves it out when there are no parameters.
					Element methodParamsElement = newElement(queryMethodElement, "method-params");
					for (int k = 0; k < parameterTypes.length; k++)
					{
						// Types are written with Class.getName, so a primitive appears as int and
						// a String array as [Ljava.lang.String; in JVM form.
						appendPCDataOpt(methodParamsElement, "method-param", parameterTypes[k].getName());
					}

				appendPCDataOpt(queryElement, "ejb-ql", queries[i].getEJBQLExpression());
		}
	}
	
	/**
	 * Writes one cmp-field per CMP field in getCMPFields order, then a primkey-field for a simple
	 * primary key.
	 */
	void handleCMP(EjbCmpEntityComponent cmpEntity, Element entityElement) {
		CMPField[] cmpFields = cmpEntity.getCMPFields();

		for(int i = 0; i < cmpFields.length; i++) {
			Element cmpFieldElement = newElement(entityElement, "cmp-field");
			appendPCDataOpt(cmpFieldElement, "field-name", cmpFields[i].getName());
		}

		// For a simple key only the first element of getPrimaryKey is read, so that array must
		// hold at least one field. A key field named AUTO_PK is left out, and then no
		// primkey-field is written.
		if(cmpEntity.getPrimaryKeyIsSimple()) {
			CMPField[] primksf = cmpEntity.getPrimaryKey();
			if(!primksf[0].getName().equals("AUTO_PK"))
				appendPCDataOpt(entityElement, "primkey-field", primksf[0].getName());
		}
	}
	
	/**
	 * Builds one message-driven element. Unlike the other bean kinds it also writes small-icon and
	 * large-icon, and it puts destination details in a message-driven-destination child.
	 */
	void handleMessageDriven(Element enterpriseBeansElement, EjbMessageDrivenComponent message)
	{
		// <message-driven>
		
		Element messageDrivenElement = newElement(enterpriseBeansElement, "message-driven");
			if(!(message.getDescription() == null || message.getDescription().trim().length() == 0))
			{
				appendPCDataOpt(messageDrivenElement, "description", message.getDescription());
			}
			appendPCDataOpt(messageDrivenElement, "display-name", message.getDisplayName());
			appendPCDataOpt(messageDrivenElement, "small-icon", message.getSmallIcon());
			appendPCDataOpt(messageDrivenElement, "large-icon", message.getLargeIcon());

			appendPCData(messageDrivenElement, "ejb-name", message.getName());

			appendPCData(messageDrivenElement, "ejb-class", message.getImplementationClass());

			appendPCData(messageDrivenElement, "transaction-type", message.getTransactionType());

			appendPCDataOpt(messageDrivenElement, "message-selector", message.getMessageSelector());

			appendPCDataOpt(messageDrivenElement, "acknowledge-mode", message.getAcknowledgeMode());

			// Both checks test getDestinationType, so the destination block appears only when it
			// is non-null; the block carries the type and the optional subscription durability.
			if(!(message.getDestinationType() == null)) {
				String messageDestinationType = message.getDestinationType();
				if(messageDestinationType != null) {
					Element messageDrivenDestinationElement = newElement(messageDrivenElement, "message-driven-destination");
					appendPCData(messageDrivenDestinationElement, "destination-type", messageDestinationType);
					appendPCDataOpt(messageDrivenDestinationElement, "subscription-durability", message.getSubscriptionDurability());
				}
			}

			// From here on, the environment, reference, security and resource sections are built
			// the same way as in handleSession.
			EnvironmentEntry[] environmentEntries = (EnvironmentEntry[]) message.selectModelElements
			(
					new TypePredicate(EnvironmentEntry.class),
					new EnvironmentEntry[0]
			);

			for(int i = 0; i < environmentEntries.length; i++)
				handleEnvEntry(messageDrivenElement, environmentEntries[i]);

			EjbReference[] ejbReferences = (EjbReference[]) message.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && !((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);

			for(int i = 0; i < ejbReferences.length; i++)
				handleEjbRef(messageDrivenElement, ejbReferences[i]);

			EjbReference[] localEjbReferences = (EjbReference[]) message.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof EjbReference && ((EjbReference)o).isLocal()) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return EjbReference.class;
						}
					}
			);

			for(int i = 0; i < localEjbReferences.length; i++)
				handleEjbLocalRef(messageDrivenElement, localEjbReferences[i]);

			Iterator keys = message.getSecurityRoleMap().keySet().iterator();
			while(keys.hasNext()) {
				String currentKey = (String)keys.next();
				handleSecurityRoleMapping(messageDrivenElement, currentKey, message.getSecurityRoleMapping(currentKey));
			}

			SecurityRole runAsSecurityIdentityMapping = message.getRunAsIdentity();
			if(runAsSecurityIdentityMapping != null) {
				handleRunAsIdentity(messageDrivenElement, runAsSecurityIdentityMapping);
			}

			ResourceReference[] authorizedResourceReferences = (ResourceReference[]) message.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() != null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < authorizedResourceReferences.length; i++)
				handleResourceRef(messageDrivenElement, authorizedResourceReferences[i]);

			ResourceReference[] unauthorizedResourceReferences = (ResourceReference[]) message.selectModelElements
			(
					new Predicate(){
						public boolean eval(Object o) {
								if(o instanceof ResourceReference && ((ResourceReference)o).getAuthorization() == null) {
									return true;
								} else {
									return false;
								}
								}

						public Class baseType() {
							return ResourceReference.class;
						}
					}
			);

			for(int i = 0; i < unauthorizedResourceReferences.length; i++)
				handleResourceEnvRef(messageDrivenElement, unauthorizedResourceReferences[i]);
	}
	
	/**
	 * Writes the name and type, then the value through the Opt helper; the element goes under
	 * whatever bean element is passed in, whatever the parameter name says.
	 */
	void handleEnvEntry(Element enterpriseBeansElement, EnvironmentEntry envEntry)
	{
		// <env-entry>

		Element environmentElement = newElement(enterpriseBeansElement, "env-entry");
			appendPCData(environmentElement, "env-entry-name", envEntry.getName());
			appendPCData(environmentElement, "env-entry-type", envEntry.getType());
			appendPCDataOpt(environmentElement, "env-entry-value", envEntry.getValue());
		
	}
	
	/**
	 * Remote reference: getHomeName fills home and getRemoteName fills remote.
	 */
	void handleEjbRef(Element enterpriseBeansElement, EjbReference ejbRef)
	{
		// <ejb-ref>

		Element ejbRefElement = newElement(enterpriseBeansElement, "ejb-ref");
			appendPCData(ejbRefElement, "ejb-ref-name", ejbRef.getName());
			appendPCData(ejbRefElement, "ejb-ref-type", ejbRef.getType());
			appendPCData(ejbRefElement, "home", ejbRef.getHomeName());
			appendPCData(ejbRefElement, "remote", ejbRef.getRemoteName());
			appendPCDataOpt(ejbRefElement, "ejb-link", ejbRef.getEjbLinkName());
	}
	
	/**
	 * Local reference: the same getters as handleEjbRef are reused, getHomeName for local-home and
	 * getRemoteName for local, so the model keeps local interface names in those fields.
	 */
	void handleEjbLocalRef(Element enterpriseBeansElement, EjbReference ejbRef)
	{
		// <ejb-local-ref>

		Element ejbLocalRefElement = newElement(enterpriseBeansElement, "ejb-local-ref");
			appendPCData(ejbLocalRefElement, "ejb-ref-name", ejbRef.getName());
			appendPCData(ejbLocalRefElement, "ejb-ref-type", ejbRef.getType());
			appendPCData(ejbLocalRefElement, "local-home", ejbRef.getHomeName());
			appendPCData(ejbLocalRefElement, "local", ejbRef.getRemoteName());
			appendPCDataOpt(ejbLocalRefElement, "ejb-link", ejbRef.getEjbLinkName());
	}
	
	/**
	 * key is written as role-name and the mapped role's name as role-link; role must be non-null
	 * because getName is called on it.
	 */
	void handleSecurityRoleMapping(Element enterpriseBeansElement, String key, SecurityRole role)
	{
		// <security-role-ref>
		

		Element securityRoleRefElement = newElement(enterpriseBeansElement, "security-role-ref");
			appendPCData(securityRoleRefElement, "role-name", key);
			appendPCDataOpt(securityRoleRefElement, "role-link", role.getName());
	}
	
	/**
	 * Wraps run-as directly in security-identity, with the role name as its text.
	 */
	void handleRunAsIdentity(Element enterpriseBeansElement, SecurityRole role)
	{
		Element runAsElementParent = newElement(enterpriseBeansElement, "security-identity");
		appendPCData(runAsElementParent, "run-as", role.getName());
	}
	
	/**
	 * Writes res-auth and res-sharing-scope even when the model leaves them blank, storing the
	 * defaults back into the reference first.
	 */
	void handleResourceRef(Element enterpriseBeansElement, ResourceReference resRef)
	{
		// <resource-ref>

		Element resourceRefElement = newElement(enterpriseBeansElement, "resource-ref");
			appendPCData(resourceRefElement, "res-ref-name", resRef.getName());
			appendPCData(resourceRefElement, "res-type", resRef.getType());
			// An authorization that is non-null but whitespace-only, such as a single space, is
			// replaced by AUTHORIZATION_CONTAINER, which is then both saved and written.
			if(resRef.getAuthorization() != null && resRef.getAuthorization().trim().length() > 0) {
				appendPCData(resourceRefElement, "res-auth", resRef.getAuthorization());
			} else {
				resRef.setAuthorization(ResourceReference.AUTHORIZATION_CONTAINER);
				appendPCData(resourceRefElement, "res-auth", resRef.getAuthorization());
			}
			// A null or blank sharing scope becomes Shareable in the model and in the output.
			if(resRef.getSharingScope() != null && resRef.getSharingScope().trim().length() > 0) {
				appendPCData(resourceRefElement, "res-sharing-scope", resRef.getSharingScope());
			} else {
				resRef.setSharingScope("Shareable");
				appendPCData(resourceRefElement, "res-sharing-scope", resRef.getSharingScope());
			}
	}
	
	/**
	 * Only the name and type are written; authorization and sharing scope are not part of this
	 * element.
	 */
	void handleResourceEnvRef(Element enterpriseBeansElement, ResourceReference resRef)
	{
		// <resource-env-ref>

		Element resourceEnvRefElement = newElement(enterpriseBeansElement, "resource-env-ref");
			appendPCData(resourceEnvRefElement, "resource-env-ref-name", resRef.getName());
			appendPCData(resourceEnvRefElement, "resource-env-ref-type", resRef.getType());
	}	
	
	/**
	 * The relationships element is added only when the module holds at least one EjbRelation. With
	 * none, relationshipsElement stays null, but the loop below does not run, so the null is never
	 * used.
	 */
	void handleRelationships(Element ejbJarElement, EjbJar module) {
		// <relationships>

		Element relationshipsElement = null;
		EjbRelation[] ejbRelations = (EjbRelation[]) module.selectModelElements
		(
				new TypePredicate(EjbRelation.class),
				new EjbRelation[0]
		);

		if(ejbRelations.length > 0) {
			relationshipsElement = newElement(ejbJarElement, "relationships");
			}

		for(int i = 0; i < ejbRelations.length; i++)
			handleEjbRelation(relationshipsElement, ejbRelations[i]);
	}
	
	/**
	 * Writes the relation's optional name, then one ejb-relationship-role per role in
	 * getEjbRelationshipRoles order.
	 */
	void handleEjbRelation(Element relationshipsElement, EjbRelation ejbRelation)
	{
		// <ejb-relation>

		Element ejbRelationElement = newElement(relationshipsElement, "ejb-relation");
			appendPCDataOpt(ejbRelationElement, "ejb-relation-name", ejbRelation.getName());
			EjbRelationshipRole[] ejbRelationshipRoles = ejbRelation.getEjbRelationshipRoles();
			for(int i = 0; i < ejbRelationshipRoles.length; i++) {
				handleEjbRelationshipRole(ejbRelationElement, ejbRelationshipRoles[i]);
			}
	}
	
	void handleEjbRelationshipRole(Element ejbRelationElement, EjbRelationshipRole ejbRelationshipRole)
	{
		// <ejb-relationship-role>

		Element ejbRelationshipRoleElement = newElement(ejbRelationElement, "ejb-relationship-role");
			appendPCDataOpt(ejbRelationshipRoleElement, "ejb-relationship-role-name", ejbRelationshipRole.getName());
			appendPCData(ejbRelationshipRoleElement, "multiplicity", ejbRelationshipRole.getMultiplicity());
			// cascade-delete is an empty marker element, present only when getCascadeDelete is
			// true.
			if(ejbRelationshipRole.getCascadeDelete() == true) {
				appendEmptyChild(ejbRelationshipRoleElement, "cascade-delete");
				}
			// The role source must be a non-null CMP entity, since its name is read.
			handleRelationshipRoleSource(ejbRelationshipRoleElement, ejbRelationshipRole.getRoleSource());
			
			// A role without a field name gets no cmr-field element.
			if(ejbRelationshipRole.getFieldName() != null) {
				handleCmrField(ejbRelationshipRoleElement, ejbRelationshipRole);
			}
	}
	
	void handleRelationshipRoleSource(Element ejbRelationshipRoleElement, EjbCmpEntityComponent ejbCmpEntityComponent)
	{
		// <relationship-role-source>

		Element relationshipRoleSourceElement = newElement(ejbRelationshipRoleElement, "relationship-role-source");
			appendPCData(relationshipRoleSourceElement, "ejb-name", ejbCmpEntityComponent.getName());
	}
	
	void handleCmrField(Element ejbRelationshipRoleElement, EjbRelationshipRole ejbRelationshipRole)
	{
		// <cmr-field>

		Element cmrFieldElement = newElement(ejbRelationshipRoleElement, "cmr-field");
			appendPCData(cmrFieldElement, "cmr-field-name", ejbRelationshipRole.getFieldName());

			// cmr-field-type is written only when a field type is set.
			if(ejbRelationshipRole.getFieldType() != null) {
				appendPCData(cmrFieldElement, "cmr-field-type", ejbRelationshipRole.getFieldType());
			}
	}
	
	/**
	 * Writes the security roles, then gathers every operation of every EjbComponent in the module
	 * into three maps. From those maps it writes the method-permission, container-transaction and
	 * exclude-list sections, in that order.
	 */
	void handleAssemblyDescriptor(Element ejbJarElement, EjbJar module)
	{
		// <assembly-descriptor>

		Element assemblyDescriptorElement = newElement(ejbJarElement, "assembly-descriptor");
		SecurityRole[] securityRoles = (SecurityRole[]) module.selectModelElements
		(
				new TypePredicate(SecurityRole.class),
				new SecurityRole[0]
		);

		for(int i = 0; i < securityRoles.length; i++)
		{
			Element securityRoleElement = newElement(assemblyDescriptorElement, "security-role");
			appendPCData(securityRoleElement, "role-name", securityRoles[i].getName());
		}

		List ops;
		ListIterator opIt;
		HashMap txOpMap = new HashMap();
		HashMap securityOpMap = new HashMap();
		// sop and toute are aliases of securityOpMap and txOpMap, so writes through either name
		// reach the same map.
		HashMap sop = securityOpMap;
		HashMap toute = txOpMap;
		HashSet txTypes = new HashSet();
		EjbOperation op;
		EjbComponent comp;
		Element methodPermissionElement;
		String itString;
		Element methodElement;
		Element containerTransactionElement;

		EjbComponent[] comps = (EjbComponent[]) module.selectModelElements
		(
				new TypePredicate(EjbComponent.class),
				new EjbComponent[0]
		);

		// Maps each component to its excluded operations. Like txOpMap, it is keyed by the
		// component object, so its keys depend on EjbComponent equality and hashing.
		Map excludeList = new HashMap();

		for (int i = 0; i < comps.length; i++)
		{
			EjbOperation[] ops2 = comps[i].getOperations();

			// Components with null or empty operation arrays add nothing to any section.
			if (ops2 == null || ops2.length <= 0) continue;

			for (int j = 0; j < ops2.length; j++)
			{
				// An excluded operation goes only to the exclude list; it gets neither a method
				// permission nor a transaction attribute.
				if (ops2[j].isExcluded())
				{
					ArrayList l = (ArrayList) excludeList.get(comps[i]);
					if (l == null) l = new ArrayList();
					l.add(ops2[j]);
					excludeList.put(comps[i], l);
				}
				else
				{
					// The component's list is fetched or created and put back each time; putting
					// back an existing list is harmless because it is the same object.
					ArrayList l = (ArrayList) toute.get(comps[i]);
					if (l == null) l = new ArrayList();
					l.add(ops2[j]);
					toute.put(comps[i], l);

					EjbOperation eo = ops2[j];
					SecurityRole[] srl = eo.getSecurityRoles();
					// An operation with two roles is added to both role lists, so it appears in
					// two method-permission elements; getSecurityRoles must not return null.
					for (int k = 0; k < srl.length; k++)
					{
						SecurityRole sr1 = srl[k];
						ArrayList al = (ArrayList) securityOpMap.get(sr1.getName());
						if (al == null) al = new ArrayList();
						al.add(ops2[j]);
						sop.put(sr1.getName(), al);
					}
				}
			}
		}

		{
			// method-permission elements

			if (!securityOpMap.isEmpty())
			{
				// Writes one method-permission per role name, in HashMap order, which need not
				// match the order in which roles were first seen.
				for (Iterator i = securityOpMap.keySet().iterator(); i.hasNext();)
				{
					String roleS = (String) i.next();

					methodPermissionElement = newElement(assemblyDescriptorElement, "method-permission");

					ArrayList al = (ArrayList) securityOpMap.get(roleS);

					appendPCDataOpt(methodPermissionElement, "role-name", roleS);

					for (Iterator j = al.iterator(); j.hasNext();)
					{
						op = (EjbOperation) j.next();
						// handleMethod writes nothing for an operation without a Method, so a
						// permission can end up with a role-name and no method.
						handleMethod(methodPermissionElement, op);
					}
				}
			}
		}

		{
			// container-transaction elements

			if (!toute.isEmpty())
			{
				for (Iterator i = toute.keySet().iterator(); i.hasNext();)
				{
					// txTypes is reused across components and must be cleared so that each bean's
					// attributes are counted on their own.
					txTypes.clear();
					comp = (EjbComponent) i.next();
					ops = (ArrayList) toute.get(comp);
					for (Iterator j = ops.iterator(); j.hasNext();)
					{
						op = (EjbOperation) j.next();
						// Null or blank attributes are not counted.
						if (op.getTransactionAttribute() != null && op.getTransactionAttribute().trim().length() > 0)
						{
							txTypes.add(op.getTransactionAttribute());
						}
					}

					// Unless the bean's non-blank attributes reduce to exactly one value, each
					// operation gets its own container-transaction. For example, a and b both
					// Required give one value and one wildcard element; Required plus Mandatory
					// give two values and two elements; no attributes at all give zero values and
					// per-operation elements.
					if (txTypes.size() != 1)
					{
						for (opIt = ops.listIterator(); opIt.hasNext();)
						{
							containerTransactionElement = newElement(assemblyDescriptorElement, "container-transaction");

							op = (EjbOperation) opIt.next();
							handleMethod(containerTransactionElement, op);
							appendPCData(containerTransactionElement, "trans-attribute", op.getTransactionAttribute());
						}

						// Skips the wildcard branch for this bean.
						continue;
					}

					// a single transaction attribute for the whole bean is written as a wildcard method
					containerTransactionElement = newElement(assemblyDescriptorElement, "container-transaction");

					// The wildcard method carries no method-intf or method-params. Operations
					// whose attribute was blank are folded in too: a Required plus b blank gives a
					// set of size one and a single Required element.
					methodElement = newElement(containerTransactionElement, "method");
					appendPCDataOpt(methodElement, "ejb-name", comp.getName());
					appendPCDataOpt(methodElement, "method-name", "*");

					// The set holds exactly one value here, so its first element is the attribute
					// for the whole bean.
					itString = (String) txTypes.iterator().next();
					appendPCDataOpt(containerTransactionElement, "trans-attribute", itString);
				}
			}
		}

		{
			// exclude-list element

			if (!excludeList.isEmpty())
			{
				// A single exclude-list holds the excluded methods of all components, grouped by
				// component in HashMap key order.
				Element excludeListElement = newElement(assemblyDescriptorElement, "exclude-list");

				for (Iterator i = excludeList.keySet().iterator(); i.hasNext();)
				{
					comp = (EjbComponent) i.next();
					for (Iterator j = ((ArrayList) excludeList.get(comp)).iterator(); j.hasNext();)
					{
						op = (EjbOperation) j.next();
						handleMethod(excludeListElement, op);
					}
				}
			}
		}
	}
	
	/**
	 * Writes a method element naming the operation's bean, interface, method name and parameter
	 * types; it returns without adding anything when the operation has no reflected Method.
	 */
	void handleMethod(Element containerTransactionElement, EjbOperation op)
	{
		// <method>

		if(op.getMethod() == null) {
			return;
		}
		
		Element methodElement = newElement(containerTransactionElement, "method");
		appendPCData(methodElement, "ejb-name", op.getEjbComponent().getName());

		// method-intf comes from two flags: home and remote give Home, home only gives LocalHome,
		// remote only gives Remote, and neither gives Local. The initial Local value is
		// overwritten on every path.
		String methIntf = "Local";
			if(op.isHomeOperation()) {
				if(op.isRemoteOperation()) {
					methIntf = "Home";
				} else {
					methIntf = "LocalHome";
				}
			} else if(op.isRemoteOperation()) {
					methIntf = "Remote";
			} else {
				methIntf = "Local";
			}
		appendPCData(methodElement, "method-intf", methIntf);
		appendPCData(methodElement, "method-name", op.getMethod().getName());

		Class[] parameterTypes = op.getMethod().getParameterTypes();
		// method-params appears only when the method declares parameters.
		if(parameterTypes.length > 0) {
			Element methodParamsElement = newElement(methodElement, "method-params");
			for(int k = 0; k < parameterTypes.length; k++)
			{
				appendPCDataOpt(methodParamsElement, "method-param", parameterTypes[k].getName());
			}
		}
	}
	
	/**
	 * Has an empty body, so the call at the end of handleEjbJar adds no ejb-client-jar element.
	 */
	void handleEjbClientJar(Element ejbJarElement, EjbJar module)
	{
		// <ejb-client-jar>
		
	}
}

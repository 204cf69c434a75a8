/*
 * Applies the server-specific deployment descriptor (obnefen-app-conf.xml) to a metamodel of a
 * J2EE module that has already been built, patching existing model objects rather than building
 * new modules. The constructor indexes the module's EJB jars, connectors, web applications and
 * application clients by URI. Each overridden visit method then receives one DOM element, finds
 * its target through getBean, getRelation, getNamespace or the URI lookups, and sets JNDI names,
 * principals, pool sizes, CMP column mappings, SQL queries and similar values on it.
 * obnefenSystemConfVerifier must be set through its setter before visitEjb,
 * visitWebserviceDescription or visitServiceRef run, because those methods call it without a null
 * check. Most descriptor errors are logged and the element is skipped, but unguarded
 * Integer.parseInt calls can still throw NumberFormatException.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.RelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.ActivationConfigProperty;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.CMPCacheConfig;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.ConnectorConfigPropertyHolder;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.IORSecurityConfig;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.OutboundResourceAdapter;
import com.obnefen.eas.api.metamodel.PortInfo;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.StubProperty;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * New model elements are created through the inherited factory, and DOM reading goes through the
 * inherited getChild, getChildren, getTextChild, getTextChildTrim and getParent helpers.
 */
public class ServerDescriptorBuilder extends k {

	protected com.obnefen.eas.modelbuilder.a.f sessionBeanVerifier;
	protected com.obnefen.eas.modelbuilder.a.g entityBeanVerifier;

	protected com.obnefen.eas.modelbuilder.a.h messageDrivenBeanVerifier;
	/**
	 * Called from visitEjb, visitWebserviceDescription and visitServiceRef; it stays null until
	 * setObnefenSystemConfVerifier is called, and those calls would then throw a
	 * NullPointerException.
	 */
	protected com.obnefen.eas.modelbuilder.a.n obnefenSystemConfVerifier;

	/**
	 * Keyed by EjbJar.getURI(); a null URI is a legal HashMap key, and when two jars share a URI
	 * the later one replaces the earlier in the map while both remain in ejbJars.
	 */
	protected HashMap ejbJarsMap;
	protected HashMap connectorMap;
	protected HashMap webApps;
	/**
	 * Filled only when the module is an EnterpriseArchive, so for every other module type
	 * getAppClient finds nothing.
	 */
	protected HashMap appClients;
	protected EjbJar[] ejbJars;
	protected Connector[] connectors;
	protected WebApplication[] wars;
	/**
	 * Starts empty so it is never null, then the constructor replaces it with the components of
	 * all jars flattened in jar order.
	 */
	protected EjbComponent[] ejbs = new EjbComponent[0];
	protected J2EEModule j2eeModule;

	private static final Category log = Category.getInstance(ServerDescriptorBuilder.class);

	/**
	 * The caches are filled once here and never rebuilt, so model elements added to the module
	 * after construction are not seen by the lookup methods.
	 */
	public ServerDescriptorBuilder(MetaModelFactory factory,
			ModelBuilder finder, J2EEModule j2eeModule) {
		super(factory, finder);

		this.j2eeModule = j2eeModule;

		/**
		 * Cache ejb jars for lookup by uri
		 */

		if (j2eeModule instanceof EnterpriseArchive) {
			// An archive yields every nested EjbJar, a standalone jar is treated as the only jar,
			// and any other module type gives an empty array so later loops simply do nothing.
			ejbJars = (EjbJar[]) j2eeModule.selectModelElements(
					new TypePredicate(EjbJar.class), new EjbJar[0]);
		} else if (j2eeModule instanceof EjbJar) {
			ejbJars = new EjbJar[] { (EjbJar) j2eeModule };
		} else {
			ejbJars = new EjbJar[0];
		}

		ejbJarsMap = new HashMap();

		ArrayList ejbsList = new ArrayList();

		for (int i = 0; i < ejbJars.length; ++i) {
			ejbJarsMap.put(ejbJars[i].getURI(), ejbJars[i]);

			// getEjbComponents may return null, which is treated the same as a jar with no
			// components.
			EjbComponent[] enterpriseComponents = ejbJars[i].getEjbComponents();

			if (enterpriseComponents != null) {
				for (int j = 0; j < enterpriseComponents.length; ++j) {
					ejbsList.add(enterpriseComponents[j]);
				}
			}
		}

		ejbs = new EjbComponent[ejbsList.size()];
		ejbsList.toArray(ejbs);

		/**
		 * Cache connectors for lookup by uri
		 */

		if (j2eeModule instanceof EnterpriseArchive) {
			// Same three-way choice as for jars: archive members, the module itself, or none.
			connectors = (Connector[]) j2eeModule.selectModelElements(
					new TypePredicate(Connector.class), new Connector[0]);
		} else if (j2eeModule instanceof Connector) {
			connectors = new Connector[] { (Connector) j2eeModule };
		} else {
			connectors = new Connector[0];
		}

		connectorMap = new HashMap();

		for (int i = 0; i < connectors.length; ++i) {
			connectorMap.put(connectors[i].getURI(), connectors[i]);
		}

		/**
		 * Cache web apps for lookup by uri
		 */

		if (j2eeModule instanceof EnterpriseArchive) {
			// Same three-way choice again, for web applications.
			wars = (WebApplication[]) j2eeModule.selectModelElements(
					new TypePredicate(WebApplication.class), new WebApplication[0]);
		} else if (j2eeModule instanceof WebApplication) {
			wars = new WebApplication[] { (WebApplication) j2eeModule };
		} else {
			wars = new WebApplication[0];
		}

		webApps = new HashMap();

		for (int i = 0; i < wars.length; ++i) {
			webApps.put(wars[i].getURI(), wars[i]);

		}

		/**
		 * Cache application clients for lookup by uri
		 */

		ApplicationClient[] clients = null;

		if (j2eeModule instanceof EnterpriseArchive) {
			// Unlike the other three kinds, there is no branch for a module that is itself an
			// ApplicationClient, so it gets an empty array here.
			clients = (ApplicationClient[]) j2eeModule.selectModelElements(
					new TypePredicate(ApplicationClient.class),
					new ApplicationClient[0]);
		} else clients = new ApplicationClient[0];

		appClients = new HashMap();

		for (int i = 0; i < clients.length; ++i) {
			appClients.put(clients[i].getURI(), clients[i]);
		}

	}

	/**
	 * Builds any missing elements.
	 */
	@Override
	public void visitEjb(Element ejbNode) {

		if (log.isDebugEnabled()) {
			log.debug("Visiting " + getTextChild(ejbNode, "ejb-name"));
		}

		// The name may be qualified as "jarUri#ejbName"; getBean splits it and restricts the
		// search to the jar with that URI.
		String ejbName = getTextChild(ejbNode, "ejb-name");
		EjbComponent ejb = getBean(ejbName);

		obnefenSystemConfVerifier.verifyEnvEntries(ejb);

		// Make sure the ejb exists.

		if (ejb == null) {
			log.error("Undefined ejb \"" + ejbName
					+ "\" referenced from " + "META-INF" + File.separator
					+ "obnefen-app-conf.xml");
			return;
		}

		// A missing jndi-name only logs a warning; the null value is still passed on below to the
		// destination or to setHomeJndiName.
		String jndiName = getTextChild(ejbNode, "jndi-name");
		if (jndiName == null) {
			log.warn("No jndi-name specified for entity " + ejbName);
		}

		// Set homeJndiName / destinationJndiName

		EjbMessageDrivenComponent mdc = null;

		// Message-driven beans take the JNDI name on their MessageDestination, and a new
		// destination is created only when none exists, so an existing destination keeps its own
		// JNDI name here.
		if (ejb.isMessageDrivenComponent()) {
			mdc = (EjbMessageDrivenComponent) ejb;

			if (mdc.getMessageDestination() == null) {
				MessageDestination destination = factory.createMessageDestination();
				destination.setJndiName(jndiName);

				mdc.setMessageDestination(destination);
			}

			if (log.isDebugEnabled())
				log.debug("Setting destinationJndiName: " + jndiName);
		} else {
			if (log.isDebugEnabled())
				log.debug("Setting homeJndiName: " + jndiName);

			ejb.setHomeJndiName(jndiName);
		}

		// Set run as

		if (ejb.getRunAsIdentity() != null) {
			// Looks for principal directly under the ejb element; an explicit principal always
			// wins over the role's principal mapping.
			String runAsPrincipalName = getTextChild(ejbNode, "principal");

			if (runAsPrincipalName != null) {
				// If there is an <principal> element, we know the user
				// intended that name as the run as name.

				ejb.setRunAsPrincipalName(runAsPrincipalName);

			} else {

				// Otherwise, we try to resolve it from the role principal name mapping

				SecurityRole roleMapping = ejb.getRunAsIdentity();

				if (roleMapping != null) {
					String[] runAsPrincipalNames = roleMapping
							.getPrincipalNames();

					if (runAsPrincipalNames != null
							&& runAsPrincipalNames.length != 0) {
						// With several mapped principals the first one is used, e.g. a role mapped
						// to ["alice","bob"] gives run-as principal "alice" plus a warning; with
						// none, an error is logged and nothing is set.
						if (runAsPrincipalNames.length > 1) {
							log.warn("run-as identity maps to multiple principals, choosing \""
									+ runAsPrincipalNames[0]
									+ "\"");
						}

						ejb.setRunAsPrincipalName(runAsPrincipalNames[0]);
					} else {
						log.error("run-as principal cannot be determined for bean \""
								+ ejb.getName() + "\" for run-as identity \""
								+ ejb.getRunAsIdentity() + "\"");
					}

				}

			}
		}

		if (mdc != null) {
			// Applies only to message-driven beans (mdc was set above); the connection factory's
			// resource-principal credentials are stored on the bean as its resource adapter
			// principal and password.
			Element mdbConnectionFactoryNode = getChild(ejbNode,
					"mdb-connection-factory");

			if (mdbConnectionFactoryNode != null) {
				String mdbConnectionFactory = getTextChild(mdbConnectionFactoryNode, "jndi-name");
				ActivationConfigProperty prop = factory.createActivationConfigProperty();
				prop.setName("connectionFactoryJndiName");
				prop.setValue(mdbConnectionFactory);

				Element resourcePrincipalNode = getChild(
						mdbConnectionFactoryNode, "resource-principal");

				if (resourcePrincipalNode != null) {
					mdc.setResourceAdapterPrincipal(getTextChild(resourcePrincipalNode, "principal"));
					mdc.setResourceAdapterPassword(getTextChild(resourcePrincipalNode, "password"));
				}
			}

			// A durable subscription name becomes a new "subscriptionName" activation property
			// added to the bean.
			String subscriptionName = getTextChildTrim(ejbNode, "mdb-durable-subscription-name");

			if (subscriptionName != null) {
				ActivationConfigProperty prop = factory.createActivationConfigProperty();
				prop.setName("subscriptionName");
				prop.setValue(subscriptionName);

				mdc.addModelElement(prop);
			}

			// Activation config

			Element activationConfigNode = getChild(ejbNode, "activation-config");

			if (activationConfigNode != null) {
				String resourceAdapterName = getTextChildTrim(activationConfigNode, "resource-adapter-name");

				if (resourceAdapterName != null) {
					mdc.setResourceAdapterName(resourceAdapterName);
				}

				// Each named property must already exist from the portable descriptor; only its
				// value is overwritten, and unknown names are logged and skipped, never created.
				Element[] nodes = getChildren(activationConfigNode, "activation-config-property");

				// If we have obnefen-specific config for these props,
				// we merge them.

				for (int i = 0; i < nodes.length; ++i) {
					Element node = nodes[i];

					String name = getTextChildTrim(node, "activation-config-property-name");
					String value = getTextChildTrim(node, "activation-config-property-value");

					ActivationConfigProperty prop = mdc.getActivationConfigProperty(name);

					if (prop != null) {
						prop.setValue(value);
					} else {
						log.warn("obnefen-app-conf refers to unknown activation-config-property "
								+ "\"" + name + "\"");
					}
				}

			}
		}

		// IOR Security config

		Element iorSecurityConfig = getChild(ejbNode, "ior-security-config");

		if (iorSecurityConfig != null) {
			handleIORSecurity(ejb, iorSecurityConfig);
		}

		// Set pool sizes

		String maxPoolSize = getTextChildTrim(ejbNode, "max-pool-size");

		if (maxPoolSize != null) {
			// Not wrapped in a try block, so a non-numeric max-pool-size or default-pool-size
			// throws NumberFormatException out of visitEjb, unlike pool-timeout and idle-timeout
			// below.
			ejb.setMaxPoolSize(Integer.parseInt(maxPoolSize));
		}

		String defaultPoolSize = getTextChildTrim(ejbNode, "default-pool-size");

		if (defaultPoolSize != null) {
			ejb.setDefaultPoolSize(Integer.parseInt(defaultPoolSize));
		}

		// Set stateful timeouts

		String poolTimeout = getTextChildTrim(ejbNode, "pool-timeout");
		// pool-timeout is applied through setIdleTimeout, and only when the bean is a session bean
		// whose session type is stateful; every other bean just gets a warning.
		if (poolTimeout != null) {
			if (ejb.isSessionComponent()) {
				EjbSessionComponent session = (EjbSessionComponent) ejb;
				if (EjbSessionComponent.SESSION_TYPE_STATEFUL.equals(session
						.getSessionType())) {
					try {
						ejb.setIdleTimeout(Integer.parseInt(poolTimeout));
					} catch (NumberFormatException nfe) {
						log.error("Illegal value of <pool-timeout>: \"" + poolTimeout + "\"");
					}
				} else {
					log.warn("pool-timeout only has effect on stateful session beans");
				}
			} else {
				log.warn("pool-timeout only has effect on stateful session beans");
			}

		}

		String idleTimeout = getTextChildTrim(ejbNode, "idle-timeout");
		// idle-timeout goes through setIdleTime on the stateful component, a different setter from
		// the one pool-timeout uses, so both tags can be set independently.
		if (idleTimeout != null) {
			if (ejb.isSessionComponent()) {
				EjbSessionComponent session = (EjbSessionComponent) ejb;
				if (EjbSessionComponent.SESSION_TYPE_STATEFUL.equals(session
						.getSessionType())) {
					try {
						if (log.isDebugEnabled()) {
							log.debug("Setting idle-timeout for bean " + ejb.toString() +
									" to " + idleTimeout);
						}
						((EjbStatefulSessionComponent) ejb).setIdleTime(Integer
								.parseInt(idleTimeout));
					} catch (NumberFormatException nfe) {
						log.error("Illegal value of <idle_timeout>: \""
								+ idleTimeout + "\"");
					}
				} else {
					log.warn("idle_timeout only has effect on stateful session beans");
				}
			} else {
				log.warn("idle_timeout only has effect on stateful session beans");
			}

		}

		// Set max-concurrent-instances

		if (ejb.isMessageDrivenComponent()) {
			// Only message-driven beans read this tag; for other beans it is ignored without a
			// warning, and a non-numeric value throws NumberFormatException.
			String maxConcurrentInstances = getTextChildTrim(ejbNode, "max-concurrent-instances");
			if (maxConcurrentInstances != null) {
				((EjbMessageDrivenComponent) ejb).setMaxConcurrentInstances(Integer.parseInt(maxConcurrentInstances));
			}
		}

		// Webservice endpoint

		Element webserviceEndpoint = getChild(ejbNode, "webservice-endpoint");

		// A new endpoint object replaces any existing one on the bean; auth-method, realm and
		// transport-guarantee are copied only when present, while port name and address URI are
		// set even when null.
		if (webserviceEndpoint != null) {
			String portComponentName = getTextChildTrim(webserviceEndpoint, "port-component-name");
			String endpointAddressURI = getTextChildTrim(webserviceEndpoint, "endpoint-address-uri");

			Element loginConfNode = getChild(webserviceEndpoint, "login-config");
			String authMethod = null;
			String realm = null;
			if (loginConfNode != null) {
				authMethod = getTextChildTrim(loginConfNode, "auth-method");
				realm = getTextChildTrim(loginConfNode, "realm");
			}

			String transportGuarantee = getTextChildTrim(webserviceEndpoint, "transport-guarantee");

			WebserviceEndpoint endpoint = factory.createWebserviceEndpoint();
			endpoint.setPortComponentName(portComponentName);
			endpoint.setEndpointAddressURI(endpointAddressURI);
			if (authMethod != null) {
				endpoint.setAuthMethod(authMethod);
			}
			if (realm != null) {
				endpoint.setRealm(realm);
			}
			if (transportGuarantee != null) {
				endpoint.setTransportGuarantee(transportGuarantee);
			}
			ejb.setWebserviceEndpoint(endpoint);
		}

		// Clustering of stateless session beans

		Element clustered = getChild(ejbNode, "clustered");
		// Clustering is accepted only for stateless session beans; the call router class name is
		// optional and is set only when given.
		if (clustered != null) {
			if (ejb.isSessionComponent()) {
				EjbSessionComponent session = (EjbSessionComponent) ejb;
				if (EjbSessionComponent.SESSION_TYPE_STATELESS.equals(session
						.getSessionType())) {
					ejb.setClustered(true);

					String callRouterClassName = getTextChild(clustered, "callrouter-classname");
					if (callRouterClassName != null) {
						ejb.setCallRouterClassName(callRouterClassName);
					}
				} else {
					log.warn("clustered only has effect on stateless session beans");
				}
			} else {
				log.warn("clustered only has effect on stateless session beans");
			}
		}

		// Consistency checks

		obnefenSystemConfVerifier.verifyNameOverlap(ejb);

		// Ensure JNDI settings are valid

		obnefenSystemConfVerifier.verifyJndiSettings(ejb);

		// Verify the webservice-endpoint tag

		obnefenSystemConfVerifier.verifyWebServiceEndpoint(ejb);

	}

	@Override
	public void visitEjbRelation(Element relationNode) {
		String relationName = getTextChild(relationNode, "ejb-relation-name");
		EjbRelation relation = getRelation(relationName);

		// Handle mapping of many-to-many relations

		String tableName = getTextChild(relationNode, "table-name");

		// An empty table-name counts as absent.
		if (tableName != null && tableName.length() > 0) {
			// A junction table name can only be set on a many-to-many relation; for any other
			// representation the value is logged and ignored.
			RelationRep rep = relation.getRepresentation();
			if (rep instanceof JXTableRelationRep) {
				((JXTableRelationRep) rep).getJunctionTable().setName(tableName);
			} else {
				log.error("table-name (was specified as \"" + tableName + "\") "
						+ "cannot be specified on relation \"" + relationName + "\" "
						+ "since this is not a many-to-many relation");
			}
		}
	}

	@Override
	public void visitEjbRelationshipRole(Element roleNode) {
		// The role's source bean is named under relationship-role-source, and the enclosing
		// ejb-relation element supplies the relation name.
		final String ejbName = getTextChild(getChild(roleNode,
				"relationship-role-source"), "ejb-name");
		// getBean returns null for an unknown or ambiguous name, which is handled just below.
		final EjbCmpEntityComponent ejb = (EjbCmpEntityComponent) getBean(ejbName);

		// Make sure the ejb exists.

		if (ejb == null) {
			log.error("relationship-role-source refers to undefined ejb-name \""
					+ ejbName + "\"");
			return;
		}

		String relationName = getTextChild(getParent(roleNode),
				"ejb-relation-name");
		EjbRelation relation = getRelation(relationName);

		// Local class so it can read the final ejb variable; it selects the role of this relation
		// whose source is that bean, compared with equals.
		class RoleSourceMatcher implements Predicate {

			@Override
			public boolean eval(Object o) {
				EjbRelationshipRole role = (EjbRelationshipRole) o;

				if (ejb.equals(role.getRoleSource())) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public Class baseType() {
				return EjbRelationshipRole.class;
			}
		}

		EjbRelationshipRole role = (EjbRelationshipRole) relation
				.selectModelElement(new RoleSourceMatcher());

		if (role == null) {
			log.error("Did not find an ejb-relationship-role "
					+ "matching relationship-role-source \"" + ejbName + "\"");
			return;
		}

		// The representation is compared by reference against the literals "foreignKey" and
		// "junctionTable"; any other value, including null, logs and stops before any mapping is
		// touched.
		if (!(role.getRepresentation() == "foreignKey" || role
				.getRepresentation() == "junctionTable")) {
			log.error("Role " + role.getName() + " of relation "
					+ relation.getName() + " holds no representation key, "
					+ "thus it is not possible to specify an SQL mapping");
			return;
		}

		TableKey key = null;
		RelationRep rep = relation.getRepresentation();

		// A foreign-key relation has one key; a junction table has two, and the one whose target
		// table is not this bean's layout is chosen, e.g. if keys[0] targets the bean's own table
		// then keys[1] is configured.
		if (rep instanceof ForeignKeyRelationRep) {
			key = ((ForeignKeyRelationRep) rep).getTableKey();
		} else if (rep instanceof JXTableRelationRep) {
			TableKey[] keys = ((JXTableRelationRep) rep).getTableKeys();

			if (keys[0].getTargetTable().equals(ejb.getTableLayout())) {
				key = keys[1];
			} else if (keys[1].getTargetTable().equals(ejb.getTableLayout())) {
				key = keys[0];
			} else {
				log.error("Did not find matching table key for relation "
						+ relation + ", source ejb " + ejb);
				return;
			}

		}

		TableField[] keyFields = key.getFields();

		// Each cmp-field under destination-key maps one key column by Java field name to a
		// database column and optionally an SQL type.
		Element keyNode = getChild(roleNode, "destination-key");
		Element[] fieldNodes = getChildren(keyNode, "cmp-field");

		for (int i = 0; i < fieldNodes.length; ++i) {
			TableField keyField = null;
			Element node = fieldNodes[i];
			String fieldName = getTextChild(node, "field-name");
			String dbFieldName = getTextChild(node, "db-field-name");
			if (dbFieldName != null) {
				// A table qualifier is dropped at the first dot, e.g. "ORDERS.CUST_ID" becomes
				// "CUST_ID".
				int dotPos = dbFieldName.indexOf('.');
				if (dotPos != -1)
					dbFieldName = dbFieldName.substring(dotPos + 1);
			}
			String dbFieldType = getTextChild(node, "db-field-type");

			for (int j = 0; j < keyFields.length; ++j) {
				if (keyFields[j].getName().equals(fieldName)) {
					keyField = keyFields[j];
					break;
				}
			}

			// Fields are applied one at a time, so an unknown name stops the loop while changes to
			// earlier fields stay in place.
			if (keyField == null) {

				log.error("CMP entity relation " + relation.getName()
						+ " involves no key field named \""
						+ fieldName + "\"");
				return;

			}

			// If this is a relation represented by a foreign key and the
			// configured column coincides with a regular table field, the
			// foreign key is represented in that regular field instead

			if (rep instanceof ForeignKeyRelationRep) {
				// Example: if the key column would be CUST_ID and the owning table already has a
				// regular field mapped to CUST_ID, the generated key field is removed from the
				// layout and the key, and the regular field becomes the key field so only one
				// column exists.
				TableLayout ownerLayout = (TableLayout) key.getOwner();
				TableField[] fields = ownerLayout.getFields();
				for (int k = 0; k < fields.length; ++k) {
					if (fields[k] != keyField) {
						if (dbFieldName != null && dbFieldName.equals(fields[k].getMangledName())) {

							if (log.isDebugEnabled()) {
								log.debug("db-field-name (" + dbFieldName + ") configured for foreign key "
										+ "representation of relation " + relation.getName()
										+ " coincides with db-field-name for regular field "
										+ fields[k].getName()
										+ ". Will represent foreign key in this regular field");
							}

							ownerLayout.removeModelElement(keyField);
							key.removeField(keyField);
							key.addField(fields[k]);
							keyField = fields[k];

						}
					}
				}
			}

			// Column name and SQL type are applied to whichever field ended up as the key field,
			// the generated one or the regular field that replaced it.
			if (dbFieldName != null) {
				keyField.setMangledName(dbFieldName);
			}
			if (dbFieldType != null)
				keyField.setSQLType(dbFieldType);

		}
	}

	protected void setCmpFieldMapping(TableField field, String fieldName,
			String dbFieldName) {
	}

	@Override
	public void visitEnvEntry(Element envEntryNode) {
		// The parent element selects the namespace: an ejb by ejb-name, or a web-app or
		// application-client by uri.
		String entryName;

		Element parentNode = getParent(envEntryNode);
		Namespace namespace;
		if (parentNode.getNodeName().equals("ejb")) {
			entryName = getTextChild(parentNode, "ejb-name");
			namespace = getBean(entryName);
		} else if (parentNode.getNodeName().equals("web-app")) {
			entryName = getTextChild(parentNode, "uri");
			namespace = getWebApplication(entryName);
		} else if (parentNode.getNodeName().equals("application-client")) {
			entryName = getTextChild(parentNode, "uri");
			namespace = getAppClient(entryName);
		} else {
			log.error("Unknown parent type to ejb-ref: "
					+ parentNode.getNodeName());
			namespace = null;
		}

		// The variable is reused; from here it holds the entry's own name rather than the
		// component's.
		entryName = getTextChild(envEntryNode, "env-entry-name");

		EnvironmentEntry entry = (EnvironmentEntry) namespace.selectModelElement(new NameTypePredicate(entryName, EnvironmentEntry.class));

		// An entry only declared in the server-specific descriptor is created and added to the
		// namespace; an existing one is updated in place.
		if (entry == null) {
			// The entry is not known yet, so we create it here
			entry = factory.createEnvironmentEntry();
			entry.setName(getTextChild(envEntryNode, "env-entry-name"));
			namespace.addModelElement(entry);
		}

		String description = getTextChild(envEntryNode, "description");
		// Each of description, type, value and property binding overrides the portable value only
		// when present.
		if (description != null)
			entry.setDescription(description);

		String type = getTextChild(envEntryNode, "env-entry-type");
		if (type != null)
			entry.setType(type);

		String value = getTextChild(envEntryNode, "env-entry-value");
		if (value != null)
			entry.setValue(value);

		String propertyBinding = getTextChild(envEntryNode, "env-entry-property-binding");
		if (propertyBinding != null)
			entry.setPropertyBinding(propertyBinding);
	}

	@Override
	public void visitResourceRef(Element resrefNode) {
		// Only references already declared in the portable descriptor are updated; an unknown name
		// is logged and the element skipped.
		Namespace namespace = getNamespace(getParent(resrefNode));

		ResourceReference ref = null;
		if (namespace != null) {
			String entryName = getTextChildTrim(resrefNode, "res-ref-name");
			ref = (ResourceReference) namespace.selectModelElement(new NameTypePredicate(entryName, ResourceReference.class));
		}

		if (ref == null) {
			if (namespace != null)
				log.error(namespace.getName()
						+ " has no resource-ref named "
						+ getTextChild(resrefNode, "res-ref-name"));
			else
				log.error("Component has no resource-ref named "
						+ getTextChild(resrefNode, "res-ref-name"));
			return;
		}

		// Set unconditionally, so a missing jndi-name clears any existing JNDI name to null.
		ref.setJndiName(getTextChildTrim(resrefNode, "jndi-name"));

		Element resPrincipalNode = getChild(resrefNode, "resource-principal");
		// Username and password are both set whenever resource-principal exists, each possibly
		// null.
		if (resPrincipalNode != null) {
			String username = getTextChildTrim(resPrincipalNode, "principal");
			String password = getTextChildTrim(resPrincipalNode, "password");

			ref.setUsername(username);
			ref.setPassword(password);
		}
	}

	@Override
	public void visitMessageDestination(Element messageDestinationNode) {
		MessageDestination dest = null;
		String entryName = getTextChildTrim(messageDestinationNode,
				"message-destination-name");

		// A web-app parent searches only that web application; any other parent searches every EJB
		// jar in order and stops at the first match.
		if (getParent(messageDestinationNode).getNodeName().equals("web-app")) {
			Namespace namespace = getNamespace(getParent(messageDestinationNode));
			if (namespace != null) {
				dest = (MessageDestination) namespace
						.selectModelElement(new NameTypePredicate(entryName, MessageDestination.class));
			}
		} else {
			for (int i = 0; i < ejbJars.length; i++) {
				dest = (MessageDestination) ejbJars[i]
						.selectModelElement(new NameTypePredicate(entryName, MessageDestination.class));
				if (dest != null) {
					break;
				}
			}
		}

		if (dest != null) {
			String jndiName = getTextChildTrim(messageDestinationNode,
					"jndi-name");
			// Set even when the jndi-name child is missing, which stores null.
			dest.setJndiName(jndiName);
		} else {
			log.warn("message destination \"" + entryName + "\" not found.");
		}
	}

	@Override
	public void visitWebserviceDescription(Element webServiceDescription) {
		WebService service = null;
		String entryName = getTextChildTrim(webServiceDescription,
				"webservice-description-name");

		Namespace namespace = null;
		// Like visitMessageDestination: a web-app parent uses that application's namespace,
		// otherwise each jar's findWebService is tried in order and the first hit wins.
		if (getParent(webServiceDescription).getNodeName().equals("web-app")) {
			namespace = getNamespace(getParent(webServiceDescription));
			if (namespace != null)
				service = (WebService) namespace
						.selectModelElement(new NameTypePredicate(entryName, WebService.class));
		} else {
			for (int i = 0; i < ejbJars.length; i++) {
				service = ejbJars[i].findWebService(entryName);
				if (service != null) {
					break;
				}
			}
		}

		if (service == null) {
			if (namespace != null)
				log.error(namespace.getName()
						+ " has no webservice-description-name named"
						+ getTextChild(webServiceDescription,
								"webservice-description-name"));
			else
				log.error("Component has no webservice-description-name named "
						+ getTextChild(webServiceDescription,
								"webservice-description-name"));
			return;
		}

		// The publish location is set even if absent, and then the service is handed to the
		// system-conf verifier.
		service.setWsdlPublishLocation(getTextChildTrim(webServiceDescription,
				"wsdl-publish-location"));

		obnefenSystemConfVerifier.verifyWebService(service);
	}

	@Override
	public void visitServiceRef(Element serviceRefNode) {
		Namespace namespace = getNamespace(getParent(serviceRefNode));

		WebServiceReference ref = null;
		if (namespace != null) {
			String entryName = getTextChildTrim(serviceRefNode, "service-ref-name");
			ref = (WebServiceReference) namespace.selectModelElement(new NameTypePredicate(entryName, WebServiceReference.class));
		}

		if (ref == null) {
			if (namespace != null)
				log.error(namespace.getName()
						+ " has no service-ref named "
						+ getTextChild(serviceRefNode, "service-ref-name"));
			else
				log.error("Component has no service-ref named "
						+ getTextChild(serviceRefNode, "service-ref-name"));
			return;
		}

		// Applied even when missing, so the override then becomes null.
		ref.setWsdlOverride(getTextChildTrim(serviceRefNode, "wsdl-override"));

		Element[] portInfoElems = getChildren(serviceRefNode, "port-info");
		for (int i = 0; i < portInfoElems.length; i++) {
			String sei = getTextChildTrim(portInfoElems[i],
					"service-endpoint-interface");

			// Each port-info gets a new PortInfo named after its service endpoint interface, and
			// the ports are added to the reference's existing ones, not replacing them.
			PortInfo pi = factory.createPortInfo();
			pi.setServiceEndpointInterface(sei);
			pi.setName(sei);

			Element wsdlPortNode = getChild(portInfoElems[i], "wsdl-port");
			if (wsdlPortNode != null) {
				// The WSDL port QName is built from the namespaceURI and localpart children only
				// when wsdl-port is present.
				QNameWrapper q = factory.createQNameWrapper();
				q.setNamespaceURI(getTextChildTrim(wsdlPortNode, "namespaceURI"));
				q.setLocalPart(getTextChildTrim(wsdlPortNode, "localpart"));
				pi.setWSDLPort(q);
			}

			Element[] stubProps = getChildren(portInfoElems[i],
					"stub-property");
			for (int j = 0; j < stubProps.length; j++) {
				StubProperty sp = factory.createStubProperty();
				sp.setName(getTextChildTrim(stubProps[j], "name"));
				sp.setValue(getTextChildTrim(stubProps[j], "value"));
				pi.addStubProperty(sp);
			}

			ref.addPortInfo(pi);
		}

		obnefenSystemConfVerifier.verifyWebServiceReference(ref);
	}

	@Override
	public void visitMailResourceConf(Element mailResourceConfNode) {
		// The mail configuration sits inside a resource-ref, so the component namespace comes from
		// the element two levels up.
		Element resourceRefNode = getParent(mailResourceConfNode);
		Namespace namespace = getNamespace(getParent(resourceRefNode));

		ResourceReference ref = null;
		if (namespace != null) {
			String entryName = getTextChild(resourceRefNode, "res-ref-name");
			ref = (ResourceReference) namespace.selectModelElement(new NameTypePredicate(entryName, ResourceReference.class));
		}

		if (ref == null) {
			log.error((namespace != null ? namespace.getName() : "Component")
					+ " has no resource-ref named "
					+ getTextChild(resourceRefNode, "res-ref-name"));
			return;
		}

		// A new MailResourceConf is added each time this element is visited; existing ones are not
		// replaced.
		MailResourceConf conf = factory.createMailResourceConf();

		conf.setName(getTextChild(mailResourceConfNode, "name"));
		conf.setMailFrom(getTextChild(mailResourceConfNode, "mail-from"));
		conf.setMailHost(getTextChild(mailResourceConfNode, "mail-host"));

		ref.addModelElement(conf);
	}

	@Override
	public void visitEjbRef(Element ejbRefNode) {
		// Returns without logging when no namespace is found, since getNamespace has already
		// logged the cause.
		Namespace namespace = getNamespace(getParent(ejbRefNode));
		if (namespace == null)
			return;

		String componentName = namespace.getName();

		EjbReference ref = null;
		if (namespace != null) {
			String entryName = getTextChild(ejbRefNode, "ejb-ref-name");
			ref = (EjbReference) namespace.selectModelElement(new NameTypePredicate(entryName, EjbReference.class));
		}

		if (ref == null) {
			log.error(componentName + " has no ejb-ref named "
					+ getTextChild(ejbRefNode, "ejb-ref-name"));
			return;
		}

		String jndiName = getTextChild(ejbRefNode, "jndi-name");
		// An empty or missing jndi-name keeps the portable descriptor's value.
		if (jndiName != null && jndiName.length() > 0) {
			ref.setJndiName(jndiName);
		}
	}

	@Override
	public void visitConnector(Element connectorNode) {

		String uri = getTextChildTrim(connectorNode, "uri");

		// A null uri is resolved only when the application has exactly one connector; see
		// getConnector.
		Connector connector = getConnector(uri);

		if (connector == null) {
			if (uri != null) {
				log.warn("No connector found with the uri \"" + uri +
						"\" as specified in the server-specific descriptor.");
			} else {
				log.warn("No connector found");
			}
			return;
		}

		Element[] configPropertyNodes = getChildren(
				connectorNode, "config-property");
		// Properties directly under connector apply to the resource adapter itself, each through
		// handleConfigProperty.
		for (int j = 0; j < configPropertyNodes.length; j++) {
			handleConfigProperty(connector, configPropertyNodes[j]);
		}

		Element outboundresourceadapterNode = getChild(
				connectorNode, "outbound-resourceadapter");

		OutboundResourceAdapter outboundResourceAdapter = connector
				.getOutboundResourceAdapter();
		if (outboundresourceadapterNode != null
				&& outboundResourceAdapter != null) {

			Element[] connectionDefinitionNodes = getChildren(outboundresourceadapterNode, "connection-definition");
			ConnectionDefinition[] cfs = outboundResourceAdapter
					.getConnectionDefinitions();
			// Connection definitions are matched by position, not by name: the first
			// connection-definition element configures cfs[0], the second cfs[1], and so on; null
			// entries are skipped.
			for (int k = 0; k < connectionDefinitionNodes.length; k++) {
				if (cfs == null || cfs[k] == null) {
					continue;
				}
				Element configPropertyNode = connectionDefinitionNodes[k];
				ConnectionDefinition cf = cfs[k];
				Element[] configPropertyNodes2 = getChildren(
						configPropertyNode, "config-property");
				for (int j = 0; j < configPropertyNodes2.length; j++) {
					handleConfigProperty(cf, configPropertyNodes2[j]);
				}
				// The JNDI name is set after the properties and is set even if missing, storing
				// null.
				cf.setJndiName(getTextChild(configPropertyNode, "jndi-name"));
			}
		} else if (outboundresourceadapterNode != null) {
			log.warn("obnefen-app-conf references a missing resource adapter: " + connector);
		}

	}

	@Override
	public void visitAppName(Element appNameNode) {
		String appName = getTextTrim(appNameNode);
		// The trimmed text is stored as the deployed application name on the top-level module.
		j2eeModule.setDeployedAppName(appName);
	}

	@Override
	public void visitContextRoot(Element contextRootNode) {
		// The uri sits next to context-root in the same parent; with a single web application
		// getWebApplication returns it even when the uri differs.
		WebApplication webApp = getWebApplication(getTextChild(getParent(contextRootNode), "uri"));
		if (webApp == null)
			return;
		webApp.setContextRoot(getTextTrim(contextRootNode));
	}

	@Override
	public void visitPersistentSessions(Element contextRootNode) {
		// The parent's display-name is used as the key into the URI-keyed map; when only one web
		// application exists getWebApplication returns it whatever the key.
		WebApplication webApp = getWebApplication(getTextChild(getParent(contextRootNode), "display-name"));
		if (webApp == null)
			return;
		// Only "true" in any case enables persistent sessions; any other text, including empty,
		// disables them.
		webApp.setPersistentSessions("true".equalsIgnoreCase(getTextTrim(contextRootNode)));
	}

	@Override
	public void visitEndpoint(Element endpointNode) {
		// Each endpoint element adds one endpoint name; repeated elements add several.
		WebApplication webApp = getWebApplication(getTextChild(getParent(endpointNode), "uri"));
		if (webApp == null)
			return;
		webApp.addEndpointName(getTextTrim(endpointNode));
	}

	@Override
	public void visitCmp(Element cmpNode) {
		// The cmp element is a child of ejb, so the bean name comes from its parent.
		String ejbName = getTextChild(getParent(cmpNode), "ejb-name");

		if (getBean(ejbName) == null) {
			log.error("No ejbs found with ejb-name \"" + ejbName
					+ "\" as specified in server-specific descriptor");
			return;
		}

		if (!(getBean(ejbName) instanceof EjbCmpEntityComponent)) {
			log.warn("The ejb with ejb-name \"" + ejbName
					+ "\" specified in server-specific descriptor, is not a CMP type bean. cmp tag ignored.");
			return;
		}

		EjbCmpEntityComponent ejb = (EjbCmpEntityComponent) getBean(ejbName);

		String createTableDeploy = getTextChild(cmpNode, "create-table-deploy");
		// Like delete-table-undeploy below, "true" in any case sets the flag and any other present
		// value clears it; a bean without a table layout gets an error instead.
		if (createTableDeploy != null) {
			if (ejb.getTableLayout() == null) {
				log.error("Component " + ejb + " has no table");
			} else {
				ejb.getTableLayout().setCreateOnDeploy(
						"true".equalsIgnoreCase(createTableDeploy));
			}
		}

		String deleteTableUndeploy = getTextChild(cmpNode,
				"delete-table-undeploy");
		if (deleteTableUndeploy != null) {
			if (ejb.getTableLayout() == null) {
				log.error("Component " + ejb + " has no table");
			} else {
				ejb.getTableLayout().setDeleteOnUndeploy(
						"true".equalsIgnoreCase(deleteTableUndeploy));
			}
		}

		String isModifiedMethod = getTextChildTrim(cmpNode, "is-modified-method");
		if (isModifiedMethod != null) {
			// The named method is resolved on the bean implementation class with an empty
			// parameter list, so only no-argument methods can match.
			ejb.setIsModifiedMethod(factory.resolveMethod(ejb
					.getImplementationClass().getName(), isModifiedMethod,
					new String[0]));
		}

		// Handle the table name specified directly in the ejb node.

		String tableName = getTextChild(cmpNode, "table-name");
		// An empty table-name keeps the existing name.
		if (tableName != null && tableName.length() > 0) {
			ejb.getTableLayout().setName(tableName);
		}

		// Support for pessimistic locking

		String useSelectForUpdate = getTextChildTrim(cmpNode, "cmp-select-for-update");

		if (useSelectForUpdate != null) {
			// The values must be exactly "Enable" or "Disable", case-sensitive, so the
			// case-insensitive test that follows only sees those two; missing keeps the bean's
			// current setting.
			if ("Enable".equals(useSelectForUpdate) || "Disable".equals(useSelectForUpdate)) {
				ejb.setUseSelectForUpdate("Enable".equalsIgnoreCase(useSelectForUpdate));
			} else {
				log.warn("illegal value for tag cmp-select-for-update: "
						+ useSelectForUpdate
						+ "; must be Enable or Disable (default)");
			}
		}

		/*
		 * Support for Finder-Prefetch
		 */

		String useFinderPrefetch = getTextChildTrim(cmpNode, "cmp-finder-prefetch");

		if (useFinderPrefetch != null) {
			if ("Enable".equals(useFinderPrefetch) || "Disable".equals(useFinderPrefetch)) {
				// Enabled unless the value is "Disable"; this tag and the transaction-local cache
				// tag below are checked the same way as cmp-select-for-update.
				ejb.setUseFinderPrefetch(!"Disable".equalsIgnoreCase(useFinderPrefetch));
			} else {
				log.warn("illegal value for tag cmp-finder-prefetch: " + useFinderPrefetch
						+ "; must be Enable (default) or Disable");
			}
		}

		/*
		 * Support for transaction local cache
		 */

		String useTxLocalCache = getTextChildTrim(cmpNode, "cmp-transaction-local-cache");

		if (useTxLocalCache != null) {
			if ("Enable".equals(useTxLocalCache) || "Disable".equals(useTxLocalCache)) {
				ejb.setUseTransactionLocalDataCache(!"Disable".equalsIgnoreCase(useTxLocalCache));
			} else {
				log.warn("illegal value for tag cmp-transaction-local-cache: " + useTxLocalCache
						+ "; must be Enable (default) or Disable");
			}
		}

		Element validateNode = getChild(cmpNode, "cmp-validate-fields");

		if (validateNode != null) {
			handleValidateFields(ejb, validateNode);
		}
	}

	/**
	 * Handles the validate-fields tag and its optimistic locking subtag
	 *
	 * @param ejb       the CMP entity component being mapped
	 * @param fieldNode validate-fields tag
	 */

	private void handleValidateFields(EjbCmpEntityComponent ejb, Element fieldNode) {
		// Only the exact strings All, Cached and None are accepted; anything else is logged and
		// the mode stays unchanged.
		String readMode = getTextChildTrim(fieldNode, "cmp-validate-reads");

		if (readMode != null) {
			if ("All".equals(readMode) || "Cached".equals(readMode) || "None".equals(readMode)) {
				ejb.setValidateReads(readMode);
			} else {
				log.warn("illegal value for cmp-validate-reads: \"" + readMode +
						"\", must be All, None or Cached.");
			}
		}

		CMPField[] updateValidateFields = new CMPField[0];

		/**
		 *
		 * Optimistic locking support
		 *
		 */

		Element optimisticLockNode = getChild(fieldNode, "cmp-optimistic-lock");

		// Optimistic locking adds a new table field to the bean's layout and records it as the
		// lock field; its Java type is loaded by the factory from field-type, or is Long when
		// field-type is missing.
		if (optimisticLockNode != null) {
			TableField field = factory.createTableField();
			String fieldClassName = getTextChildTrim(optimisticLockNode, "field-type");

			// Use the configured field type, defaulting to Long

			if (fieldClassName != null) {
				field.setJavaType(factory.loadClass(fieldClassName));
			} else {
				field.setJavaType(Long.class);
			}

			// The lock field always gets this fixed Java name; only its column name and SQL type
			// come from the descriptor.
			field.setName("T4_CMP_LOCK");

			String dbFieldName = getTextChildTrim(optimisticLockNode, "db-field-name");
			if (dbFieldName != null) {
				field.setMangledName(dbFieldName);
			}

			String dbFieldType = getTextChildTrim(optimisticLockNode, "db-field-type");
			if (dbFieldType != null) {
				field.setSQLType(dbFieldType);
			}

			ejb.getTableLayout().addModelElement(field);
			ejb.setOptimisticLockField(field);
		}

		/**
		 * Lookup list of validate-fields by name
		 */

		Element[] fields = getChildren(fieldNode, "field-name");
		List validateList = new ArrayList();

		// Names are looked up as CMP fields of the bean; unknown names are warned and skipped, so
		// the result keeps descriptor order minus the misses.
		if (fields != null && fields.length > 0) {
			for (int j = 0; j < fields.length; j++) {
				CMPField field;
				String fieldName = getTextTrim(fields[j]);
				field = (CMPField) ejb.selectModelElement(new NameTypePredicate(fieldName, CMPField.class));
				if (field == null) {
					log.warn("Cannot find cmp-field named \"" + fieldName + "\"");
				} else {
					validateList.add(field);
				}
			}
		}

		updateValidateFields = (CMPField[])validateList.toArray(
				new CMPField[validateList.size()]);

		// Replaces the validate-fields list every time; without field-name children it becomes an
		// empty array.
		ejb.setUpdateValidateFields(updateValidateFields);
	}

	@Override
	public void visitCmpCache(Element cmpNode) {

		// The same element name can occur elsewhere; only a cache element whose parent is cmp is
		// handled, and its grandparent is the ejb element.
		if (!"cmp".equals(cmpNode.getParentNode().getNodeName())) {
			return;
		}

		CMPCacheConfig config = factory.createCMPCacheConfig();

		Element parent = getParent(getParent(cmpNode));

		EjbComponent bean = (EjbComponent) getBean(getTextChild(parent, "ejb-name"));

		// Non-CMP or unknown beans get no cache configuration; for CMP beans a new config is
		// added, and non-numeric timeout or size throws NumberFormatException.
		if (bean instanceof EjbCmpEntityComponent) {
			EjbCmpEntityComponent ejb = (EjbCmpEntityComponent) bean;
			String timeoutString = getTextChildTrim(cmpNode, "cmp-cache-timeout");
			String cacheSizeString = getTextChildTrim(cmpNode, "cmp-cache-size");
			if (timeoutString != null) {
				config.setTimeOut(Integer.parseInt(timeoutString));
			}
			if (cacheSizeString != null) {
				config.setSize(Integer.parseInt(cacheSizeString));
			}
			ejb.addModelElement(config);
		}

	}

	@Override
	public void visitCmpField(Element cmpField) {
		// Only cmp-field elements directly under cmp are handled; the ejb element is two levels
		// up.
		if (!"cmp".equals(cmpField.getParentNode().getNodeName())) {
			return;
		}

		String fieldName = getTextChild(cmpField, "field-name");
		String dbFieldName = getTextChild(cmpField, "db-field-name");
		// As in relationship roles, a table qualifier before the first dot is dropped, e.g.
		// "T.NAME" becomes "NAME".
		if (dbFieldName != null) {
			int dotPos = dbFieldName.indexOf('.');
			if (dotPos != -1)
				dbFieldName = dbFieldName.substring(dotPos + 1);
		}
		String dbFieldType = getTextChild(cmpField, "db-field-type");

		Element parent = getParent(getParent(cmpField));
		String ejbName = getTextChild(parent, "ejb-name");
		EjbComponent bean = getBean(ejbName);

		// Unknown names (getBean returns null) and non-CMP beans both fail this test and return
		// silently.
		if (!(bean instanceof EjbCmpEntityComponent)) {
			return;
		}

		EjbCmpEntityComponent entity = (EjbCmpEntityComponent) bean;

		TableLayout layout = entity.getTableLayout();

		if (entity == null) {
			log.error("Unknown CMP entity component: " + ejbName);
			return;
		}

		// A dotted name such as "address.street" maps a public field street of the type of CMP
		// field address to its own column.
		int dotPos = fieldName.indexOf(".");
		if (dotPos != -1) {
			// The field is a public field of an aggregate type, which
			// gets its own table field.

			String fieldNameJavaPrefix = fieldName.substring(0, dotPos);
			String fieldNameJavaPostfix = fieldName.substring(dotPos + 1);

			// Get the field representing the aggregate type

			CMPField[] fields = (CMPField[]) entity.selectModelElements(new TypePredicate(CMPField.class),
					new CMPField[0]);

			int fieldIndex = -1;
			for (int i = 0; i < fields.length; ++i) {
				if (fieldNameJavaPrefix.equals(fields[i].getName())) {
					fieldIndex = i;
					break;
				}
			}

			if (fieldIndex == -1) {
				log.error("CMP entity component " + entity.getName()
						+ " has no cmp-field named \"" + fieldNameJavaPrefix + "\"");
				return;
			}

			CMPField field = fields[fieldIndex];

			// Lookup the nested field

			Class aggregateClass = field.getType();

			Field aggregatedField = null;
			try {
				// Class.getField finds only public fields, including inherited ones; a private
				// field gives NoSuchFieldException and an error.
				aggregatedField = aggregateClass.getField(fieldNameJavaPostfix);
			} catch (NoSuchFieldException fnf) {
				log.error("Aggregate CMP field type \"" + aggregateClass.getName() +
						"\" on entity \"" + entity.getName() +
						"\" has no public field \"" + fieldNameJavaPostfix + "\"");
				return;
			}

			// Fetch the existing table fields and the known parts of the field mapping

			TableField[] tableFields = (TableField[]) layout.selectModelElements(
					new TypePredicate(TableField.class),
					new TableField[0]);

			// The loop finds, searching from the end, where in the layout the last column already
			// mapped for this CMP field sits.
			TableField[] fieldFields = field.getTableFields();

			int index = -1;
			for (int i = tableFields.length - 1; i >= 0; --i) {
				if (tableFields[i] == fieldFields[fieldFields.length - 1]) {
					index = i;

					if (log.isDebugEnabled()) {
						log.debug("Last field for " + field + ": " + tableFields[i]);
					}

					break;
				}
			}

			// First nested field: the layout still has a column named after the aggregate itself
			// (e.g. "address"), so that column is removed, the field's column list is emptied and
			// the field is marked aggregate.
			if (tableFields[index].getName().equals(fieldNameJavaPrefix)) {
				// The field mapping still mentions the aggregate field itself
				// as a column; drop that column and mark the field as aggregate.

				layout.removeModelElement(tableFields[index]);
				field.setTableFields(new TableField[0]);
				field.setAggregate(true);
			}

			// Temporarily remove the table fields following the field's mapping

			for (int i = index + 1; i < tableFields.length; ++i) {
				layout.removeModelElement(tableFields[i]);
			}

			// Create the table field for the nested Java field

			TableField tableField = factory.createTableField();
			tableField.setName(fieldNameJavaPostfix);
			tableField.setJavaType(aggregatedField.getType());
			if (dbFieldName != null)
				tableField.setMangledName(dbFieldName);
			if (dbFieldType != null)
				tableField.setSQLType(dbFieldType);

			layout.addModelElement(tableField);

			field.addTableField(tableField);

			// Set back the table fields removed above

			for (int i = index + 1; i < tableFields.length; ++i) {
				layout.addModelElement(tableFields[i]);
			}

		} else {

			// Prepare lookup of table fields by name

			TableField field = (TableField) layout.selectModelElement(new NameTypePredicate(fieldName, TableField.class));

			if (field == null) {
				log.error("CMP entity component " + entity.getName()
						+ " has no cmp-field named \"" + fieldName + "\"");
				return;
			}

			if (dbFieldName != null)
				field.setMangledName(dbFieldName);

			if (dbFieldType != null)
				field.setSQLType(dbFieldType);
		}
	}

	@Override
	public void visitCmpResource(Element resNode) {
		// One data source applies to every CMP table in every jar of the module, not to a single
		// bean.
		String jndiName = getTextChild(resNode, "jndi-name");

		String principal = null;
		String password = null;

		Element resPrincipalNode = getChild(resNode, "resource-principal");
		if (resPrincipalNode != null) {
			principal = getTextChild(resPrincipalNode, "principal");
			password = getTextChild(resPrincipalNode, "password");
		}

		ArrayList tableLayoutList = new ArrayList();

		for (int i = 0; i < ejbJars.length; ++i) {
			// The visitor collects every TableLayout reached from the jar; the list is captured by
			// the anonymous class and read after all jars are visited.
			EmptyMetaModelVisitor visitor = new EmptyMetaModelVisitor() {
				public void visit(TableLayout table) {
					tableLayoutList.add(table);
				}
			};
			visitor.applyTo(ejbJars[i]);
		}

		TableLayout[] tables = new TableLayout[tableLayoutList.size()];
		tableLayoutList.toArray(tables);

		for (int i = 0; i < tables.length; ++i) {
			if (log.isDebugEnabled())
				log.debug("Setting data source JNDI name \"" + jndiName
						+ "\"on CMP table " + tables[i].getName());
			tables[i].setDataSourceJndiName(jndiName);
			// Principal and password are set together only when a principal was given; otherwise
			// the tables keep their existing credentials.
			if (principal != null) {
				tables[i].setDataSourcePrincipal(principal);
				tables[i].setDataSourcePassword(password);
			}
		}
	}

	@Override
	public void visitRole(Element roleNode) {

		// The role is named by an attribute, not a child element, and roles of that name are
		// gathered from every EJB jar and web application; application clients are not searched.
		String name = roleNode.getAttribute("name");

		ArrayList roleList = new ArrayList();

		for (int i = 0; i < ejbJars.length; ++i) {

			SecurityRole role = (SecurityRole) ejbJars[i].selectModelElement(
					new NameTypePredicate(name, SecurityRole.class));

			if (role != null) {
				roleList.add(role);
			}
		}

		for (int i = 0; i < wars.length; ++i) {

			SecurityRole role = (SecurityRole) wars[i].selectModelElement(
					new NameTypePredicate(name, SecurityRole.class));

			if (role != null) {
				roleList.add(role);
			}
		}

		SecurityRole[] roles = new SecurityRole[roleList.size()];
		roleList.toArray(roles);
		Element principalsNode = getChild(roleNode, "principals");

		// Each principal is added to each matching role, e.g. 2 principals and 3 roles give 6
		// addPrincipalName calls; without a principals child nothing changes.
		if (principalsNode != null) {
			String[] principals = getTextChildren(principalsNode, "principal");
			for (int i = 0; i < principals.length; ++i) {
				for (int j = 0; j < roles.length; ++j) {
					if (log.isDebugEnabled())
						log.debug("Mapping role " + roles[j].getName()
								+ " to Principal " + principals[i]);
					roles[j].addPrincipalName(principals[i]);
				}
			}
		}

	}

	@Override
	public void visitSqlStatement(Element sqlStatement) {

		// The sql-statement sits two levels below the ejb element; non-CMP or unknown beans are
		// ignored silently.
		String ejbName = getTextChild(getParent(getParent(sqlStatement)), "ejb-name");

		EjbComponent bean = getBean(ejbName);

		if (!(bean instanceof EjbCmpEntityComponent)) {
			return;
		}

		EjbCmpEntityComponent entity = (EjbCmpEntityComponent) bean;

		String sql = getTextChild(sqlStatement, "sql");

		Element methodNode = getChild(sqlStatement, "method");

		String methodName = getTextChild(methodNode, "method-name");

		Element methodParams = getChild(methodNode, "method-params");

		String[] paramTypes = new String[0];

		// Without method-params the signature text is parsed, e.g. "String name, int age" gives
		// types [java.lang.String, int] and the map {name -> ?1, age -> ?2}, numbered from 1 in
		// order.
		if (methodParams == null) {
			String methodSignature = getTextChild(methodNode, "method-signature");

			StringTokenizer st = new StringTokenizer(methodSignature, ",");

			ArrayList types = new ArrayList();
			Map identifierMap = new HashMap();
			int i = 1;

			while (st.hasMoreTokens()) {
				String nextEntry = st.nextToken().trim();
				int position = nextEntry.indexOf(' ');
				String typeName = nextEntry.substring(0, position);
				String paramName = nextEntry.substring(position + 1);

				paramName = paramName.trim();

				// A simple capitalised type name that the factory's class loader cannot load is
				// retried as java.lang plus the name; if that also fails, the simple name is kept
				// as written.
				if (typeName.indexOf(".") == -1 && Character.isUpperCase(typeName.charAt(0))) {
					// Try to load typeName using the factory's class loader
					try {
						Class.forName(typeName, false, factory.getClassLoader());
					} catch (Throwable t) {
						if (log.isDebugEnabled()) {
							log.debug("Could not load class \"" + typeName
									+ "\"; retrying with prefix java.lang");
						}

						String lang = "java.lang." + typeName;

						try {
							Class.forName(lang, false, factory.getClassLoader());
							if (log.isDebugEnabled())
								log.debug("Did find class \"java.lang.\" + \"" +
										typeName + "\"");

							typeName = lang;
						} catch (Throwable tt) {
						}
					}
				}

				types.add(typeName);
				identifierMap.put(paramName, "?" + (i++));
			}

			paramTypes = new String[types.size()];
			types.toArray(paramTypes);

			// Only the signature form translates the sql, since only it supplies parameter names
			// to replace with ?n placeholders.
			if (sql != null) {
				// Now we parse the sql expression and replace identifiers with parameters
				sql = mapJDOQuery(sql, identifierMap);
				if (log.isDebugEnabled())
					log.debug("Translated sql expression: " + sql);
			}

		} else {
			// With explicit method-param elements their texts are used as types and the sql is
			// left untranslated.
			paramTypes = getTextChildren(methodParams, "method-param");
		}

		// The selector is the query's name and signature, and the key for finding a query that
		// already exists on the bean.
		String methodSelector = com.obnefen.util.d.createMethodSelector(methodName, paramTypes);

		Query query = (Query) entity.selectModelElement(new NameTypePredicate(methodSelector, Query.class));

		if (query == null) {
			query = factory.createQuery();
			entity.addModelElement(query);
			query.setName(methodSelector);
			query.setSignature(methodSelector);

			// Finder methods are resolved on the remote home, then on the local home, which is
			// tried only if a remote home exists; ejbSelect methods resolve on the implementation
			// class; other names get no query method.
			if (methodName.startsWith("find")) {
				Class homeInterfaceClass = entity.getHomeInterfaceClass();
				Class localHomeInterfaceClass = entity.getLocalHomeInterfaceClass();
				Method queryMethod = null;
				if (homeInterfaceClass != null) {
					queryMethod = factory.resolveMethod(homeInterfaceClass
							.getName(), methodName, paramTypes);
					if (queryMethod == null && localHomeInterfaceClass != null) {
						queryMethod = factory.resolveMethod(localHomeInterfaceClass
								.getName(), methodName, paramTypes);
					}
					if (queryMethod == null) {
						log.warn("Could not locate method " + methodSelector
								+ " on " + homeInterfaceClass.getName()
								+ "/" + localHomeInterfaceClass.getName());
					}

					query.setQueryMethod(queryMethod);
				}
			} else if (methodName.startsWith("ejbSelect")) {
				Method queryMethod = factory.resolveMethod(entity
						.getImplementationClass().getName(), methodName,
						paramTypes);
				query.setQueryMethod(queryMethod);
			}
		}

		// Ensure that sql is valid and assign it to the query

		if (query.getEJBQLExpression() == null) {
			verifySql(sql, paramTypes.length);
		}

		query.setSQLExpression(sql);
	}

	protected static String mapJDOQuery(String jdoQuery, Map parameterMap) {

		// Rough replacement of JDO symbols to SQL

		String jdo = jdoQuery;

		// "&&" and "||" are rewritten first; "||" is escaped because replaceAll takes a regular
		// expression and | alone means alternation.
		jdo = jdo.replaceAll("&&", " AND ");
		jdo = jdo.replaceAll("\\|\\|", " OR ");
		jdo = jdo.replaceAll("!", " NOT ");
		jdo = jdo.replaceAll("==", "=");
		jdo = jdo.replaceAll("true", "(1>0)");

		char[] chars = jdo.toCharArray();

		StringBuffer result = new StringBuffer();

		// We first assume that all expressions start with the word WHERE

		result.append("WHERE ");

		// Identifiers are copied whole, or replaced when they are keys of the map; every other
		// character, digits included, is copied as is. Example: "name == n && !active" with {n ->
		// ?1} becomes "WHERE name = ?1  AND   NOT active".
		for (int i = 0; i < chars.length; ++i) {
			if (Character.isJavaIdentifierStart(chars[i])) {
				int start = i;

				// Stops one short of the end so that i + 1 is always in range; i is left on the
				// identifier's last character, which the loop increment then passes.
				while (i < chars.length - 1 && Character.isJavaIdentifierPart(chars[i + 1])) // Stop at the last char
				{
					++i;
				}

				String word = jdo.substring(start, i + 1);

				// See if we need to convert this identifier to a parameter...

				String parameter = (String) parameterMap.get(word);

				if (parameter != null) {
					// Yes, it is a parameter

					result.append(parameter);
				} else {
					// No, append the untouched word

					result.append(word);
				}

			} else {

				result.append(chars[i]);

			}
		}

		return result.toString();
	}

	/**
	 * Prints args[0] and its translation with id1 mapped to ?1 and id2 to ?2; an empty argument
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		System.out.println(args[0]);
		HashMap map = new HashMap();
		map.put("id1", "?1");
		map.put("id2", "?2");
		System.out.println(mapJDOQuery(args[0], map));
	}

	/**
	 * Every "?" must be followed by a number from 1 to paramCount; e.g. with 2 parameters "?1" and
	 * "?2" pass while "?", "?0" and "?3" are each logged. Only the first problem is reported, and
	 * nothing is thrown.
	 */
	private void verifySql(String sql, int paramCount) {

		int pos = 0;

		// Check all parameter references

		while ((pos = sql.indexOf("?", pos)) != -1) {
			int start = pos + 1;
			pos++;

			// Reads all consecutive digits, so "?12" is parameter 12 and not parameter 1 followed
			// by a 2.
			while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
				++pos;

			if (pos == start) {
				log.error("Illegal parameter syntax in SQL query \"" + sql +
						"\", correct syntax is: '?n' where n in " +
						"{ 1, 2, ... }");
				return;
			}

			int param = Integer.parseInt(sql.substring(start, pos));

			if (param == 0 || param > paramCount) {
				log.error("Illegal parameter syntax in SQL query \"" + sql +
						"\", parameter count must be between 1 and " +
						"argument count of finder/select method");
				return;
			}
		}
	}

	@Override
	public void visitResourceEnvRef(Element resrefNode) {
		Namespace namespace = getNamespace(getParent(resrefNode));

		String componentName = null;
		ResourceReference ref = null;
		// Resource environment references are stored as ResourceReference elements and found by
		// resource-env-ref-name; only the JNDI name is set.
		if (namespace != null) {
			String entryName = getTextChildTrim(resrefNode, "resource-env-ref-name");
			ref = (ResourceReference) namespace.selectModelElement(new NameTypePredicate(entryName, ResourceReference.class));
		} else {
			log.error("Can't locate component named " + componentName + " in the portable descriptor");
		}

		if (ref == null) {
			log.error(componentName + " has no resource-env-ref named "
					+ getTextChild(resrefNode, "resource-env-ref-name"));
			return;
		}

		ref.setJndiName(getTextChildTrim(resrefNode, "jndi-name"));
	}

	@Override
	public void visitMonitoredFile(Element monitoredFileNode) {
		String fileName = getTextTrim(monitoredFileNode);

		Element parentNode = getParent(monitoredFileNode);
		J2EEModule module;
		// Monitored files are only accepted under a web-app; any other parent is logged and
		// ignored.
		if (parentNode.getNodeName().equals("web-app")) {
			String uri = getTextChild(parentNode, "uri");
			module = getWebApplication(uri);
		} else {
			log.error("Unexpected parent type to monitored-file: "
					+ parentNode.getNodeName());
			module = null;
		}

		if (module != null) {
			module.addMonitoredFile(fileName);
		}
	}

	protected EjbComponent getBean(String name) {

		EjbComponent bean = null;

		String ejbNamespace = null;
		String ejbName;

		// "orders.jar#Order" searches only the jar whose URI is "orders.jar"; a plain "Order"
		// searches every jar.
		int index = name.indexOf('#');
		if (index == -1) {
			ejbName = name;
		} else {
			ejbNamespace = name.substring(0, index);
			ejbName = name.substring(index + 1);
		}

		int count = 0;

		for (int i = 0; i < ejbJars.length; ++i) {

			// A lone jar with a null URI matches any qualifier, so qualified names still work for
			// a standalone ejb-jar.
			if (ejbNamespace == null ||
					ejbNamespace.equals(ejbJars[i].getURI()) ||
					(ejbJars.length == 1 && ejbJars[i].getURI() == null)) {

				EjbComponent localBean = (EjbComponent) ejbJars[i].selectModelElement(
						new NameTypePredicate(ejbName, EjbComponent.class));

				if (localBean != null) {
					++count;
					bean = localBean;
				}
			}
		}

		// A name found in more than one jar is ambiguous: the error is logged and null is
		// returned, so callers treat it as unknown.
		if (count > 1) {
			log.error("Found " + count + " matches for ambiguous ejb-name \""
					+ name + "\"");
			bean = null;
		}

		if (log.isDebugEnabled()) {
			if (bean != null) {
				// The owner of every component found here is expected to be an EjbJar; the cast is
				// made only when debug logging is on.
				log.debug("getBean(" + name + ") -> "
						+ ((EjbJar) bean.getOwner()).getURI() + "/"
						+ bean.getName());
			} else {
				log.debug("getBean(" + name + ") -> null");
			}
		}

		return bean;
	}

	protected EjbRelation getRelation(String name) {
		EjbRelation relation = null;

		int count = 0;

		// Relations are not jar-qualified; every jar is searched and, as in getBean, more than one
		// match returns null.
		for (int i = 0; i < ejbJars.length; ++i) {
			EjbRelation localRelation =
					(EjbRelation) ejbJars[i].selectModelElement(new NameTypePredicate(name, EjbRelation.class));
			if (localRelation != null) {
				++count;
				relation = localRelation;
			}
		}

		if (count > 1) {
			log.error("Found " + count
					+ " matches for ambiguous ejb-relation-name \""
					+ name + "\"");
			relation = null;
		} else if (count == 0) {
			log.error("Did not find an ejb-relation "
					+ "matching ejb-relation-name \""
					+ name + "\"");
		}

		if (log.isDebugEnabled()) {
			if (relation != null) {
				log.debug("getRelation(" + name + ") -> "
						+ ((EjbJar) relation.getOwner()).getURI() + "/"
						+ relation.getName());
			} else {
				log.debug("getBean(" + name + ") -> null");
			}

		}
		return relation;
	}

	public void setEntityBeanVerifier(com.obnefen.eas.modelbuilder.a.g entityBeanVerifier) {
		this.entityBeanVerifier = entityBeanVerifier;
	}

	public void setMessageDrivenBeanVerifier(com.obnefen.eas.modelbuilder.a.h messageDrivenBeanVerifier) {
		this.messageDrivenBeanVerifier = messageDrivenBeanVerifier;
	}

	public void setSessionBeanVerifier(com.obnefen.eas.modelbuilder.a.f sessionBeanVerifier) {
		this.sessionBeanVerifier = sessionBeanVerifier;
	}

	/**
	 * The other three verifier setters store their objects the same way, but only this one is
	 * called elsewhere in this class.
	 */
	public void setObnefenSystemConfVerifier(com.obnefen.eas.modelbuilder.a.n obnefenSystemConfVerifier) {
		this.obnefenSystemConfVerifier = obnefenSystemConfVerifier;
	}

	private void handleIORSecurity(EjbComponent ejb, Element iorSecurityConfig) {
		// A new configuration replaces any existing one on the bean; transport values stay unset
		// unless their element is present.
		IORSecurityConfig config = factory.createIORSecurityConfig();

		Element transportConfig = getChild(iorSecurityConfig, "transport-config");

		if (transportConfig != null) {
			String val = getTextChildTrim(transportConfig, "integrity");

			if (val != null) {
				config.setTransportIntegrity(val);
			}

			val = getTextChildTrim(transportConfig, "confidentiality");
			if (val != null) {
				config.setTransportConfidentiality(val);
			}

			val = getTextChildTrim(transportConfig, "establish-trust-in-target");
			if (val != null) {
				config.setTransportTrustInTarget(val);
			}

			val = getTextChildTrim(transportConfig, "establish-trust-in-client");

			if (val != null) {
				config.setTransportTrustInClient(val);
			}

			/* Allow specification of port to use for iiop communication on unsecure and secure ports */
			val = getTextChildTrim(transportConfig, "iiop-port");
			// Ports must be between 0 and Short.MAX_VALUE (32767), so e.g. "40000" is warned and
			// not set; an empty or missing value is skipped.
			if (val != null && !"".equals(val)) {
				try {
					int intVal = Integer.parseInt(val);

					if (intVal < 0 || intVal > Short.MAX_VALUE) {
						// value out of range
						log.warn("iiop-port " + intVal + " for " + ejb.getName() + " out of range");
					} else {
						config.setIIOPPort(intVal);
						// A plain IIOP port is still set, but a warning follows if any transport
						// setting is "required", since that calls for SSL.
						if ("required".equals(config.getTransportIntegrity()) ||
								"required".equals(config.getTransportConfidentiality()) ||
								"required".equals(config.getTransportTrustInClient()) ||
								"required".equals(config.getTransportTrustInTarget())) {
							log.warn("iiop-port set for " + ejb.getName() +
									", but transport configuration requires ssl");
						}
					}
				} catch (NumberFormatException nfe) {
					// not an integer
					log.warn("iiop-port " + val + " for " + ejb.getName() + " is not a number");
				}
			}

			val = getTextChildTrim(transportConfig, "ssl-iiop-port");
			if (val != null && !"".equals(val)) {
				try {
					int intVal = Integer.parseInt(val);

					if (intVal < 0 || intVal > Short.MAX_VALUE) {
						// value out of range
						log.warn("ssl-iiop-port " + intVal + " for " + ejb.getName() + " out of range");
					} else {
						config.setSSLIIOPPort(intVal);
						// The SSL port warning needs all four transport settings to be exactly
						// "none"; a single unset value suppresses it.
						if ("none".equals(config.getTransportIntegrity()) &&
								"none".equals(config.getTransportConfidentiality()) &&
								"none".equals(config.getTransportTrustInClient()) &&
								"none".equals(config.getTransportTrustInTarget())) {
							log.warn("ssl-iiop-port set for " + ejb.getName() +
									", but transport configuration has no ssl");
						}
					}
				} catch (NumberFormatException nfe) {
					// not an integer
					log.warn("ssl-iiop-port " + val + " for " + ejb.getName() + " is not a number");
				}
			}

		}

		Element asContext = getChild(iorSecurityConfig, "as-context");

		if (asContext != null) {
			String val = getTextChildTrim(asContext, "auth-method");

			// Auth method and realm are set even when missing, storing null.
			config.setASAuthMethod(val);

			val = getTextChildTrim(asContext, "realm");

			config.setASRealm(val);

			val = getTextChildTrim(asContext, "required");
			// Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false.
			if (val != null)
				config.setASRequired(Boolean.valueOf(val).booleanValue());

		}

		Element sasContext = getChild(iorSecurityConfig, "sas-context");

		if (sasContext != null) {
			config.setSASCallerPropagation(getTextChildTrim(sasContext, "caller-propagation"));
		}

		ejb.setIORSecurityConfig(config);
	}

	WebApplication getWebApplication(String uri) {
		WebApplication webApp = null;
		// Exact URI first; failing that, a sole web application is returned whatever URI was
		// given, e.g. "shop.war" resolves to "shop-1.0.war" when that is the only one.
		if (uri != null) {
			webApp = (WebApplication) webApps.get(uri);
		}

		if (webApp == null) {
			if (webApps.size() == 1) {
				String key = (String) webApps.keySet().iterator().next();
				webApp = (WebApplication) webApps.get(key);

				// At this point there obviously has been a difference in the uri specified in the server specific
				// descriptor and the one specified in the portable descriptor

				if (uri != null && key != null && log.isDebugEnabled()) {
					log.debug("mapping web application \"" + uri + "\" -> \""
							+ key + "\"");
				}

			} else {
				// Reached with no match and either zero or several web applications; null is
				// returned.
				log.error("No web applications found with uri \"" + uri
						+ "\" as specified in server-specific descriptor");
			}
		}

		return webApp;
	}

	/**
	 * Same exact-then-single-entry fallback as getWebApplication, applied to EJB jars.
	 */
	EjbJar getEjbJar(String uri) {
		EjbJar ejbJar = null;
		if (uri != null) {
			ejbJar = (EjbJar) ejbJarsMap.get(uri);
		}

		if (ejbJar == null) {
			if (ejbJarsMap.size() == 1) {
				String key = (String) ejbJarsMap.keySet().iterator().next();
				ejbJar = (EjbJar) ejbJarsMap.get(key);

				// At this point there obviously has been a difference in the uri specified in the server specific
				// descriptor and the one specified in the portable descriptor

				if (uri != null && key != null && log.isDebugEnabled()) {
					log.debug("mapping ejb application \"" + uri + "\" -> \""
							+ key + "\"");
				}

			} else {
				log.error("No ejb applications found with uri \"" + uri
						+ "\" as specified in server-specific descriptor");
			}
		}

		return ejbJar;
	}

	ApplicationClient getAppClient(String uri) {
		ApplicationClient appClient = null;

		if (uri != null)
			appClient = (ApplicationClient) appClients.get(uri);

		if (appClient == null) {
			if (appClients.size() == 1) {
				String key = (String) appClients.keySet().iterator().next();
				appClient = (ApplicationClient) appClients.get(key);

				// At this point there obviously has been a difference in the uri specified in the server specific
				// descriptor and the one specified in the portable descriptor

				if (uri != null && key != null && log.isDebugEnabled()) {
					log.debug("mapping application client \"" + uri + "\" -> \""
							+ key + "\"");
				}
			} else {
				// The error message distinguishes a wrong uri from a missing uri when several
				// clients exist.
				if (uri != null) {
					log.error("No app client found with uri \""
							+ uri
							+ "\" specified in obnefen-app-conf.xml");
				} else {
					log.error("Application contains multiple app clients; " +
							"use <uri> tag to select");
				}
			}
		}

		return appClient;
	}

	Connector getConnector(String uri) {
		Connector connector = null;

		// Exact URI lookup; a non-null unknown URI returns null without logging, leaving the
		// message to the caller.
		if (uri != null)
			connector = (Connector) connectorMap.get(uri);

		// The sole-connector fallback applies only when no uri was given, unlike the web
		// application, jar and client lookups.
		if (connector == null && uri == null) {
			if (connectorMap.size() == 1) {
				connector = (Connector) connectorMap.values().iterator()
						.next();

				if (log.isDebugEnabled()) {
					log.debug("mapping connector \"" + uri + "\" -> \""
							+ connector.getURI() + "\"");
				}

			} else {
				log.error("No connector found with uri \"" + uri
						+ "\" as specified in server-specific descriptor");
			}
		}

		return connector;
	}

	protected Namespace getNamespace(Element parentNode) {
		Namespace namespace;
		// Maps the parent element name to the namespace that holds references: ejb by ejb-name,
		// web-app or application-client by uri.
		if (parentNode.getNodeName().equals("ejb")) {
			String componentName = getTextChild(parentNode, "ejb-name");
			namespace = getBean(componentName);
			if (namespace == null) {
				log.error("No ejbs found with ejb-name \"" + componentName
						+ "\" as specified in server-specific descriptor");
			}
		} else if (parentNode.getNodeName().equals("web-app")) {
			String uri = getTextChild(parentNode, "uri");
			namespace = getWebApplication(uri);
		} else if (parentNode.getNodeName().equals("application-client")) {
			String uri = getTextChild(parentNode, "uri");
			namespace = getAppClient(uri);
		} else {
			// Any other parent returns null; callers that get null log their own message or
			// return.
			log.error("Unexpected element type: \""
					+ parentNode.getNodeName() + "\"");
			return null;
		}
		return namespace;
	}

	public void handleConfigProperty(ConnectorConfigPropertyHolder cp,
			Element configPropertyNode) {
		// Name and value are read untrimmed, so surrounding whitespace reaches the lookup and the
		// conversions below.
		String name = getTextChild(configPropertyNode, "config-property-name");

		String value = getTextChild(configPropertyNode, "config-property-value");

		ConfigProperty configProperty = cp.getConfigProperty(name);
		boolean fromObnefen = false;

		// Properties not declared in the portable descriptor are ignored. Because of this return,
		// the fromObnefen branches below are never reached.
		if (configProperty == null) {
			configProperty = factory.createConfigProperty();
			configProperty.setName(name);
			fromObnefen = true;
			log.warn("config-property "
					+ name
					+ " in '"
					+ cp.getName()
					+ "'"
					+ " is only defined in the obnefen-specific descriptor."
					+ " The property is ignored.");
			return;
		}

		// "none" and "null" bindings are stored as such; otherwise a present value marks the
		// binding as "value", and with no value the binding is left unchanged.
		String binding = configPropertyNode.getAttribute("binding");

		if ("none".equals(binding)) {
			configProperty.setBinding("none");
		} else if ("null".equals(binding)) {
			configProperty.setBinding("null");
		} else if (value != null) {
			configProperty.setBinding("value");
		}

		String type = getTextChild(configPropertyNode, "config-property-type");

		Class clazz = null;

		if (type == null) {
			if (fromObnefen) {
				log.warn("Missing config-property-type for " + name
						+ ", assuming \"java.lang.String\"");
				clazz = String.class;
			} else {
				clazz = configProperty.getType();
			}
		} else {
			clazz = factory.loadClass(type);
			if (clazz == null) {
				log.error("Class " + clazz + " not found");
				return;
			}

			if (fromObnefen) {
				configProperty.setType(clazz);
			} else {
				// A declared type that differs from the portable one is only logged; the loaded
				// class is still used to convert the value below.
				if (!clazz.equals(configProperty.getType())) {
					log
							.error("Invalid config-property-type for property named "
									+ name
									+ " in connector "
									+ cp.getName()
									+ ". It is not the same as in the portable descriptor.");
				}
			}
		}

		if (value != null) {
			// Try to preserve the Java type...

			Object propertyValue = null;

			// Only String and the boxed wrapper classes are converted; for any other class,
			// primitive classes such as int.class included, the value stored is null. Invalid
			// numeric text throws NumberFormatException.
			if (clazz == String.class) {
				propertyValue = value;
			} else if (clazz == Boolean.class) {
				propertyValue = Boolean.valueOf(value);
			} else if (clazz == Integer.class) {
				propertyValue = Integer.valueOf(value);
			} else if (clazz == Double.class) {
				propertyValue = Double.valueOf(value);
			} else if (clazz == Byte.class) {
				propertyValue = Byte.valueOf(value);
			} else if (clazz == Short.class) {
				propertyValue = Short.valueOf(value);
			} else if (clazz == Long.class) {
				propertyValue = Long.valueOf(value);
			} else if (clazz == Float.class) {
				propertyValue = Float.valueOf(value);
			} else if (clazz == Character.class) {
				// Only the first character after trimming is kept, e.g. " xyz" becomes 'x'.
				propertyValue = new Character(value.trim().charAt(0));
			}

			configProperty.setValue(propertyValue);
		}

		if (fromObnefen) {
			cp.addModelElement(configProperty);
		}
	}

	/**
	 * Returns the builder's own map, not a copy, so changes made by callers affect later lookups.
	 */
	public HashMap getAppClients() {
		return appClients;
	}

	/**
	 * Returns the internal arrays built in the constructor; getWars below does the same.
	 */
	public EjbJar[] getEjbJars() {
		return ejbJars;
	}

	public WebApplication[] getWars() {
		return wars;
	}

}

/*
 * Builds a resource-adapter (Connector) metamodel from the elements of a connector deployment
 * descriptor, through visitor callbacks that share state in fields. visitConnector must run first
 * because it creates the Connector, and its spec version later decides how visitResourceadapter
 * reads the adapter. Inbound and outbound adapter fields are set by their own visitors and then
 * filled by message-listener and connection-definition visitors. The current connection definition
 * field is filled by handleConnectionDefinitionProperties. Config properties are parsed into typed
 * values according to their declared Java wrapper class and added to whichever namespace owns
 * them.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.AuthenticationMechanism;
import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.InboundResourceAdapter;
import com.obnefen.eas.api.metamodel.MessageListener;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.OutboundResourceAdapter;
import com.obnefen.eas.api.metamodel.SecurityPermission;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import org.w3c.dom.Element;

public class h extends k {
	/**
	 * Root of the model; created in visitConnector and dereferenced by most other visitors, which
	 * therefore need it set first.
	 */
	protected Connector connector;
	protected OutboundResourceAdapter outboundResourceAdapter;
	protected InboundResourceAdapter inboundResourceAdapter;
	/**
	 * The connection definition being filled; replaced each time a new one is started, so helper
	 * methods always write to the latest.
	 */
	protected ConnectionDefinition currentConnectionDefinition;
	/**
	 * Wrapper Class objects resolved lazily by handleConfigProperty and cached so each
	 * Class.forName runs at most once.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class integerClass;
	static Class doubleClass;
	static Class byteClass;
	static Class shortClass;
	static Class longClass;
	static Class floatClass;
	static Class characterClass;

	public h(MetaModelFactory factory,
			ModelBuilder modelBuilder) {
		super(factory, modelBuilder);
	}

	public Connector getConnector() {
		return this.connector;
	}

	public void visitAuthenticationMechanism(Element element) {
		AuthenticationMechanism authenticationMechanism = this.factory
				.createAuthenticationMechanism();
		authenticationMechanism.setDescription(this.getTextChild(element,
				"description"));
		authenticationMechanism.setType(this.getTextChild(element,
				"authentication-mechanism-type"));
		String credentialInterfaceClassName = this.getTextChild(element,
				"credential-interface");
		// map the non-existent package name to the actual SPI class
		if (credentialInterfaceClassName
				.equals("javax.resource.security.PasswordCredential")) {
			credentialInterfaceClassName = "javax.resource.spi.security.PasswordCredential";
		}

		authenticationMechanism.setCredentialInterface(this.factory
				.loadClass(credentialInterfaceClassName));
		// The mechanism is attached to the connector, which must already exist.
		this.connector.addModelElement(authenticationMechanism);
	}

	public void visitSecurityPermission(Element element) {
		SecurityPermission securityPermission = this.factory
				.createSecurityPermission();
		securityPermission.setDescription(this.getTextChild(element,
				"description"));
		securityPermission.setSpec(this.getTextChild(element,
				"security-permission-spec"));
	}

	public void visitInboundResourceadapter(Element element) {
		// Stored in a field so later visitMessagelistener calls can add listeners to this adapter.
		this.inboundResourceAdapter = this.factory.createInboundResourceAdapter();
		this.connector.addModelElement(this.inboundResourceAdapter);
	}

	public void visitMessagelistener(Element element) {
		MessageListener messageListener = this.factory.createMessageListener();
		messageListener
				.setMessageListenerType(this.factory
						.loadClass(this.getTextChild(element,
								"messagelistener-type")));
		// Each activationspec child overwrites the activation-spec type, so with two children the
		// second class is the one kept.
		Element[] activationSpecElements = this.getChildren(element,
				"activationspec");

		for (int i = 0; i < activationSpecElements.length; ++i) {
			messageListener
					.setActivationSpecType(this.factory
							.loadClass(this.getTextChild(
									activationSpecElements[i],
									"activationspec-class")));
		}
		// Needs visitInboundResourceadapter to have run first, or inboundResourceAdapter is null.
		this.inboundResourceAdapter.addModelElement(messageListener);
	}

	public void visitOutboundResourceadapter(Element element) {
		this.outboundResourceAdapter = this.factory
				.createOutboundResourceAdapter();
		this.handleOutboundResourceAdapterProperties(element);
		this.connector.addModelElement(this.outboundResourceAdapter);
	}

	public void visitConnector(Element element) {
		this.connector = this.factory.createConnector();
		// Registers the connector as the top element of the model being built.
		this.setTop(this.connector);
		this.connector
				.setDescription(this.getTextChild(element, "description"));
		// The display-name text doubles as the connector name, and the single icon text is used
		// for both the small and the large icon.
		this.connector.setDisplayName(this.getTextChild(element,
				"display-name"));
		this.connector.setName(this.getTextChild(element, "display-name"));
		this.connector.setSmallIcon(this.getTextChild(element, "icon"));
		this.connector.setLargeIcon(this.getTextChild(element, "icon"));
		this.connector.setVendorName(this
				.getTextChild(element, "vendor-name"));
		this.connector.setSpecVersion(this.getTextChild(element,
				"spec-version"));
		this.connector.setVersion(this.getTextChild(element,
				"resourceadapter-version"));
		this.connector.setEISType(this.getTextChild(element, "eis-type"));
		// A non-empty version attribute on the root overrides the spec-version child read above;
		// for example version="1.5" wins over a spec-version of "1.0".
		String specVersion = element.getAttribute("version");
		if (specVersion != null && specVersion.length() > 0) {
			this.connector.setSpecVersion(specVersion);
		}

		Element licenseElement = this.getChild(element, "license");
		if (licenseElement != null) {
			// Boolean.valueOf gives true only for "true" in any letter case; other text or a
			// missing child gives false.
			this.connector.setLicenseRequired(Boolean.valueOf(this.getTextChild(
					licenseElement, "license-required")));
		}

		this.handleConfigProperties(element, this.connector);
	}

	public void visitResourceadapter(Element element) {
		// 1.0 descriptors carry the connection definition directly on the resource adapter
		boolean is10 = this.connector.getSpecVersion() == null
				|| this.connector.getSpecVersion().equals("1.0");
		// With version 1.0 the same element provides both the outbound settings and the single
		// connection definition, which is then nested under a new outbound adapter.
		if (is10) {
			this.outboundResourceAdapter = this.factory
					.createOutboundResourceAdapter();
			this.currentConnectionDefinition = this.factory
					.createConnectionDefinition();
			this.handleConnectionDefinitionProperties(element);
			this.handleOutboundResourceAdapterProperties(element);
			this.outboundResourceAdapter
					.addModelElement(this.currentConnectionDefinition);
			this.connector.addModelElement(this.outboundResourceAdapter);
		} else {
			// For later versions the element supplies the adapter class and its own config
			// properties, which are added directly to the connector.
			this.connector.setResourceAdapterClass(this.factory.loadClass(this
					.getTextChild(element, "resourceadapter-class")));
			this.handleConfigProperties(element, this.connector);
		}
	}

	public void visitConnectionDefinition(Element element) {
		this.currentConnectionDefinition = this.factory
				.createConnectionDefinition();
		this.handleConnectionDefinitionProperties(element);
		// Needs an outbound adapter from visitOutboundResourceadapter or the 1.0 path of
		// visitResourceadapter, or outboundResourceAdapter is null.
		this.outboundResourceAdapter
				.addModelElement(this.currentConnectionDefinition);
	}

	public void handleOutboundResourceAdapterProperties(Element element) {
		this.outboundResourceAdapter.setTransactionSupportLevel(this
				.getTextChild(element, "transaction-support"));
		// Boolean.valueOf makes a missing or non-"true" reauthentication-support read as false.
		this.outboundResourceAdapter.setReauthenticationSupport(Boolean.valueOf(
				this.getTextChild(element, "reauthentication-support")));
	}

	public void handleConnectionDefinitionProperties(Element element) {
		// Writes into currentConnectionDefinition, so the caller must create it first; all five
		// class names go through the factory's class loader.
		this.currentConnectionDefinition
				.setManagedConnectionFactoryClass(this.factory
						.loadClass(this.getTextChild(element,
								"managedconnectionfactory-class")));
		this.currentConnectionDefinition
				.setConnectionFactoryInterface(this.factory.loadClass(this
						.getTextChild(element, "connectionfactory-interface")));
		this.currentConnectionDefinition
				.setConnectionFactoryImplClass(this.factory.loadClass(this
						.getTextChild(element, "connectionfactory-impl-class")));
		this.currentConnectionDefinition
				.setConnectionInterface(this.factory.loadClass(this
						.getTextChild(element, "connection-interface")));
		this.currentConnectionDefinition
				.setConnectionImplClass(this.factory.loadClass(this
						.getTextChild(element, "connection-impl-class")));
		this.handleConfigProperties(element,
				this.currentConnectionDefinition);
	}

	/**
	 * Processes every config-property child in document order, adding each to the given namespace.
	 */
	void handleConfigProperties(Element parent, Namespace namespace) {
		Element[] configPropertyElements = this.getChildren(parent,
				"config-property");

		for (int i = 0; i < configPropertyElements.length; ++i) {
			this.handleConfigProperty(configPropertyElements[i], namespace);
		}

	}

	public void handleConfigProperty(Element element, Namespace namespace) {
		ConfigProperty configProperty = this.factory.createConfigProperty();
		configProperty.setName(this.getTextChild(element,
				"config-property-name"));
		Class type = this.factory.loadClass(this.getTextChild(element,
				"config-property-type"));
		configProperty.setType(type);
		// Without a value element no value is parsed and the binding is marked "none".
		if (this.getChild(element, "config-property-value") == null) {
			configProperty.setBinding("none");
		} else {
			Object value = null;
			String strVal = this.getTextChild(element,
					"config-property-value");
			Class cls = stringClass;
			if (cls == null) {
				Class loaded;
				try {
					loaded = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}

				cls = stringClass = loaded;
			}

			// The declared type is compared by Class identity against each wrapper class in turn,
			// and the first match picks the parser; for example type java.lang.Integer with text
			// "42" gives Integer 42, and text such as "abc" makes valueOf throw
			// NumberFormatException.
			if (type == cls) {
				value = strVal;
			} else {
				cls = booleanClass;
				if (cls == null) {
					Class loaded;
					try {
						loaded = Class.forName("java.lang.Boolean");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}

					cls = booleanClass = loaded;
				}

				if (type == cls) {
					// Boolean.valueOf does not throw: "yes" or "1" give false.
					value = Boolean.valueOf(strVal);
				} else {
					cls = integerClass;
					if (cls == null) {
						Class loaded;
						try {
							loaded = Class.forName("java.lang.Integer");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}

						cls = integerClass = loaded;
					}

					if (type == cls) {
						value = Integer.valueOf(strVal);
					} else {
						cls = doubleClass;
						if (cls == null) {
							Class loaded;
							try {
								loaded = Class.forName("java.lang.Double");
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}

							cls = doubleClass = loaded;
						}

						if (type == cls) {
							value = Double.valueOf(strVal);
						} else {
							cls = byteClass;
							if (cls == null) {
								Class loaded;
								try {
									loaded = Class.forName("java.lang.Byte");
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError(e.getMessage());
								}

								cls = byteClass = loaded;
							}

							if (type == cls) {
								value = Byte.valueOf(strVal);
							} else {
								cls = shortClass;
								if (cls == null) {
									Class loaded;
									try {
										loaded = Class.forName("java.lang.Short");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.getMessage());
									}

									cls = shortClass = loaded;
								}

								if (type == cls) {
									value = Short.valueOf(strVal);
								} else {
									cls = longClass;
									if (cls == null) {
										Class loaded;
										try {
											loaded = Class.forName("java.lang.Long");
										} catch (ClassNotFoundException e) {
											throw new NoClassDefFoundError(e.getMessage());
										}

										cls = longClass = loaded;
									}

									if (type == cls) {
										value = Long.valueOf(strVal);
									} else {
										cls = floatClass;
										if (cls == null) {
											Class loaded;
											try {
												loaded = Class.forName("java.lang.Float");
											} catch (ClassNotFoundException e) {
												throw new NoClassDefFoundError(e.getMessage());
											}

											cls = floatClass = loaded;
										}

										if (type == cls) {
											value = Float.valueOf(strVal);
										} else {
											cls = characterClass;
											if (cls == null) {
												Class loaded;
												try {
													loaded = Class.forName("java.lang.Character");
												} catch (ClassNotFoundException e) {
													throw new NoClassDefFoundError(e.getMessage());
												}

												cls = characterClass = loaded;
											}

											if (type == cls) {
												// Only the first character after trimming is kept,
												// so " xy " gives 'x'; an empty or all-blank value
												// throws StringIndexOutOfBoundsException.
												value = new Character(strVal
														.trim().charAt(0));
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// A declared type that matches none of the wrappers leaves value null, and null is
			// what gets stored.
			configProperty.setValue(value);
		}

		namespace.addModelElement(configProperty);
	}
}

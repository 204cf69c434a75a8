/*
 * Declares one create method without arguments for each kind of deployment model element, from
 * whole archives and modules down to CMP table keys, so code that depends on it works with the
 * interfaces alone. Because the methods take no arguments, the name, owner and values of each
 * element are set afterwards, for example with setName and Namespace.addModelElement. The cmp
 * imports supply the relational mapping types and the two relation representation types.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;

/**
 * The meta model factory create operations element of the deployment model.
 */
public interface MetaModelFactoryCreateOperations {

	public ActivationConfigProperty createActivationConfigProperty();

	public ApplicationClient createApplicationClient();

	public AuthConstraint createAuthConstraint();

	public AuthenticationMechanism createAuthenticationMechanism();

	public CMPCacheConfig createCMPCacheConfig();

	public CMPField createCMPField();

	public ConfigProperty createConfigProperty();

	public ConnectionDefinition createConnectionDefinition();

	public Connector createConnector();

	public ConstructorParameterOrder createConstructorParameterOrder();

	/**
	 * One creator exists for each concrete bean kind: bean-managed and container-managed entity,
	 * message-driven, stateful and stateless session; no method here creates the general
	 * EjbComponent or EjbSessionComponent types.
	 */
	public EjbBmpEntityComponent createEjbBmpEntityComponent();

	public EjbCmpEntityComponent createEjbCmpEntityComponent();

	public EjbJar createEjbJar();

	public EjbMessageDrivenComponent createEjbMessageDrivenComponent();

	/**
	 * An EjbOperation comes from here as well; setEjbComponent then ties it to its bean.
	 */
	public EjbOperation createEjbOperation();

	/**
	 * This and the other reference creators build the entry types a JavaCompEntriesHolder returns,
	 * such as its getEjbReferences and getResourceReferences results.
	 */
	public EjbReference createEjbReference();

	public EjbRelation createEjbRelation();

	public EjbRelationshipRole createEjbRelationshipRole();

	public EjbStatefulSessionComponent createEjbStatefulSessionComponent();

	public EjbStatelessSessionComponent createEjbStatelessSessionComponent();

	/**
	 * Together with createEjbJar, createWebApplication and createApplicationClient, this builds
	 * the module types an EnterpriseArchive lists.
	 */
	public EnterpriseArchive createEnterpriseArchive();

	public EnvironmentEntry createEnvironmentEntry();

	public EventDefinition createEventDefinition();

	public ExceptionMapping createExceptionMapping();

	public Filter createFilter();

	public FilterMapping createFilterMapping();

	public ForeignKeyRelationRep createForeignKeyRelationRep();

	public GenericNamespace createGenericNamespace();

	/**
	 * The result is what EjbComponent.setIORSecurityConfig takes.
	 */
	public IORSecurityConfig createIORSecurityConfig();

	public InboundResourceAdapter createInboundResourceAdapter();

	/**
	 * A JAXRPCHandler receives its parts from createJAXRPCHandlerInitParam, createQNameWrapper and
	 * createSOAPRole through its add methods.
	 */
	public JAXRPCHandler createJAXRPCHandler();

	public JAXRPCHandlerInitParam createJAXRPCHandlerInitParam();

	public JSPComponent createJSPComponent();

	public JSPPropertyGroup createJSPPropertyGroup();

	public JXTableRelationRep createJXTableRelationRep();

	/**
	 * The JavaWSDLMapping made here takes the results of createPackageMapping,
	 * createJavaXMLTypeMapping, createExceptionMapping, createServiceInterfaceMapping and
	 * createServiceEndpointInterfaceMapping through its add methods.
	 */
	public JavaWSDLMapping createJavaWSDLMapping();

	public JavaXMLTypeMapping createJavaXMLTypeMapping();

	public MailResourceConf createMailResourceConf();

	public MessageDestination createMessageDestination();

	public MessageDestinationReference createMessageDestinationReference();

	public MessageListener createMessageListener();

	public MethodParamPartsMapping createMethodParamPartsMapping();

	public OutboundResourceAdapter createOutboundResourceAdapter();

	public PackageMapping createPackageMapping();

	public Parameter createParameter();

	public PortComponent createPortComponent();

	public PortComponentReference createPortComponentReference();

	public PortInfo createPortInfo();

	public PortMapping createPortMapping();

	public PortName createPortName();

	public PortletComponent createPortletComponent();

	public PortletMode createPortletMode();

	public PortletPreference createPortletPreference();

	public PortletSecurityConstraint createPortletSecurityConstraint();

	/**
	 * Several elements share this type, such as the SOAP headers of a JAXRPCHandler and the root
	 * type of a JavaXMLTypeMapping.
	 */
	public QNameWrapper createQNameWrapper();

	public Query createQuery();

	public ResourceReference createResourceReference();

	public SOAPRole createSOAPRole();

	public SecurityConstraint createSecurityConstraint();

	public SecurityPermission createSecurityPermission();

	public SecurityRealm createSecurityRealm();

	/**
	 * The SecurityRole made here is what EjbComponent.addSecurityRoleMapping,
	 * EjbComponent.setRunAsIdentity and EjbOperation.addSecurityRole take.
	 */
	public SecurityRole createSecurityRole();

	public ServiceEndpointInterfaceMapping createServiceEndpointInterfaceMapping();

	public ServiceEndpointMethodMapping createServiceEndpointMethodMapping();

	public ServiceInterfaceMapping createServiceInterfaceMapping();

	public ServletComponent createServletComponent();

	public ServletMapping createServletMapping();

	public ServletReference createServletReference();

	public SharedRenderParameter createSharedRenderParameter();

	public SharedSessionAttribute createSharedSessionAttribute();

	public StubProperty createStubProperty();

	/**
	 * These three return cmp package types, as do createForeignKeyRelationRep and
	 * createJXTableRelationRep; every other method returns a type of this package.
	 */
	public TableField createTableField();

	public TableKey createTableKey();

	public TableLayout createTableLayout();

	public Tag createTag();

	public TagAttribute createTagAttribute();

	public TagFunction createTagFunction();

	public TagLibrary createTagLibrary();

	public TagValidator createTagValidator();

	public TagVariable createTagVariable();

	public UserAttribute createUserAttribute();

	public VariableMapping createVariableMapping();

	public WSDLMessageMapping createWSDLMessageMapping();

	public WSDLReturnValueMapping createWSDLReturnValueMapping();

	public WebApplication createWebApplication();

	public WebResourceCollection createWebResourceCollection();

	public WebService createWebService();

	public WebServiceEjbReference createWebServiceEjbReference();

	public WebServiceReference createWebServiceReference();

	public WebserviceEndpoint createWebserviceEndpoint();

	public WindowState createWindowState();

	public XMLNamespace createXMLNamespace();
}

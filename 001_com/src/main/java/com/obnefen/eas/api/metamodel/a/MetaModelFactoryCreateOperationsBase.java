/*
 * Supplies the metamodel factory's create operations: each create method first looks at the
 * delegate field and forwards the call when it is non-null, or else constructs a default
 * implementation object itself. The field is read on every call and nothing is cached, so a
 * subclass can install or clear a delegate at any time and the next call follows the new setting.
 * On the default branch only, the four container types (enterprise archive, EJB jar, web
 * application and connector) are given the factory returned by the abstract getMetaModelFactory
 * before they are returned. Four resource-adapter types are built without consulting the delegate.
 * The WebConApplication result is obtained by casting the web application result.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.ActivationConfigProperty;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.AuthenticationMechanism;
import com.obnefen.eas.api.metamodel.CMPCacheConfig;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.ConstructorParameterOrder;
import com.obnefen.eas.api.metamodel.EjbBmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.EnvironmentEntry;
import com.obnefen.eas.api.metamodel.EventDefinition;
import com.obnefen.eas.api.metamodel.ExceptionMapping;
import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.GenericNamespace;
import com.obnefen.eas.api.metamodel.IORSecurityConfig;
import com.obnefen.eas.api.metamodel.InboundResourceAdapter;
import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.MessageListener;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MetaModelFactoryCreateOperations;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.OutboundResourceAdapter;
import com.obnefen.eas.api.metamodel.PackageMapping;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.PortComponentReference;
import com.obnefen.eas.api.metamodel.PortInfo;
import com.obnefen.eas.api.metamodel.PortMapping;
import com.obnefen.eas.api.metamodel.PortName;
import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.api.metamodel.PortletMode;
import com.obnefen.eas.api.metamodel.PortletPreference;
import com.obnefen.eas.api.metamodel.PortletSecurityConstraint;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.SOAPRole;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityPermission;
import com.obnefen.eas.api.metamodel.SecurityRealm;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.ServletReference;
import com.obnefen.eas.api.metamodel.SharedRenderParameter;
import com.obnefen.eas.api.metamodel.SharedSessionAttribute;
import com.obnefen.eas.api.metamodel.StubProperty;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagAttribute;
import com.obnefen.eas.api.metamodel.TagFunction;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TagValidator;
import com.obnefen.eas.api.metamodel.TagVariable;
import com.obnefen.eas.api.metamodel.UserAttribute;
import com.obnefen.eas.api.metamodel.VariableMapping;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceEjbReference;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.WebserviceEndpoint;
import com.obnefen.eas.api.metamodel.WindowState;
import com.obnefen.eas.api.metamodel.XMLNamespace;

/**
 * MetaModelFactoryCreateOperationsBase is an abstract base class implementing the MetaModelFactoryCreateOperations interface.
 * Operations go to the delegate when one is set; otherwise default implementations are created.
 *
 */
public abstract class MetaModelFactoryCreateOperationsBase
    implements MetaModelFactoryCreateOperations
{

    /**
     * delegate is an optional delegate of the MetaModelFactoryCreateOperations interface that most operations of this implementation are delegated to.
     */
    protected MetaModelFactoryCreateOperations delegate;

    /**
     * Every create method below follows this shape unless its comment says otherwise: the check
     * runs on each call, and on the default branch each call yields a new, distinct object, so two
     * calls never return the same instance.
     */
    public GenericNamespace createGenericNamespace()
    {
        // When a delegate is present, its result is passed straight back, null included; this
        // class adds no fallback and does no further processing on a delegated object.
        if (delegate != null)
            return delegate.createGenericNamespace();
        else
            return new GenericNamespaceImpl() ;
    }    public EnterpriseArchive createEnterpriseArchive()
    {
        // On the delegated branch the archive is not given this class's getMetaModelFactory
        // result; linking it to a factory is left to the delegate.
        if (delegate != null)
            return delegate.createEnterpriseArchive();
        else
            {
                EnterpriseArchive result = new EnterpriseArchiveImpl();
                // The factory is fetched from the abstract getMetaModelFactory on each call rather
                // than held in a field, so a subclass that changes its answer affects only
                // archives created afterwards. Whatever the subclass returns, null included, is
                // passed to the setter without a check.
                result.setMetaModelFactory(getMetaModelFactory());
                
                return result;
            }
    }    public EjbJar createEjbJar()
    {
        // The jar follows the archive's pattern: the delegated branch returns the delegate's jar
        // untouched, and only the branch below sets its factory.
        if (delegate != null)
            return delegate.createEjbJar();
        else
            {
                EjbJar result = new EjbJarImpl();
                // Because the link is made before the return, a caller on the default branch never
                // receives a jar on which setMetaModelFactory has not yet been called.
                result.setMetaModelFactory(getMetaModelFactory());
                
                return result;
            }
    }    public EjbCmpEntityComponent createEjbCmpEntityComponent()
    {
        // Entity components, unlike the EJB jar, are returned without any factory link on either
        // branch; only the four container types in this class receive one.
        if (delegate != null)
            return delegate.createEjbCmpEntityComponent();
        else
            return new EjbCmpEntityComponentImpl() ;
    }    public EjbBmpEntityComponent createEjbBmpEntityComponent()
    {
        if (delegate != null)
            return delegate.createEjbBmpEntityComponent();
        else
            return new EjbBmpEntityComponentImpl() ;
    }    public EjbStatefulSessionComponent createEjbStatefulSessionComponent()
    {
        // Example: with delegate null, two calls give two separate EjbStatefulSessionComponentImpl
        // objects, so x != y holds for their results; session components are never pooled or
        // reused here.
        if (delegate != null)
            return delegate.createEjbStatefulSessionComponent();
        else
            return new EjbStatefulSessionComponentImpl() ;
    }    public EjbStatelessSessionComponent createEjbStatelessSessionComponent()
    {
        if (delegate != null)
            return delegate.createEjbStatelessSessionComponent();
        else
            return new EjbStatelessSessionComponentImpl() ;
    }    public EjbMessageDrivenComponent createEjbMessageDrivenComponent()
    {
        // Message-driven components are likewise returned without a factory link; their activation
        // config properties come from createActivationConfigProperty, which this method does not
        // call.
        if (delegate != null)
            return delegate.createEjbMessageDrivenComponent();
        else
            return new EjbMessageDrivenComponentImpl() ;
    }    public EjbRelation createEjbRelation()
    {
        // If the delegate is itself a subclass of this class, a call passes down that chain until
        // it reaches an instance with no delegate, which builds the default object. A delegate
        // that refers back to this same object would recurse until the stack overflows.
        if (delegate != null)
            return delegate.createEjbRelation();
        else
            return new EjbRelationImpl() ;
    }    public EjbRelationshipRole createEjbRelationshipRole()
    {
        // A relation and its relationship roles are produced by separate calls; this class never
        // adds a role to a relation, so callers attach them.
        if (delegate != null)
            return delegate.createEjbRelationshipRole();
        else
            return new EjbRelationshipRoleImpl() ;
    }    public CMPField createCMPField()
    {
        if (delegate != null)
            return delegate.createCMPField();
        else
            return new CMPFieldImpl() ;
    }    public Query createQuery()
    {
        // With no delegate, the caller gets a QueryImpl whose own string, method, result-type,
        // field and component fields are all null and whose three booleans are false, so its
        // toString at that point reads Query [null]: null.
        if (delegate != null)
            return delegate.createQuery();
        else
            return new QueryImpl() ;
    }    public EnvironmentEntry createEnvironmentEntry()
    {
        // Environment entries, resource references and EJB references are built with a no-argument
        // constructor on the default branch, so no name or value is passed in here and callers set
        // them afterwards.
        if (delegate != null)
            return delegate.createEnvironmentEntry();
        else
            return new EnvironmentEntryImpl() ;
    }    public ResourceReference createResourceReference()
    {
        if (delegate != null)
            return delegate.createResourceReference();
        else
            return new ResourceReferenceImpl() ;
    }    public MailResourceConf createMailResourceConf()
    {
        // The default object here is an fb instance rather than a class named after the interface;
        // fb must implement MailResourceConf for this return to compile.
        if (delegate != null)
            return delegate.createMailResourceConf();
        else
            return new fb() ;
    }    public EjbReference createEjbReference()
    {
        if (delegate != null)
            return delegate.createEjbReference();
        else
            return new EjbReferenceImpl() ;
    }    public SecurityRole createSecurityRole()
    {
        // With delegate null, two calls give two distinct SecurityRoleImpl objects; roles are not
        // looked up by name here, so avoiding duplicates is up to the caller.
        if (delegate != null)
            return delegate.createSecurityRole();
        else
            return new SecurityRoleImpl() ;
    }    public SecurityRealm createSecurityRealm()
    {
        if (delegate != null)
            return delegate.createSecurityRealm();
        else
            return new SecurityRealmImpl() ;
    }    public SecurityConstraint createSecurityConstraint()
    {
        // A security constraint and the AuthConstraint it may hold are created by separate
        // methods, and neither method connects the two, so callers wire the parts together.
        if (delegate != null)
            return delegate.createSecurityConstraint();
        else
            return new SecurityConstraintImpl() ;
    }    public AuthConstraint createAuthConstraint()
    {
        if (delegate != null)
            return delegate.createAuthConstraint();
        else
            return new AuthConstraintImpl() ;
    }    public EjbOperation createEjbOperation()
    {
        // Each call yields a new operation object; this method does not bind the operation to any
        // component.
        if (delegate != null)
            return delegate.createEjbOperation();
        else
            return new EjbOperationImpl() ;
    }    public WebApplication createWebApplication()
    {
        // Web applications are the third container type linked to the factory, and both branches
        // here also serve createWebConApplication below.
        if (delegate != null)
            return delegate.createWebApplication();
        else
            {
                // The default web application is a pb instance. Because createWebConApplication
                // casts whatever this method returns, pb has to implement WebConApplication as
                // well for that cast to succeed on the default branch.
                WebApplication result = new pb();
                result.setMetaModelFactory(getMetaModelFactory());
                
                return result;
            }
    }    public ServletComponent createServletComponent()
    {
        // Servlet components and JSP components have separate default classes; nothing here turns
        // one into the other, so a caller needing a JSP uses createJSPComponent.
        if (delegate != null)
            return delegate.createServletComponent();
        else
            return new ServletComponentImpl() ;
    }    public WebConApplication createWebConApplication()
    {
        // There is no separate delegate call for this type: both branches go through
        // createWebApplication, so the delegate's web application, or pb by default, is cast. A
        // ClassCastException results if that object does not implement WebConApplication.
        return (WebConApplication) createWebApplication();
    }    public JSPComponent createJSPComponent()
    {
        if (delegate != null)
            return delegate.createJSPComponent();
        else
            return new JSPComponentImpl() ;
    }    public JSPPropertyGroup createJSPPropertyGroup()
    {
        // As with the mail resource config, the default is a short-named class, eb, which must
        // implement JSPPropertyGroup for this return to compile.
        if (delegate != null)
            return delegate.createJSPPropertyGroup();
        else
            return new eb() ;
    }    public Parameter createParameter()
    {
        if (delegate != null)
            return delegate.createParameter();
        else
            return new ParameterImpl() ;
    }    public ServletMapping createServletMapping()
    {
        // Servlet mappings are created detached from any servlet; associating a mapping with a
        // ServletComponent is left to the caller.
        if (delegate != null)
            return delegate.createServletMapping();
        else
            return new ServletMappingImpl() ;
    }    public TagLibrary createTagLibrary()
    {
        // Tag libraries and their tags, attributes, variables, functions and validators each come
        // from their own create call. Nothing in these methods adds one to another, so callers
        // build the library's structure themselves.
        if (delegate != null)
            return delegate.createTagLibrary();
        else
            return new TagLibraryImpl() ;
    }    public Tag createTag()
    {
        if (delegate != null)
            return delegate.createTag();
        else
            return new TagImpl() ;
    }    public TagAttribute createTagAttribute()
    {
        if (delegate != null)
            return delegate.createTagAttribute();
        else
            return new TagAttributeImpl() ;
    }    public TagVariable createTagVariable()
    {
        if (delegate != null)
            return delegate.createTagVariable();
        else
            return new TagVariableImpl() ;
    }    public TagFunction createTagFunction()
    {
        if (delegate != null)
            return delegate.createTagFunction();
        else
            return new TagFunctionImpl() ;
    }    public TagValidator createTagValidator()
    {
        if (delegate != null)
            return delegate.createTagValidator();
        else
            return new TagValidatorImpl() ;
    }    public ApplicationClient createApplicationClient()
    {
        // Unlike the archive, jar, web application and connector, an application client is
        // returned without setMetaModelFactory being called on either branch.
        if (delegate != null)
            return delegate.createApplicationClient();
        else
            return new ApplicationClientImpl() ;
    }    public WebResourceCollection createWebResourceCollection()
    {
        if (delegate != null)
            return delegate.createWebResourceCollection();
        else
            return new WebResourceCollectionImpl() ;
    }    public Filter createFilter()
    {
        if (delegate != null)
            return delegate.createFilter();
        else
            return new FilterImpl() ;
    }    public FilterMapping createFilterMapping()
    {
        // A filter mapping is created independently of its Filter; nothing here checks that a
        // matching filter exists.
        if (delegate != null)
            return delegate.createFilterMapping();
        else
            return new FilterMappingImpl() ;
    }    public Connector createConnector()
    {
        // The connector is the last of the four container types that the default branch links to
        // the factory.
        if (delegate != null)
            return delegate.createConnector();
        else
            {
                Connector result = new ConnectorImpl();
                // As with the archive, jar and web application, the link is made through the
                // interface setter before the object leaves this method, using a factory looked up
                // fresh on this call.
                result.setMetaModelFactory(getMetaModelFactory());
                
                return result;
            }
    }    public ConfigProperty createConfigProperty()
    {
        // Config properties come back with no owner; the connector created above does not receive
        // them through this method.
        if (delegate != null)
            return delegate.createConfigProperty();
        else
            return new ConfigPropertyImpl() ;
    }    public AuthenticationMechanism createAuthenticationMechanism()
    {
        if (delegate != null)
            return delegate.createAuthenticationMechanism();
        else
            return new AuthenticationMechanismImpl() ;
    }    public SecurityPermission createSecurityPermission()
    {
        if (delegate != null)
            return delegate.createSecurityPermission();
        else
            return new SecurityPermissionImpl() ;
    }    public TableLayout createTableLayout()
    {
        // The CMP table types resolve to implementations in the com.obnefen.eas.api.cmp.a package,
        // which are written fully qualified because only their interfaces are imported.
        if (delegate != null)
            return delegate.createTableLayout();
        else
            return new com.obnefen.eas.api.cmp.a.TableLayoutImpl() ;
    }    public TableField createTableField()
    {
        if (delegate != null)
            return delegate.createTableField();
        else
            return new com.obnefen.eas.api.cmp.a.TableFieldImpl() ;
    }    public TableKey createTableKey()
    {
        if (delegate != null)
            return delegate.createTableKey();
        else
            return new com.obnefen.eas.api.cmp.a.TableKeyImpl() ;
    }    public ForeignKeyRelationRep createForeignKeyRelationRep()
    {
        if (delegate != null)
            return delegate.createForeignKeyRelationRep();
        else
            return new com.obnefen.eas.api.cmp.a.ForeignKeyRelationRepImpl() ;
    }    public JXTableRelationRep createJXTableRelationRep()
    {
        // ForeignKeyRelationRep and JXTableRelationRep follow the same delegate check; only the
        // package of their default classes differs from most other create methods.
        if (delegate != null)
            return delegate.createJXTableRelationRep();
        else
            return new com.obnefen.eas.api.cmp.a.JXTableRelationRepImpl() ;
    }    public IORSecurityConfig createIORSecurityConfig()
    {
        // IOR security configs, JAX-RPC handlers and handler init params use the ordinary
        // delegate-first rule; no init param is added to a handler here.
        if (delegate != null)
            return delegate.createIORSecurityConfig();
        else
            return new IORSecurityConfigImpl() ;
    }    public JAXRPCHandler createJAXRPCHandler()
    {
        if (delegate != null)
            return delegate.createJAXRPCHandler();
        else
            return new JAXRPCHandlerImpl() ;
    }    public JAXRPCHandlerInitParam createJAXRPCHandlerInitParam()
    {
        if (delegate != null)
            return delegate.createJAXRPCHandlerInitParam();
        else
            return new JAXRPCHandlerInitParamImpl() ;
    }    public PortComponent createPortComponent()
    {
        if (delegate != null)
            return delegate.createPortComponent();
        else
            return new PortComponentImpl() ;
    }    public ServletReference createServletReference()
    {
        if (delegate != null)
            return delegate.createServletReference();
        else
            return new ServletReferenceImpl() ;
    }    public WebServiceEjbReference createWebServiceEjbReference()
    {
        if (delegate != null)
            return delegate.createWebServiceEjbReference();
        else
            return new WebServiceEjbReferenceImpl() ;
    }    public SOAPRole createSOAPRole()
    {
        if (delegate != null)
            return delegate.createSOAPRole();
        else
            return new SOAPRoleImpl() ;
    }    public WebService createWebService()
    {
        // Web services and their port components are separate objects; when a delegate is set, it
        // chooses the concrete class for each one independently.
        if (delegate != null)
            return delegate.createWebService();
        else
            return new WebServiceImpl() ;
    }    public ConnectionDefinition createConnectionDefinition()
    {
        // This method and the next three never read delegate: even with a delegate set, they
        // return this class's own default objects, so a subclass that needs different
        // resource-adapter parts has to override these methods directly.
        return new ConnectionDefinitionImpl();
    }    public InboundResourceAdapter createInboundResourceAdapter()
    {
        // This method also ignores delegate; each call returns a fresh InboundResourceAdapterImpl.
        return new InboundResourceAdapterImpl();
    }    public MessageListener createMessageListener()
    {
        // No delegate check here either; each call builds a new MessageListenerImpl.
        return new MessageListenerImpl();
    }    public OutboundResourceAdapter createOutboundResourceAdapter()
    {
        // This is the last method that ignores delegate; each call returns a new
        // OutboundResourceAdapterImpl.
        return new OutboundResourceAdapterImpl();
    }    public PortComponentReference createPortComponentReference()
    {
        // Delegation resumes here and holds for every remaining create method in this class.
        if (delegate != null)
            return delegate.createPortComponentReference();
        else
            return new PortComponentReferenceImpl() ;
    }    public PortName createPortName()
    {
        if (delegate != null)
            return delegate.createPortName();
        else
            return new PortNameImpl() ;
    }    public WebServiceReference createWebServiceReference()
    {
        if (delegate != null)
            return delegate.createWebServiceReference();
        else
            return new WebServiceReferenceImpl() ;
    }    public JavaWSDLMapping createJavaWSDLMapping()
    {
        // The Java-to-WSDL mapping and the part mappings below are each created on their own;
        // composing them into one mapping tree is up to the caller.
        if (delegate != null)
            return delegate.createJavaWSDLMapping();
        else
            return new JavaWSDLMappingImpl() ;
    }    public PackageMapping createPackageMapping()
    {
        if (delegate != null)
            return delegate.createPackageMapping();
        else
            return new PackageMappingImpl() ;
    }    public JavaXMLTypeMapping createJavaXMLTypeMapping()
    {
        if (delegate != null)
            return delegate.createJavaXMLTypeMapping();
        else
            return new JavaXMLTypeMappingImpl() ;
    }    public VariableMapping createVariableMapping()
    {
        if (delegate != null)
            return delegate.createVariableMapping();
        else
            return new VariableMappingImpl() ;
    }    public ExceptionMapping createExceptionMapping()
    {
        if (delegate != null)
            return delegate.createExceptionMapping();
        else
            return new ExceptionMappingImpl() ;
    }    public ConstructorParameterOrder createConstructorParameterOrder()
    {
        if (delegate != null)
            return delegate.createConstructorParameterOrder();
        else
            return new ConstructorParameterOrderImpl() ;
    }    public ServiceInterfaceMapping createServiceInterfaceMapping()
    {
        if (delegate != null)
            return delegate.createServiceInterfaceMapping();
        else
            return new ServiceInterfaceMappingImpl() ;
    }    public PortMapping createPortMapping()
    {
        if (delegate != null)
            return delegate.createPortMapping();
        else
            return new PortMappingImpl() ;
    }    public ServiceEndpointInterfaceMapping createServiceEndpointInterfaceMapping()
    {
        if (delegate != null)
            return delegate.createServiceEndpointInterfaceMapping();
        else
            return new ServiceEndpointInterfaceMappingImpl() ;
    }    public ServiceEndpointMethodMapping createServiceEndpointMethodMapping()
    {
        // Method mappings, parameter-part mappings and message mappings each get a fresh default
        // object per call, so this class never shares one instance between two mappings.
        if (delegate != null)
            return delegate.createServiceEndpointMethodMapping();
        else
            return new ServiceEndpointMethodMappingImpl() ;
    }    public MethodParamPartsMapping createMethodParamPartsMapping()
    {
        if (delegate != null)
            return delegate.createMethodParamPartsMapping();
        else
            return new MethodParamPartsMappingImpl() ;
    }    public WSDLMessageMapping createWSDLMessageMapping()
    {
        if (delegate != null)
            return delegate.createWSDLMessageMapping();
        else
            return new WSDLMessageMappingImpl() ;
    }    public WSDLReturnValueMapping createWSDLReturnValueMapping()
    {
        if (delegate != null)
            return delegate.createWSDLReturnValueMapping();
        else
            return new WSDLReturnValueMappingImpl() ;
    }    public QNameWrapper createQNameWrapper()
    {
        // QNameWrapper and XMLNamespace defaults are built with no-argument constructors, so this
        // method supplies no namespace value; callers set it afterwards.
        if (delegate != null)
            return delegate.createQNameWrapper();
        else
            return new QNameWrapperImpl() ;
    }    public XMLNamespace createXMLNamespace()
    {
        if (delegate != null)
            return delegate.createXMLNamespace();
        else
            return new XMLNamespaceImpl() ;
    }    public PortInfo createPortInfo()
    {
        if (delegate != null)
            return delegate.createPortInfo();
        else
            return new PortInfoImpl() ;
    }    public StubProperty createStubProperty()
    {
        if (delegate != null)
            return delegate.createStubProperty();
        else
            return new StubPropertyImpl() ;
    }    public WebserviceEndpoint createWebserviceEndpoint()
    {
        if (delegate != null)
            return delegate.createWebserviceEndpoint();
        else
            return new WebserviceEndpointImpl() ;
    }    public ActivationConfigProperty createActivationConfigProperty()
    {
        // Activation config properties use the delegate when present; with no delegate, each call
        // yields a new ActivationConfigPropertyImpl.
        if (delegate != null)
            return delegate.createActivationConfigProperty();
        else
            return new ActivationConfigPropertyImpl() ;
    }    public MessageDestination createMessageDestination()
    {
        if (delegate != null)
            return delegate.createMessageDestination();
        else
            return new MessageDestinationImpl() ;
    }    public MessageDestinationReference createMessageDestinationReference()
    {
        if (delegate != null)
            return delegate.createMessageDestinationReference();
        else
            return new MessageDestinationReferenceImpl() ;
    }    public CMPCacheConfig createCMPCacheConfig()
    {
        // The CMP cache config is created like any leaf object, with no factory link and no
        // reference to an entity component.
        if (delegate != null)
            return delegate.createCMPCacheConfig();
        else
            return new CMPCacheConfigImpl() ;
    }    public PortletComponent createPortletComponent()
    {
        // The portlet types from here on all use the delegate-first rule, and none of them is
        // linked to the factory.
        if (delegate != null)
            return delegate.createPortletComponent();
        else
            return new PortletComponentImpl() ;
    }    public PortletPreference createPortletPreference()
    {
        if (delegate != null)
            return delegate.createPortletPreference();
        else
            return new PortletPreferenceImpl() ;
    }    public SharedSessionAttribute createSharedSessionAttribute()
    {
        if (delegate != null)
            return delegate.createSharedSessionAttribute();
        else
            return new SharedSessionAttributeImpl() ;
    }    public PortletMode createPortletMode()
    {
        if (delegate != null)
            return delegate.createPortletMode();
        else
            return new PortletModeImpl() ;
    }    public WindowState createWindowState()
    {
        // Portlet modes and window states are distinct objects on each call, so two calls that
        // describe the same value still return different instances.
        if (delegate != null)
            return delegate.createWindowState();
        else
            return new WindowStateImpl() ;
    }    public UserAttribute createUserAttribute()
    {
        if (delegate != null)
            return delegate.createUserAttribute();
        else
            return new UserAttributeImpl() ;
    }    public PortletSecurityConstraint createPortletSecurityConstraint()
    {
        if (delegate != null)
            return delegate.createPortletSecurityConstraint();
        else
            return new PortletSecurityConstraintImpl() ;
    }    public EventDefinition createEventDefinition()
    {
        if (delegate != null)
            return delegate.createEventDefinition();
        else
            return new EventDefinitionImpl() ;
    }    public SharedRenderParameter createSharedRenderParameter()
    {
        // This is the last create method in the delegated set. The abstract getMetaModelFactory
        // below is consulted only by the default branches of the four container methods, and never
        // on a delegated call.
        if (delegate != null)
            return delegate.createSharedRenderParameter();
        else
            return new SharedRenderParameterImpl() ;
    }
	/**
	 * The factory set on newly created enterprise archives, EJB jars, web applications and connectors.
	 */
	protected abstract MetaModelFactory getMetaModelFactory();
    
}

/*
 * Turns the per-type visitor into a single-method one: every visit overload hands its element to
 * uniVisit, so a subclass can handle all model elements in one place. Control comes in through
 * applyTo, which asks the element to call back the matching visit. A subclass may still override
 * individual visit methods to treat some element types differently. No state is kept here, so any
 * state belongs to the subclass.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;

/**
 * The <CODE>MetaModelUniVisitor</CODE> class is used as a superclass for
 * convenience.  It implements MetaModelVisitor by a method calling this
 * uniVisit() on all method calls.
 */
public abstract class MetaModelUniVisitor implements MetaModelVisitor {

  /**
   * Applies this visitor to the given element by calling its accept method.
   * @see MetaModelVisitor#applyTo
   */
  public void applyTo(ModelElement modelElement) {
    // Double dispatch: the element's own accept decides which visit overload runs. Callers
    // therefore need only a ModelElement reference, not the element's concrete type.
    modelElement.accept(this);
  }

  /** Provides the universal visited behavior... */
  public abstract void uniVisit(ModelElement modelElement);

  /* Implementation of MetaModelVisitor which simply forwards all calls to uniVisit() */

  public void visit(GenericNamespace n) {
    // Each forward compiles only because its parameter type can be passed as a ModelElement.
    // uniVisit therefore sees the element without knowing which overload delivered it.
    this.uniVisit(n);
  }

  public void visit(EnterpriseArchive ea) {
    // Overriding this method, or any other visit, takes that one element type out of the shared
    // path. All the other types still reach uniVisit.
    this.uniVisit(ea);
  }

  public void visit(EjbJar ejb) {
    this.uniVisit(ejb);
  }

  public void visit(EjbSessionComponent session) {
    this.uniVisit(session);
  }

  public void visit(EjbCmpEntityComponent cmpent) {
    this.uniVisit(cmpent);
  }

  public void visit(EjbBmpEntityComponent bmpent) {
    this.uniVisit(bmpent);
  }

  public void visit(EjbMessageDrivenComponent mdb) {
    this.uniVisit(mdb);
  }

  public void visit(EjbReference ejbRef) {
    this.uniVisit(ejbRef);
  }

  public void visit(ResourceReference resRef) {
    this.uniVisit(resRef);
  }

  public void visit(MailResourceConf mailConf) {
    this.uniVisit(mailConf);
  }

  public void visit(EnvironmentEntry envEntry) {
    this.uniVisit(envEntry);
  }

  public void visit(EjbRelation ejbRel) {
    this.uniVisit(ejbRel);
  }

  public void visit(EjbRelationshipRole role) {
    this.uniVisit(role);
  }

  public void visit(Query query) {
    this.uniVisit(query);
  }

  public void visit(CMPField field) {
    this.uniVisit(field);
  }

  public void visit(SecurityRole role) {
    this.uniVisit(role);
  }

  public void visit(SecurityRealm realm) {
    this.uniVisit(realm);
  }

  public void visit(SecurityConstraint constraint) {
    this.uniVisit(constraint);
  }

  public void visit(AuthConstraint authc) {
    this.uniVisit(authc);
  }

  public void visit(EjbOperation ejbOp) {
    this.uniVisit(ejbOp);
  }

  public void visit(WebApplication webapp) {
    this.uniVisit(webapp);
  }

  public void visit(ServletComponent servlet) {
    this.uniVisit(servlet);
  }

  public void visit(JSPComponent jsp) {
    this.uniVisit(jsp);
  }

  public void visit(JSPPropertyGroup jpg) {
    this.uniVisit(jpg);
  }

  public void visit(Parameter param) {
    this.uniVisit(param);
  }

  public void visit(ServletMapping servletMap) {
    this.uniVisit(servletMap);
  }

  public void visit(TagLibrary tagLib) {
    this.uniVisit(tagLib);
  }

  public void visit(Tag tag) {
    this.uniVisit(tag);
  }

  public void visit(TagAttribute tagAttr) {
    this.uniVisit(tagAttr);
  }

  public void visit(TagVariable tagVar) {
    this.uniVisit(tagVar);
  }

  public void visit(TagFunction tagFunc) {
    this.uniVisit(tagFunc);
  }

  public void visit(TagValidator validator) {
    this.uniVisit(validator);
  }

  public void visit(ApplicationClient applCl) {
    this.uniVisit(applCl);
  }

  public void visit(WebResourceCollection resColl) {
    this.uniVisit(resColl);
  }

  public void visit(Filter filter) {
    this.uniVisit(filter);
  }

  public void visit(FilterMapping filtMap) {
    this.uniVisit(filtMap);
  }

  public void visit(Connector connector) {
    this.uniVisit(connector);
  }

  public void visit(ConfigProperty configProp) {
    this.uniVisit(configProp);
  }

  public void visit(AuthenticationMechanism authMech) {
    this.uniVisit(authMech);
  }

  public void visit(SecurityPermission securityPerm) {
    this.uniVisit(securityPerm);
  }

  /**
   * Table layout, field, key and relation representations come from the cmp package. They still
   * route through uniVisit like the metamodel types.
   */
  public void visit(TableLayout tableLayout) {
    this.uniVisit(tableLayout);
  }

  public void visit(TableField field) {
    this.uniVisit(field);
  }

  public void visit(TableKey key) {
    this.uniVisit(key);
  }

  public void visit(ForeignKeyRelationRep rep) {
    this.uniVisit(rep);
  }

  public void visit(JXTableRelationRep rep) {
    this.uniVisit(rep);
  }
  
  /**
   * Web service, handler and port types below follow the same pattern: each method exists only so
   * that the interface is fully implemented and the call reaches uniVisit.
   */
  public void visit(IORSecurityConfig iorConf) {
    this.uniVisit(iorConf);
  }
  
  public void visit(JAXRPCHandler jaxrpcHdl) {
    this.uniVisit(jaxrpcHdl);
  }
  
  public void visit(JAXRPCHandlerInitParam jaxrpcHdlInit) {
    this.uniVisit(jaxrpcHdlInit);
  }
  
  public void visit(PortComponent portComp) {
    this.uniVisit(portComp);
  }
  
  public void visit(ServletReference servletRef) {
    this.uniVisit(servletRef);
  }
  
  public void visit(WebServiceEjbReference ejbRef) {
    this.uniVisit(ejbRef);
  }
  
  public void visit(SOAPRole soapRole) {
    this.uniVisit(soapRole);
  }
  
  public void visit(WebService webService) {
    this.uniVisit(webService);
  }
  
  /**
   * Resource adapter types (connection definitions, inbound and outbound adapters, message
   * listeners) also forward unchanged. Subclasses that care about connectors override these rather
   * than testing types inside uniVisit.
   */
  public void visit(ConnectionDefinition connDef) {
    this.uniVisit(connDef);
  }
  
  public void visit(OutboundResourceAdapter outRA) {
    this.uniVisit(outRA);
  }
  
  public void visit(InboundResourceAdapter inRA) {
    this.uniVisit(inRA);
  }
  
  public void visit(MessageListener msgListen) {
    this.uniVisit(msgListen);
  }
  
  public void visit(PackageMapping packageMapping) {
    this.uniVisit(packageMapping);
  }

  public void visit(PortComponentReference portCompRef) {
    this.uniVisit(portCompRef);
  }
  
  public void visit(PortName portName) {
    this.uniVisit(portName);
  }
  
  public void visit(WebServiceReference webServiceRef) {
    this.uniVisit(webServiceRef);
  }

  /**
   * Each Java-to-WSDL mapping element has its own overload here. A mapping-aware subclass can
   * therefore intercept just the mapping types it needs.
   */
  public void visit(JavaWSDLMapping mapping) {
    this.uniVisit(mapping);
  }


  public void visit(JavaXMLTypeMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(ExceptionMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(ServiceInterfaceMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(ServiceEndpointInterfaceMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(PortMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(ServiceEndpointMethodMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(ConstructorParameterOrder order) {
    this.uniVisit(order);
  }

  public void visit(MethodParamPartsMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(VariableMapping mapping) {
    this.uniVisit(mapping);
  }

  public void visit(WSDLMessageMapping mapping) {
    this.uniVisit(mapping);
  }


  public void visit(WSDLReturnValueMapping mapping) {
    this.uniVisit(mapping);
  }


  /**
   * Wrapper and namespace values are visited as model elements in their own right, so uniVisit may
   * receive these small value objects too.
   */
  public void visit(QNameWrapper wrapper) {
    this.uniVisit(wrapper);
  }


  public void visit(XMLNamespace xmlns) {
    this.uniVisit(xmlns);
  }

  public void visit(WebserviceEndpoint ep) {
    this.uniVisit(ep);
  }

  public void visit(PortInfo portInfo) {
    this.uniVisit(portInfo);
  }

  public void visit(StubProperty sp) {
    this.uniVisit(sp);
  }

  public void visit(ActivationConfigProperty property) {
    this.uniVisit(property);
  }

  public void visit(MessageDestination dest) {
    this.uniVisit(dest);
  }

  public void visit(MessageDestinationReference destRef) {
    this.uniVisit(destRef);
  }

  /**
   * Cache configuration is forwarded like any other element. uniVisit receives it even though it
   * describes settings rather than a component.
   */
  public void visit(CMPCacheConfig cacheConf) {
    this.uniVisit(cacheConf);
  }
  
  /**
   * Portlet-related types from here to the end also forward to uniVisit. Any new element type
   * added to MetaModelVisitor needs a forwarding method here as well, or concrete subclasses must
   * supply it themselves.
   */
  public void visit(PortletComponent portletComp) {
    this.uniVisit(portletComp);
  }

  public void visit(EventDefinition component) {
    this.uniVisit(component);
  }

  public void visit(PortletMode component) {
    this.uniVisit(component);
  }

  public void visit(PortletPreference component) {
    this.uniVisit(component);
  }

  public void visit(PortletSecurityConstraint component) {
    this.uniVisit(component);
  }

  public void visit(SharedRenderParameter component) {
    this.uniVisit(component);
  }

  public void visit(SharedSessionAttribute component) {
    this.uniVisit(component);
  }

  public void visit(UserAttribute component) {
    this.uniVisit(component);
  }
  
  public void visit(WindowState component) {
    // Like every method above, this one does no traversal of child elements. Walking further into
    // the model is left to uniVisit or to accept.
    this.uniVisit(component);
  }
}

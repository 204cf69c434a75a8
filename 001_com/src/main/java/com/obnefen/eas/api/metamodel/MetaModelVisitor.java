/*
 * Declares one visit overload per kind of model element, plus applyTo as the entry point. The
 * pattern is double dispatch: the caller passes an element to applyTo, the element's accept calls
 * back the visit overload for its own type, and the implementation handles it. The interface has
 * no visit(ModelElement), so code holding only a ModelElement reference must go through applyTo.
 * Adding an element type means adding an overload here and in every concrete implementation.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;

/**
 * The <CODE>MetaModelVisitor</CODE> interface is used to extend functionality
 * associated with <CODE>ModelElement</CODE>-s.
 */
public interface MetaModelVisitor {
  /**
   * This is the way in for code that has only a ModelElement reference. The element's accept picks
   * the visit overload.
   */
  public void applyTo(ModelElement modelElement);	

  /**
   * Overloads are chosen by the argument's static type at compile time. Passing a value typed as a
   * supertype selects a different method, or none at all.
   */
  public void visit(GenericNamespace n);

  public void visit(EnterpriseArchive ea);

  public void visit(EjbJar ejb);

  public void visit(EjbSessionComponent session);

  public void visit(EjbCmpEntityComponent cmpent);
  
  public void visit(EjbBmpEntityComponent bmpent);
  
  public void visit(EjbMessageDrivenComponent mdb);

  public void visit(EjbReference ejbRef);

  public void visit(ResourceReference resRef);

  public void visit(MailResourceConf mailConf);

  public void visit(EnvironmentEntry envEntry);
  
  public void visit(EjbRelation ejbRel);
  
  public void visit(EjbRelationshipRole role);
  
  public void visit(Query query);
  
  public void visit(CMPField field);
  
  public void visit(SecurityRole role);

  public void visit(SecurityRealm realm);

  public void visit(SecurityConstraint constraint);
  
  public void visit(AuthConstraint authc);

  public void visit(EjbOperation ejbOp);

  /**
   * Web application, servlet, JSP and filter types are visited separately. An implementation can
   * therefore treat each web.xml element kind on its own.
   */
  public void visit(WebApplication webapp);

  public void visit(ServletComponent servlet);
  
  public void visit(JSPComponent jsp);

  public void visit(JSPPropertyGroup jpg);

  public void visit(Parameter param);

  public void visit(ServletMapping servletMap);
  
  public void visit(TagLibrary tagLib);

  public void visit(Tag tag);
  
  public void visit(TagAttribute tagAttr);
  
  public void visit(TagVariable tagVar);
  
  public void visit(TagFunction tagFunc);

  public void visit(TagValidator validator);
  
  public void visit(ApplicationClient applCl);
  
  public void visit(WebResourceCollection resColl);
  
  public void visit(Filter filter);
  
  public void visit(FilterMapping filtMap);

  /**
   * Table layout, field, key and relation types come from the cmp package, not from the metamodel
   * package.
   */
  public void visit(TableLayout tableLayout);

  public void visit(TableField field);

  public void visit(TableKey key);

  public void visit(ForeignKeyRelationRep joinRel);

  public void visit(JXTableRelationRep jxtableRel);
  
  public void visit(IORSecurityConfig iorConf);
  
  public void visit(CMPCacheConfig cachConf);

  public void visit(WebService service);

  public void visit(PortComponent comp);

  public void visit(PackageMapping mapping);

  public void visit(ServletReference ref);


  public void visit(WebServiceEjbReference ref);

  public void visit(JAXRPCHandler handler);

  public void visit(SOAPRole role);

  public void visit(JAXRPCHandlerInitParam param);

  public void visit(PortComponentReference portCompRef);

  public void visit(PortName portName);

  public void visit(WebServiceReference webServiceRef);

  /**
   * Connector and resource adapter types begin here.
   */
  public void visit(Connector connector);
  
  public void visit(OutboundResourceAdapter adapter);
  
  public void visit(ConnectionDefinition connDef);
  
  public void visit(ConfigProperty configProp);
  
  public void visit(AuthenticationMechanism authMech);
  
  public void visit(SecurityPermission securityPerm);

  public void visit(InboundResourceAdapter adapter);
  
  public void visit(MessageListener listener);
  
  public void visit(ActivationConfigProperty property);
  
  public void visit(MessageDestination dest);
  
  public void visit(MessageDestinationReference destRef);

  /**
   * Java-to-WSDL mapping types from here are the finest-grained elements, down to single method
   * parameters and return values.
   */
  public void visit(JavaWSDLMapping javaWSDLMapping);

  public void visit(JavaXMLTypeMapping mapping);


  public void visit(ExceptionMapping exceptionMapping);

  public void visit(ServiceInterfaceMapping serviceInterfaceMapping);

  public void visit(ServiceEndpointInterfaceMapping serviceEndpointInterfaceMapping);

  public void visit(PortMapping portMapping);

  public void visit(ServiceEndpointMethodMapping serviceEndpointMethodMapping);

  public void visit(MethodParamPartsMapping methodParamPartsMapping);
  
  public void visit(ConstructorParameterOrder constructorParameterOrder);

  public void visit(VariableMapping variableMapping);

  public void visit(WSDLMessageMapping wsdlMessageMapping);

  public void visit(WSDLReturnValueMapping wsdlReturnValueMapping);

  public void visit(QNameWrapper wrapper);

  public void visit(XMLNamespace xmlns);

  public void visit(StubProperty sp);

  public void visit(PortInfo portInfo);
  
  public void visit(WebserviceEndpoint ep);
  
  /**
   * Portlet component and its related elements close the interface. Implementers must handle each
   * one, even as a no-op.
   */
  public void visit(PortletComponent portletComp);

  public void visit(EventDefinition component);

  public void visit(PortletMode component);

  public void visit(PortletPreference component);
  
  public void visit(PortletSecurityConstraint component);
  
  public void visit(SharedRenderParameter component);

  public void visit(SharedSessionAttribute component);

  public void visit(UserAttribute component);
  
  public void visit(WindowState component);
}

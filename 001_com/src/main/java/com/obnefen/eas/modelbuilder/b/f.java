/*
 * Builds a Java-to-WSDL mapping model from a mapping descriptor, one element per visit call.
 * visitJavaWsdlMapping creates the root JavaWSDLMapping and registers it as the top. The package,
 * type, exception, service-interface and service-endpoint-interface visitors each create a model
 * object from the factory, declare namespaces on it and add it to that root, so the root must be
 * visited before any of them. Method mappings are not added to the root:
 * visitServiceEndpointMethodMapping looks up, by name through the model builder, the endpoint
 * interface mapping built earlier and attaches to it, so each interface mapping must be visited
 * before its method mappings.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.ConstructorParameterOrder;
import com.obnefen.eas.api.metamodel.ExceptionMapping;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.PackageMapping;
import com.obnefen.eas.api.metamodel.PortMapping;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;
import com.obnefen.eas.api.metamodel.VariableMapping;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class f extends m
{
  private static final Category log;
  /**
   * Null until visitJavaWsdlMapping runs; every visitor that adds to the root dereferences it.
   */
  protected JavaWSDLMapping javaWSDLMapping;
  static Class cachedClass;
  /**
   * Holds the ServiceEndpointInterfaceMapping class passed as the lookup type in
   * visitServiceEndpointMethodMapping, loaded by name on first use.
   */
  static Class cachedServiceEndpointInterfaceMappingClass;

  public f(MetaModelFactory factory, ModelBuilder modelBuilder)
  {
    super(factory, modelBuilder);
  }

  public JavaWSDLMapping getJavaWSDLMapping() {
    return this.javaWSDLMapping;
  }

  public void visitJavaWsdlMapping(Element ele) {
    this.javaWSDLMapping = this.factory.createJavaWSDLMapping();
    declareNamespaces(ele, this.javaWSDLMapping);
    // setTop makes the new root the element that later visitors build under.
    setTop(this.javaWSDLMapping);
  }

  public void visitPackageMapping(Element ele) {
    if (log.isDebugEnabled()) log.debug("visitPackageMapping called");
    PackageMapping metaObject = this.factory.createPackageMapping();
    declareNamespaces(ele, metaObject);

    String namespaceURI = getTextChild(ele, "namespaceURI");
    String packageType = getTextChild(ele, "package-type");

    metaObject.setPackageType(packageType);
    metaObject.setNamespaceURI(namespaceURI);
    metaObject.setName(new StringBuffer().append(packageType).append(getTextChild(ele, "package-type")).toString());

    this.javaWSDLMapping.addPackageMapping(metaObject);
  }

  public void visitJavaXmlTypeMapping(Element ele) {
    JavaXMLTypeMapping metaObject = this.factory.createJavaXMLTypeMapping();
    declareNamespaces(ele, metaObject);
    // Added to the root before its fields are set; the setters below change the same object the
    // root now holds.
    this.javaWSDLMapping.addJavaXMLTypeMapping(metaObject);

    String javaType = getTextChild(ele, "java-type");
    metaObject.setJavaType(javaType);

    QName rootTypeQName = getQNameChild(ele, "root-type-qname", metaObject);

    // Only a non-null root-type-qname is wrapped in a QNameWrapper and set; otherwise this mapping
    // gets no root type QName.
    if (rootTypeQName != null) {
      QNameWrapper qnw = this.factory.createQNameWrapper();
      qnw.putQName(rootTypeQName);
      metaObject.setRootTypeQName(qnw);
    }
    else {
      getTextChildTrim(ele, "anonymous-type-qname");
    }
    metaObject.setQNameScope(getTextChild(ele, "qname-scope"));

    // One VariableMapping per variable-mapping child, in document order; namespaces are declared
    // from the enclosing type mapping element, while the four field values are read from the child
    // itself.
    Element[] eles = getChildren(ele, "variable-mapping");
    for (int i = 0; i < eles.length; i++) {
      VariableMapping vm = this.factory.createVariableMapping();
      declareNamespaces(ele, vm);
      metaObject.addVariableMapping(vm);

      vm.setJavaVariableName(getTextChild(eles[i], "java-variable-name"));
      vm.setDataMember(getTextChild(eles[i], "data-member"));
      vm.setXMLElementName(getTextChild(eles[i], "xml-element-name"));
      vm.setXMLAttributeName(getTextChild(eles[i], "xml-attribute-name"));
    }
  }

  public void visitExceptionMapping(Element ele) {
    ExceptionMapping metaObject = this.factory.createExceptionMapping();
    declareNamespaces(ele, metaObject);
    this.javaWSDLMapping.addExceptionMapping(metaObject);

    metaObject.setExceptionType(getTextChild(ele, "exception-type"));
    metaObject.setWSDLMessage(getTextChild(ele, "wsdl-message"));

    Element e = getChild(ele, "constructor-parameter-order");
    // constructor-parameter-order is optional; without it the exception mapping holds only the
    // exception type and WSDL message set above.
    if (e == null) return;

    ConstructorParameterOrder cpo = this.factory.createConstructorParameterOrder();
    declareNamespaces(ele, cpo);
    metaObject.setConstructorParameterOrder(cpo);

    // Element names are added in document order, so the list keeps the order in which the
    // descriptor lists the constructor parameters.
    Element[] eles = getChildren(e, "element-name");
    for (int i = 0; i < eles.length; i++)
      cpo.addElementName(getTextTrim(eles[i]));
  }

  public void visitServiceInterfaceMapping(Element ele)
  {
    ServiceInterfaceMapping metaObject = this.factory.createServiceInterfaceMapping();
    declareNamespaces(ele, metaObject);
    this.javaWSDLMapping.addServiceInterfaceMapping(metaObject);

    metaObject.setServiceInterface(getTextChild(ele, "service-interface"));

    QName serviceName = getQNameChild(ele, "wsdl-service-name", metaObject);
    QNameWrapper serviceNameWrapper = this.factory.createQNameWrapper();
    serviceNameWrapper.putQName(serviceName);
    metaObject.setWSDLServiceName(serviceNameWrapper);

    // Each port-mapping child becomes one PortMapping carrying its WSDL port name and Java port
    // name, added in document order.
    Element[] pms = getChildren(ele, "port-mapping");
    for (int i = 0; i < pms.length; i++) {
      PortMapping portMapping = this.factory.createPortMapping();
      declareNamespaces(ele, portMapping);

      String portName = getTextChild(pms[i], "port-name");
      String javaPortName = getTextChild(pms[i], "java-port-name");

      portMapping.setPortName(portName);
      portMapping.setJavaPortName(javaPortName);

      metaObject.addPortMapping(portMapping);
    }
  }

  public void visitServiceEndpointInterfaceMapping(Element ele) {
    ServiceEndpointInterfaceMapping metaObject = this.factory.createServiceEndpointInterfaceMapping();
    declareNamespaces(ele, metaObject);
    this.javaWSDLMapping.addServiceEndpointInterfaceMapping(metaObject);

    String serviceEndpointInterface = getTextChild(ele, "service-endpoint-interface");
    metaObject.setServiceEndpointInterface(serviceEndpointInterface);
    // The interface name doubles as the model name; visitServiceEndpointMethodMapping later passes
    // that same name to modelLookup to find this mapping.
    metaObject.setName(serviceEndpointInterface);

    // Port type and binding are each resolved as a QName and stored in a QNameWrapper of its own.
    QName portType = getQNameChild(ele, "wsdl-port-type", metaObject);

    QNameWrapper portTypeWrapper = this.factory.createQNameWrapper();
    portTypeWrapper.putQName(portType);
    metaObject.setWsdlPortType(portTypeWrapper);

    QName wsdlBinding = getQNameChild(ele, "wsdl-binding", metaObject);
    QNameWrapper wsdlBindingWrapper = this.factory.createQNameWrapper();
    wsdlBindingWrapper.putQName(wsdlBinding);

    metaObject.setWsdlBinding(wsdlBindingWrapper);
  }

  public void visitServiceEndpointMethodMapping(Element ele) {
    // A method mapping element sits inside its interface mapping element, so the parent supplies
    // the interface name used for the lookup.
    Element parent = getParent(ele);
    String serviceEndpointInterface = getTextChild(parent, "service-endpoint-interface");

    ModelBuilder modelBuilder = this.modelBuilder;
    // Loaded by name on the first call and cached in the static field; later calls reuse it.
    Class clazz = cachedServiceEndpointInterfaceMappingClass; if (clazz == null)
    {
      try
      {
        clazz = cachedServiceEndpointInterfaceMappingClass = Class.forName("com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping"); } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    // Finds the mapping registered under that interface name by
    // visitServiceEndpointInterfaceMapping, so that element must have been visited before this one
    // for the method mapping to have its parent.
    ServiceEndpointInterfaceMapping interfaceMapping = (ServiceEndpointInterfaceMapping)modelBuilder.modelLookup(serviceEndpointInterface, clazz);

    ServiceEndpointMethodMapping methodMapping = this.factory.createServiceEndpointMethodMapping();
    declareNamespaces(ele, methodMapping);
    // The method mapping is attached to its interface mapping, not to the root.
    interfaceMapping.addServiceEndpointMethodMapping(methodMapping);

    methodMapping.setJavaMethodName(getTextChild(ele, "java-method-name"));
    methodMapping.setWsdlOperation(getTextChild(ele, "wsdl-operation"));
    methodMapping.setWrappedElement(getTextChild(ele, "wrapped-element"));

    // One MethodParamPartsMapping per method-param-parts-mapping child, in document order; each
    // carries its position and type as text and, optionally, a WSDL message mapping.
    Element[] mpps = getChildren(ele, "method-param-parts-mapping");
    for (int j = 0; j < mpps.length; j++) {
      MethodParamPartsMapping partsMapping = this.factory.createMethodParamPartsMapping();
      declareNamespaces(ele, partsMapping);
      methodMapping.addMethodParamPartsMapping(partsMapping);

      partsMapping.setParamPosition(getTextChild(mpps[j], "param-position"));
      partsMapping.setParamType(getTextChild(mpps[j], "param-type"));

      Element e = getChild(mpps[j], "wsdl-message-mapping");
      if (e != null) {
        WSDLMessageMapping messageMapping = this.factory.createWSDLMessageMapping();
        declareNamespaces(ele, messageMapping);
        partsMapping.setWSDLMessageMapping(messageMapping);

        QName wsdlMessageName = getQNameChild(e, "wsdl-message", messageMapping);
        QNameWrapper wsdlMessageNameWrapper = this.factory.createQNameWrapper();
        wsdlMessageNameWrapper.putQName(wsdlMessageName);
        messageMapping.setWSDLMessage(wsdlMessageNameWrapper);

        messageMapping.setWSDLMessagePartName(getTextChild(e, "wsdl-message-part-name"));
        messageMapping.setParameterMode(getTextChild(e, "parameter-mode"));
        // soap-header works as a marker: only its presence is checked, and the flag is set only
        // when the element exists.
        if (getChild(e, "soap-header") != null) messageMapping.setSOAPHeader(true);
      }
    }
    // wsdl-return-value-mapping is optional; when absent, the method mapping gets no return value
    // mapping.
    Element e = getChild(ele, "wsdl-return-value-mapping");
    // The return value mapping reads the method return type, the WSDL message QName and the part
    // name from this child element.
    if (e != null) {
      WSDLReturnValueMapping returnValueMapping = this.factory.createWSDLReturnValueMapping();
      declareNamespaces(ele, returnValueMapping);
      methodMapping.setWSDLReturnValueMapping(returnValueMapping);

      returnValueMapping.setMethodReturnValue(getTextChild(e, "method-return-value"));

      QName wsdlMessageName = getQNameChild(e, "wsdl-message", returnValueMapping);
      QNameWrapper wsdlMessageNameWrapper = this.factory.createQNameWrapper();
      wsdlMessageNameWrapper.putQName(wsdlMessageName);
      returnValueMapping.setWSDLMessage(wsdlMessageNameWrapper);

      returnValueMapping.setWSDLMessagePartName(getTextChild(e, "wsdl-message-part-name"));
    }
  }

  static
  {
    // Resolves this class by name once and caches it in cachedClass, so the log category is named
    // after the class's fully qualified name.
    Class clazz = cachedClass; if (clazz == null)
    {
      try
      {
        clazz = cachedClass = Class.forName("com.obnefen.eas.modelbuilder.b.f"); } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    log = Category.getInstance(clazz.getName());
  }
}

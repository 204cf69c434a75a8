/*
 * Builds an operation description from the JAX-RPC method mapping and adds the binding-level
 * queries. Use values, SOAP action and header uses always come back null here. The input and
 * output QNames are built from the soap:body namespace of the binding input or output. When that
 * namespace is absent, they use the namespace of the port type recorded on the mapping's owner.
 * Their local part is always the Java method name.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;

import javax.xml.namespace.QName;

public class JaxrpcBindingOperationInfo extends JaxrpcOperationInfo
  implements ExtendedOperationDataLayer
{
  /**
   * The super constructor stores the operation, binding operation, mapping and registry and runs
   * init, so the return type and parameters are resolved before this constructor returns.
   */
  public JaxrpcBindingOperationInfo(com.obnefen.jaxrpc.f.d.l wsdlOperation, com.obnefen.jaxrpc.f.d.g bindingOperation, ServiceEndpointMethodMapping seiMethodMapping, com.obnefen.jaxrpc.e.TypeRegistry typeRepos)
  {
    super(wsdlOperation, bindingOperation, seiMethodMapping, typeRepos);
  }

  /**
   * Returns null, as do the SOAP action and the header use getters below; this layer reads no use
   * values from the binding.
   */
  public String getInputUse()
  {
    return null;
  }

  public String getOutputUse() {
    return null;
  }

  public String getSOAPAction() {
    return null;
  }

  public String getHeaderUse(QName messageQName, String partName)
  {
    return null;
  }

  public String getHeaderFaultUse(QName messageQName, String partName)
  {
    return null;
  }

  /**
   * Example: soap:body namespace "urn:a" and Java method "echo" give {urn:a}echo; with no
   * soap:body namespace, the port type's namespace URI is used instead.
   */
  public QName getInputQName() {
    com.obnefen.jaxrpc.f.d.i bindingInput = this.bindingOperation.getBindingInput();
    String namespace = null;
    if (bindingInput != null) {
      com.obnefen.jaxrpc.f.d.j soapBody = bindingInput.getSoapBody();

      if (soapBody != null) {
        namespace = soapBody.getNamespace();
      }
    }

    if (namespace == null) {
      // The cast requires the method mapping's owner to be a ServiceEndpointInterfaceMapping, or a
      // ClassCastException follows.
      QNameWrapper wsdlPortType = ((ServiceEndpointInterfaceMapping) this.seiMethodMapping.getOwner()).getWsdlPortType();

      if (wsdlPortType != null) {
        namespace = wsdlPortType.asQName().getNamespaceURI();
      }
    }

    // The local part is the Java method name from the mapping, not the WSDL operation name that
    // WSDLBindingOperationInfo uses.
    return new QName(namespace, getName());
  }

  /**
   * Same lookup as getInputQName, applied to the binding output's soap:body.
   */
  public QName getOutputQName() {
    com.obnefen.jaxrpc.f.d.r bindingOutput = this.bindingOperation.getBindingOutput();
    String namespace = null;
    if (bindingOutput != null) {
      com.obnefen.jaxrpc.f.d.j soapBody = bindingOutput.getSoapBody();

      if (soapBody != null) {
        namespace = soapBody.getNamespace();
      }
    }

    if (namespace == null) {
      QNameWrapper wsdlPortType = ((ServiceEndpointInterfaceMapping) this.seiMethodMapping.getOwner()).getWsdlPortType();

      if (wsdlPortType != null) {
        namespace = wsdlPortType.asQName().getNamespaceURI();
      }
    }

    return new QName(namespace, getName());
  }
}

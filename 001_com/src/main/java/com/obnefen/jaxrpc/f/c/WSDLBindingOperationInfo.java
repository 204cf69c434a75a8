/*
 * Reads SOAP binding details for one WSDL operation. The constructor fixes the input and output
 * body use, defaulting to lowercased "literal", and the soapAction from soap:operation. Header and
 * header-fault use are looked up on demand, searching the input headers first and then the output
 * headers. The input and output QNames take their namespace from soap:body, falling back to the
 * owner's QName namespace, and use the WSDL operation name as the local part.
 */
package com.obnefen.jaxrpc.f.c;

import java.util.Map;

import javax.xml.namespace.QName;

public class WSDLBindingOperationInfo extends OperationInfo
  implements ExtendedOperationDataLayer
{
  /**
   * Kept here because the header use lookups and QName builders read the binding input and output
   * again after construction.
   */
  protected com.obnefen.jaxrpc.f.d.g bindingOperation;

  protected String inputUse;

  protected String outputUse;

  protected String soapAction;

  public WSDLBindingOperationInfo(com.obnefen.jaxrpc.f.d.l wsdlOperation, com.obnefen.jaxrpc.f.d.g bindingOperation, Map parameterOrderToParameterMapping, com.obnefen.jaxrpc.e.TypeRegistry typeRepos, com.obnefen.jaxrpc.i.c.d.a context)
  {
    super(wsdlOperation, bindingOperation, parameterOrderToParameterMapping, typeRepos, context);
    this.bindingOperation = bindingOperation;
    com.obnefen.jaxrpc.f.d.i input = bindingOperation.getBindingInput();
    com.obnefen.jaxrpc.f.d.r output = bindingOperation.getBindingOutput();

    if (input != null) {
      com.obnefen.jaxrpc.f.d.j soapBody = input.getSoapBody();

      if (soapBody != null) {
        this.inputUse = soapBody.getUse();
      }
    }
    if (output != null) {
      com.obnefen.jaxrpc.f.d.j soapBody = output.getSoapBody();

      if (soapBody != null) {
        this.outputUse = soapBody.getUse();
      }
    }
    // An absent or empty use becomes "literal"; a declared "Encoded" becomes "encoded" after the
    // lowercasing below.
    if ((this.inputUse == null) || (this.inputUse.length() == 0)) {
      this.inputUse = "literal";
    }

    if ((this.outputUse == null) || (this.outputUse.length() == 0)) {
      this.outputUse = "literal";
    }

    this.inputUse = this.inputUse.toLowerCase();
    this.outputUse = this.outputUse.toLowerCase();

    // soapAction stays null when the binding has no soap:operation.
    com.obnefen.jaxrpc.f.d.k opBinding = bindingOperation.getSOAPOperation();
    if (opBinding != null)
      this.soapAction = opBinding.getSoapAction();
  }

  public String getSOAPAction()
  {
    return this.soapAction;
  }

  public String getInputUse() {
    return this.inputUse;
  }

  public String getOutputUse() {
    return this.outputUse;
  }

  public String getHeaderUse(QName messageQName, String partName)
  {
    if (this.bindingOperation != null) {
      // Input headers are searched first, and output headers only when none matches, so a message
      // and part found in both reports the input's use.
      com.obnefen.jaxrpc.f.d.w header = findSOAPHeader(messageQName, partName, this.bindingOperation.getBindingInput().getSoapHeaders());

      if (header == null) {
        header = findSOAPHeader(messageQName, partName, this.bindingOperation.getBindingOutput().getSoapHeaders());
      }

      if (header != null) {
        return header.getUse();
      }
    }

    return null;
  }

  public String getHeaderFaultUse(QName messageQName, String partName)
  {
    if (this.bindingOperation != null) {
      // Same input-then-output order as getHeaderUse, but matched through findSOAPHeaderFault.
      com.obnefen.jaxrpc.f.d.x header = findSOAPHeaderFault(messageQName, partName, this.bindingOperation.getBindingInput().getSoapHeaders());

      if (header == null) {
        header = findSOAPHeaderFault(messageQName, partName, this.bindingOperation.getBindingOutput().getSoapHeaders());
      }

      if (header != null) {
        return header.getUse();
      }
    }

    return null;
  }

  public QName getInputQName() {
    com.obnefen.jaxrpc.f.d.i bindingInput = this.bindingOperation.getBindingInput();
    String namespace = null;
    if (bindingInput != null) {
      com.obnefen.jaxrpc.f.d.j soapBody = bindingInput.getSoapBody();

      if (soapBody != null) {
        namespace = soapBody.getNamespace();
      }
    }

    // Without a soap:body namespace, the namespace of the owning element's QName is used.
    if (namespace == null) {
      namespace = ((com.obnefen.jaxrpc.f.d.b)this.wsdlOperation.getOwner()).getQName().getNamespaceURI();
    }

    // The local part is the WSDL operation name, unlike JaxrpcBindingOperationInfo, which uses the
    // Java method name.
    return new QName(namespace, this.wsdlOperation.getName());
  }

  /**
   * Mirrors getInputQName using the binding output's soap:body.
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
      namespace = ((com.obnefen.jaxrpc.f.d.b)this.wsdlOperation.getOwner()).getQName().getNamespaceURI();
    }

    return new QName(namespace, this.wsdlOperation.getName());
  }
}

/*
 * Describes one operation as the JAX-RPC method mapping declares it: return type, parameters with
 * their modes, and holder types resolved through the type registry. All of this is computed once
 * by init during construction. The return part name and element also need the WSDL-side
 * OperationInfo, which is only available after setWSDLSEIOperationDataLayer has been called.
 * MergedOperationInfo makes that call in its constructor. Parameters are kept in an array indexed
 * by their declared position, and ParamInfoIterator walks them in that order. Faults are always
 * empty at this layer.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;
import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class JaxrpcOperationInfo
  implements OperationDataLayer
{
  private static final Category log = Category.getInstance(JaxrpcOperationInfo.class);

  protected ServiceEndpointMethodMapping seiMethodMapping;
  protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
  /**
   * Indexed by each mapping's parameter position, not by the order the mappings are listed in.
   */
  protected ParameterInfo[] paramInfoArray;
  protected JavaType returnType;
  /**
   * True only when a return value mapping exists and the registry resolved its type.
   */
  protected boolean returnTypeSpecified;
  /**
   * True when the mapping lists at least one parameter; MergedOperationInfo uses this to decide
   * which side supplies parameters.
   */
  protected boolean parametersSpecified;
  /**
   * Null until setWSDLSEIOperationDataLayer is called; until then the return part lookups cannot
   * consult the WSDL output message.
   */
  protected OperationInfo wsdlSEIOperationDataLayer;
  protected com.obnefen.jaxrpc.f.d.l wsdlOperation;
  protected com.obnefen.jaxrpc.f.d.g bindingOperation;

  /**
   * Fields are assigned before init because init reads the mapping and the type registry.
   */
  public JaxrpcOperationInfo(com.obnefen.jaxrpc.f.d.l wsdlOperation, com.obnefen.jaxrpc.f.d.g bindingOperation, ServiceEndpointMethodMapping seiMethodMapping, com.obnefen.jaxrpc.e.TypeRegistry typeRepos)
  {
    this.seiMethodMapping = seiMethodMapping;
    this.typeRepos = typeRepos;
    this.wsdlOperation = wsdlOperation;
    this.bindingOperation = bindingOperation;
    init();
  }

  public boolean isReturnTypeSpecified()
  {
    return this.returnTypeSpecified;
  }

  public boolean isParametersSpecified()
  {
    return this.parametersSpecified;
  }

  public String getName()
  {
    return this.seiMethodMapping.getJavaMethodName();
  }
  public String getWSDLName() {
    return this.seiMethodMapping.getWsdlOperation();
  }

  public JavaType getReturnType()
  {
    return this.returnType;
  }

  public QName getReturnMessageQName()
  {
    return this.seiMethodMapping.getWSDLReturnValueMapping().getWSDLMessage().asQName();
  }

  public Iterator getParameters()
  {
    return new ParamInfoIterator(this.paramInfoArray);
  }

  /**
   * No faults are described at this layer; MergedOperationInfo takes faults from the WSDL side.
   */
  public Iterator getFaults()
  {
    return new ArrayList().iterator();
  }

  public boolean hasFaults()
  {
    return false;
  }

  public void setReturnType(JavaType type)
  {
  }

  /**
   * Yields an element only when the WSDL output message has the same QName as the mapped return
   * message and exactly one part. With two parts, or with no WSDL layer set, the result is null.
   */
  public QName getReturnPartElement()
  {
    WSDLReturnValueMapping wsdlReturnValueMapping = this.seiMethodMapping.getWSDLReturnValueMapping();

    QName name = null;
    if ((wsdlReturnValueMapping != null) && (this.wsdlSEIOperationDataLayer != null)) {
      com.obnefen.jaxrpc.f.d.n outputMessage = this.wsdlSEIOperationDataLayer.getOutputMessage();

      if ((outputMessage != null) && (wsdlReturnValueMapping.getWSDLMessage().asQName().equals(outputMessage.getQName())))
      {
        com.obnefen.jaxrpc.f.d.o[] parts = outputMessage.getParts();

        if (parts.length == 1) {
          name = parts[0].getElementName();
        }
      }
    }

    return name;
  }

  /**
   * An explicit part name on the mapping wins; only when it is absent is the name taken from a
   * single-part WSDL output message whose QName matches the mapped message.
   */
  public String getReturnPartName()
  {
    WSDLReturnValueMapping wsdlReturnValueMapping = this.seiMethodMapping.getWSDLReturnValueMapping();

    String partName = null;
    if (wsdlReturnValueMapping != null) {
      partName = wsdlReturnValueMapping.getWSDLMessagePartName();

      if ((partName == null) && (this.wsdlSEIOperationDataLayer != null)) {
        com.obnefen.jaxrpc.f.d.n outputMessage = this.wsdlSEIOperationDataLayer.getOutputMessage();

        if ((outputMessage != null) && (wsdlReturnValueMapping.getWSDLMessage().asQName().equals(outputMessage.getQName())))
        {
          com.obnefen.jaxrpc.f.d.o[] parts = outputMessage.getParts();

          if (parts.length == 1) {
            partName = parts[0].getName();
          }
        }
      }
    }

    return partName;
  }

  protected void init()
  {
    WSDLReturnValueMapping wsdlReturnValueMapping = this.seiMethodMapping.getWSDLReturnValueMapping();
    if (wsdlReturnValueMapping != null) {
      // calculateType maps a null return type name to the void type. So returnTypeSpecified can be
      // true for void, and is false only when the registry cannot resolve the name.
      this.returnType = calculateType(wsdlReturnValueMapping.getMethodReturnValue());

      if (this.returnType == null)
        this.returnTypeSpecified = false;
      else
        this.returnTypeSpecified = true;
    }
    else {
      // With no return value mapping, the operation is treated as returning void, with the return
      // type marked as not specified.
      this.returnType = this.typeRepos.getType(SoapXsdConstants.XSD_VOID);
      this.returnTypeSpecified = false;
    }

    MethodParamPartsMapping[] methodParamPartsMappings = this.seiMethodMapping.getMethodParamPartsMappings();
    if (methodParamPartsMappings.length == 0)
      this.parametersSpecified = false;
    else {
      this.parametersSpecified = true;
    }
    // Positions must be distinct values from 0 to length-1. For example, two mappings with
    // positions "0" and "2" overflow the array, a repeated position overwrites an earlier entry,
    // and a non-numeric position makes parseInt throw NumberFormatException.
    this.paramInfoArray = new BaseParameterInfo[methodParamPartsMappings.length];

    for (int i = 0; i < methodParamPartsMappings.length; i++)
    {
      int position = Integer.parseInt(methodParamPartsMappings[i].getParamPosition());

      WSDLMessageMapping wsdlMessageMapping = methodParamPartsMappings[i].getWSDLMessageMapping();

      ParameterInfo info = new BaseParameterInfo();

      info.setHeader(wsdlMessageMapping.isSOAPHeader());
      info.setHeaderMessageQName(wsdlMessageMapping.getWSDLMessage().asQName());
      info.setHeaderPartName(wsdlMessageMapping.getWSDLMessagePartName());

      int uniqueArgsCount = 0;
      if (wsdlMessageMapping != null) {
        info.setName(wsdlMessageMapping.getWSDLMessagePartName());

        if (wsdlMessageMapping.getWSDLMessage() != null) {
          info.setElement(wsdlMessageMapping.getWSDLMessage().asQName());
        }

        // The mode string is matched case-sensitively against "IN", "INOUT" and "OUT"; any other
        // value, including null, throws a JAXRPCException that names the part and the operation.
        String parameterMode = wsdlMessageMapping.getParameterMode();

        if ("IN".equals(parameterMode)) {
          info.setParameterMode(ParameterMode.IN);
        } else if ("INOUT".equals(parameterMode)) {
          info.setParameterMode(ParameterMode.INOUT);
        } else if ("OUT".equals(parameterMode)) {
          info.setParameterMode(ParameterMode.OUT);
        }
        else {
          throw new JAXRPCException(new StringBuffer().append("Unsupported parameter mode: ").append(parameterMode).append(" for parameter: ").append(wsdlMessageMapping.getWSDLMessagePartName()).append(" in operation: ").append(getName()).toString());
        }
      }
      else {
        info.setName(new StringBuffer().append("param").append(uniqueArgsCount++).toString());
        info.setParameterMode(ParameterMode.IN);
      }

      // A null parameter type name resolves to the void type through calculateType.
      JavaType paramType = calculateType(methodParamPartsMappings[i].getParamType());

      // INOUT and OUT parameters are passed through a holder type when one is known
      if ((info.getParameterMode() == ParameterMode.INOUT) || (info.getParameterMode() == ParameterMode.OUT)) {
        // The holder is looked up by the Java class name and XML type. If the registry knows none,
        // the plain parameter type is kept even for OUT and INOUT.
        JavaType holder = this.typeRepos.getHolder(paramType.asFullyQualifiedName(), paramType.getXmlType());

        if (holder != null)
          info.setType(holder);
        else
          info.setType(paramType); 
      }
      else {
        info.setType(paramType);
      }

      // Storing by position reorders the parameters: mappings listed with positions 1 then 0 end
      // up as [second, first].
      this.paramInfoArray[position] = info;
    }
  }

  /**
   * Resolves a type name through the registry, with null meaning the void type; the result is null
   * when the registry has no such type.
   */
  protected JavaType calculateType(String typeName) {
    if (typeName != null) {
      return this.typeRepos.getType(typeName);
    }
    return this.typeRepos.getType(SoapXsdConstants.XSD_VOID);
  }

  /**
   * Walks the shared parameter array from index 0, logging at debug level.
   */
  class ParamInfoIterator
    implements Iterator
  {
    protected ParameterInfo[] paramInfo;
    protected int count;

    public ParamInfoIterator(ParameterInfo[] paramInfo)
    {
      this.paramInfo = paramInfo;
      this.count = 0;
    }

    public boolean hasNext() {
      if (JaxrpcOperationInfo.log.isDebugEnabled()) {
        JaxrpcOperationInfo.log.debug(new StringBuffer().append("hasNext: ").append(this.count < this.paramInfo.length).toString());
      }

      if (this.count < this.paramInfo.length) {
        return true;
      }
      return false;
    }

    public Object next()
    {
      ParameterInfo info = this.paramInfo[this.count];
      this.count += 1;

      if (JaxrpcOperationInfo.log.isDebugEnabled())
        JaxrpcOperationInfo.log.debug(new StringBuffer().append("From iterator: ").append(info.getName()).toString());
      
      return info;
    }

    public void remove()
    {
    }
  }

  /**
   * MergedOperationInfo calls this in its constructor so that getReturnPartName and
   * getReturnPartElement can compare against the WSDL output message.
   */
  public void setWSDLSEIOperationDataLayer(OperationInfo wsdlSEIOperationDataLayer)
  {
    this.wsdlSEIOperationDataLayer = wsdlSEIOperationDataLayer;
  }
}

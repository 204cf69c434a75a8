/*
 * Combines a WSDL-derived OperationInfo with a JaxrpcOperationInfo, answering each query from one
 * side or the other. The constructor links the WSDL layer into the JAX-RPC layer, which the return
 * part lookups depend on, and fixes the return type once. When the JAX-RPC mapping lists
 * parameters, both parameter iterators advance together. Each pair is then exposed as a read-only
 * merged view: element from WSDL first, type chosen by comparing class names, everything else from
 * the mapping. Faults always come from the WSDL side.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public class MergedOperationInfo
  implements OperationDataLayer
{
  protected OperationInfo wsdlSEIOperationDataLayer;
  protected JaxrpcOperationInfo jaxrpcSEIOperationDataLayer;
  private JavaType returnType;

  public MergedOperationInfo(OperationInfo wsdlSEIOperationDataLayer, JaxrpcOperationInfo jaxrpcSEIOperationDataLayer)
  {
    this.wsdlSEIOperationDataLayer = wsdlSEIOperationDataLayer;
    this.jaxrpcSEIOperationDataLayer = jaxrpcSEIOperationDataLayer;
    // This link must happen before any return part lookup on the JAX-RPC layer.
    this.jaxrpcSEIOperationDataLayer.setWSDLSEIOperationDataLayer(wsdlSEIOperationDataLayer);
    JavaType wsdlReturnType = wsdlSEIOperationDataLayer.getReturnType();
    JavaType jaxrpcReturnType = jaxrpcSEIOperationDataLayer.getReturnType();

    String jaxrpcTypeName = null;
    if (jaxrpcReturnType != null) {
      jaxrpcTypeName = jaxrpcReturnType.asFullyQualifiedName();
    }
    String wsdlTypeName = null;
    if (wsdlReturnType != null) {
      wsdlTypeName = wsdlReturnType.asFullyQualifiedName();
    }

    // The WSDL type wins when both name the same Java type
    if ((jaxrpcTypeName == null) || (wsdlTypeName == null) || (!jaxrpcTypeName.equals(wsdlTypeName))) {
      // Otherwise the mapping's type is used when it resolved, else the WSDL one. For example,
      // mapping java.lang.Integer against WSDL int differ by name, so Integer is used if the
      // mapping specified a return type.
      if (jaxrpcSEIOperationDataLayer.isReturnTypeSpecified())
        this.returnType = jaxrpcReturnType;
      else
        this.returnType = wsdlReturnType;
    }
    else
      this.returnType = wsdlReturnType;
  }

  public String getName()
  {
    return this.jaxrpcSEIOperationDataLayer.getName();
  }

  public JavaType getReturnType()
  {
    return this.returnType;
  }

  /**
   * Chosen by returnTypeSpecified, so a mapping without a resolved return type defers to the WSDL
   * message.
   */
  public QName getReturnMessageQName()
  {
    if (this.jaxrpcSEIOperationDataLayer.isReturnTypeSpecified()) {
      return this.jaxrpcSEIOperationDataLayer.getReturnMessageQName();
    }
    return this.wsdlSEIOperationDataLayer.getReturnMessageQName();
  }

  public Iterator getParameters()
  {
    return new ParameterIterator();
  }

  private class ParameterIterator
    implements Iterator
  {
    private Iterator wsdlIterator;
    private Iterator jaxrpcIterator;

    public ParameterIterator()
    {
      this.wsdlIterator = MergedOperationInfo.this.wsdlSEIOperationDataLayer.getParameters();
      this.jaxrpcIterator = MergedOperationInfo.this.jaxrpcSEIOperationDataLayer.getParameters();
    }

    /**
     * The WSDL iterator is advanced on every next call. When the mapping supplies parameters, the
     * WSDL side must therefore have at least as many as the mapping.
     */
    public boolean hasNext()
    {
      if (MergedOperationInfo.this.jaxrpcSEIOperationDataLayer.isParametersSpecified())
      {
        return this.jaxrpcIterator.hasNext();
      }

      return this.wsdlIterator.hasNext();
    }

    public Object next()
    {
      final ParameterInfo wsdlParam = (ParameterInfo)this.wsdlIterator.next();

      if (MergedOperationInfo.this.jaxrpcSEIOperationDataLayer.isParametersSpecified()) {
        final ParameterInfo jaxrpcParam = (ParameterInfo)this.jaxrpcIterator.next();
        // The view reads through both parameter infos on every call, and its setters do nothing.
        return new ParameterInfo() { ParameterInfo wsdlInfo = wsdlParam;
          ParameterInfo jaxrpcInfo = jaxrpcParam;

          // The WSDL element wins when present, falling back to the mapping's element.
          public QName getElement() {
            if (this.wsdlInfo != null) {
              QName element = this.wsdlInfo.getElement();
              if (element != null) {
                return element;
              }
            }
            return this.jaxrpcInfo.getElement();
          }

          public QName getHeaderMessageQName()
          {
            return this.jaxrpcInfo.getHeaderMessageQName();
          }

          public String getHeaderPartName()
          {
            return this.jaxrpcInfo.getHeaderPartName();
          }

          public String getName()
          {
            return this.jaxrpcInfo.getName();
          }

          public ParameterMode getParameterMode()
          {
            return this.jaxrpcInfo.getParameterMode();
          }

          public JavaType getType()
          {
            // Equal class names return the WSDL instance; otherwise the mapping's type is
            // returned, which is null when the mapping's type is null.
            JavaType wsdlType = this.wsdlInfo.getType();
            JavaType jaxrpcType = this.jaxrpcInfo.getType();

            String wsdlTypeName = null;
            if (wsdlType != null) {
              wsdlTypeName = wsdlType.asFullyQualifiedName();
            }
            String jaxrpcTypeName = null;
            if (jaxrpcType != null) {
              jaxrpcTypeName = jaxrpcType.asFullyQualifiedName();
            }

            if ((jaxrpcTypeName == null) || (wsdlTypeName == null) || (!jaxrpcTypeName.equals(wsdlTypeName)))
            {
              return jaxrpcType;
            }
            return wsdlType;
          }

          public boolean isHeader()
          {
            return this.jaxrpcInfo.isHeader();
          }

          public void setElement(QName element)
          {
          }

          public void setHeader(boolean header)
          {
          }

          public void setHeaderMessageQName(QName messageQName)
          {
          }

          public void setHeaderPartName(String partName)
          {
          }

          public void setName(String name)
          {
          }

          public void setParameterMode(ParameterMode mode)
          {
          }

          public void setType(JavaType type)
          {
          }
        };
      }
      // When the mapping lists no parameters, the WSDL parameter is returned unchanged.
      return wsdlParam;
    }

    public void remove()
    {
    }
  }

  public Iterator getFaults()
  {
    return this.wsdlSEIOperationDataLayer.getFaults();
  }

  public boolean hasFaults() {
    return this.wsdlSEIOperationDataLayer.hasFaults();
  }

  /**
   * Forwards to both layers but leaves this object's returnType as fixed in the constructor.
   */
  public void setReturnType(JavaType type) {
    this.jaxrpcSEIOperationDataLayer.setReturnType(type);
    this.wsdlSEIOperationDataLayer.setReturnType(type);
  }

  /**
   * Chooses by isParametersSpecified, not isReturnTypeSpecified; the same holds for
   * getReturnPartElement.
   */
  public String getReturnPartName()
  {
    if (this.jaxrpcSEIOperationDataLayer.isParametersSpecified()) {
      return this.jaxrpcSEIOperationDataLayer.getReturnPartName();
    }
    return this.wsdlSEIOperationDataLayer.getReturnPartName();
  }

  public QName getReturnPartElement()
  {
    if (this.jaxrpcSEIOperationDataLayer.isParametersSpecified()) {
      return this.jaxrpcSEIOperationDataLayer.getReturnPartElement();
    }
    return this.wsdlSEIOperationDataLayer.getReturnPartElement();
  }
}

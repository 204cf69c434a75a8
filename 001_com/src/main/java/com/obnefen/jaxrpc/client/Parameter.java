/*
 * Describes one call parameter: its name, XML type, optional Java class and mode, and optionally
 * the header message and part that carry it. The constructors chain up from the three-argument
 * form, and only the six-argument form marks the parameter as a header.
 */
package com.obnefen.jaxrpc.client;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public class Parameter {

  protected String paramName;
  protected QName xmlType;
  protected Class javaType;
  protected ParameterMode parameterMode;
  /**
   * No constructor sets this, so it stays null until setElement is called.
   */
  protected QName element;
  
  /**
   * Stays false unless the six-argument constructor or setHeader sets it.
   */
  private boolean isHeader = false;

  private QName headerMessageQName;


  private String headerPartName;
  
  public Parameter (String paramName, QName xmlType, ParameterMode parameterMode) {
    setParamName(paramName);
    setXmlType(xmlType);
    setParameterMode(parameterMode);
  }
  
  
  /**
   * Adds the Java class on top of the three-argument form, which leaves javaType null.
   */
  public Parameter (String paramName, QName xmlType,
  		  	Class javaType, ParameterMode parameterMode) {
  	this(paramName, xmlType, parameterMode);
    setJavaType(javaType);
  }


  public Parameter (String paramName, QName xmlType, Class javaType,
      ParameterMode parameterMode, QName headerMessageQName, String headerPartName) {
    this(paramName, xmlType, javaType, parameterMode);
    this.isHeader = true;
    this.headerMessageQName = headerMessageQName;
    this.headerPartName = headerPartName;
  }
  
  public boolean isHeader() {
    return isHeader;
  }
  
  /**
   * Package-private, so only classes in this package can change the header flag after
   * construction.
   */
  void setHeader(boolean header) {
    this.isHeader = header;
  }
  

  public QName getHeaderMessageQName() {
    return headerMessageQName;
  }

  public void setHeaderMessageQName(QName headerMessageQName) {
    this.headerMessageQName = headerMessageQName;
  }

  public String getHeaderPartName() {
    return headerPartName;
  }


  public void setHeaderPartName(String headerPartName) {
    this.headerPartName = headerPartName;
  }


  public void setParamName(String paramName) {
    this.paramName = paramName;
  }
  
  public String getParamName() {
    return paramName;
  }
  
  public void setXmlType(QName xmlType) {
    this.xmlType = xmlType;
  }
  
  public QName getXmlType() {
    return xmlType;
  }
  
  public void setJavaType(Class javaType) {
    this.javaType = javaType;
  }
  
  public Class getJavaType() {
    return javaType;
  }
  
  public void setParameterMode(ParameterMode parameterMode) {
    this.parameterMode = parameterMode;
  }
  
  public ParameterMode getParameterMode() {
    return parameterMode;
  }


  public void setElement(QName element) {
    this.element = element;
  }


  public QName getElement() {
    return element;
  }
}

package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Interface for the parameter data layer.
 */
public interface ParameterInfo {
    /**
     * Gets the parameter name.
     * @return The name of the parameter.
     */
	public String getName();
	
    /**
     * Sets the parameter name.
     * @param name The name of the parameter.
     */
	public void setName(String name);
	
    /**
     * Gets the parameter mode.
     * @return The mode of the parameter (IN, INOUT, OUT).
     */
	public ParameterMode getParameterMode();
	
    /**
     * Sets the parameter mode.
     * @param parameterMode The mode of the parameter (IN, INOUT, OUT).
     */
	public void setParameterMode(ParameterMode parameterMode);
	
    /**
     * Gets the parameter type.
     * @return The c_2 representation of the parameter.
     */
	public JavaType getType();
	
    /**
     * Sets the parameter type.
     * @param parameterType The c_2 representation of the parameter.
     */
	public void setType(JavaType parameterType);
	
	/**
	 * The QName of the message part element, in document/literal cases.
	 * @return The QName of the message part element.
	 */
	public QName getElement();

	/**
	 * The QName of the message part element, in document/literal cases.
	 * @param messageElement The QName of the message part element, in document/literal cases.
	 */
	public void setElement(QName messageElement);	
    
	/**
	 * The header flag, message QName and part name are set separately. BaseParameterInfo does not
	 * keep them consistent.
	 */
	public boolean isHeader();	
	public void setHeader(boolean isHeader);

	/**
	 * QName of the message that holds the header part. It is paired with getHeaderPartName.
	 */
	public QName getHeaderMessageQName();	
	public void setHeaderMessageQName(QName headerMessageQName);
	
	/**
	 * Together with the message QName, this is the pair that
	 * ExtendedOperationDataLayer.getHeaderUse takes.
	 */
	public String getHeaderPartName();	
	public void setHeaderPartName(String headerPartName);
}

/*
 * Stores the data of one operation parameter as a plain mutable bean: its name, Java type, mode,
 * the element QName used in document/literal messages, and whether it is carried in a header.
 * Setters store values without checks, so every field except isHeader stays null until it is set.
 * For a header parameter, the header message QName and part name together form the pair that
 * ExtendedOperationDataLayer.getHeaderUse takes to look up that header's use.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Base implementations of the {@link ParameterInfo} interface.
 */
public class BaseParameterInfo implements ParameterInfo {
	protected String name;
	protected JavaType type;
	protected ParameterMode parameterMode;
	protected QName element;
	/**
	 * Defaults to false, so a parameter counts as part of the body unless setHeader(true) is
	 * called.
	 */
	protected boolean isHeader = false;
	protected QName headerMessageQName;
	protected String headerPartName;

	public String getName() {
		return name;
	}

    /** {@inheritDoc} */
	public void setName(String name) {
		this.name = name;
	}

	public ParameterMode getParameterMode() {
		return parameterMode;
	}

    /** {@inheritDoc} */
	public void setParameterMode(ParameterMode parameterMode) {
		this.parameterMode = parameterMode;
	}

	public JavaType getType() {
		return type;
	}

    /** {@inheritDoc} */
	public void setType(JavaType type) {
		this.type = type;
	}

    /** {@inheritDoc} */
    public void setElement(QName element) {
    	this.element = element;
    }
    
    /** {@inheritDoc} */
	public QName getElement() {
		return this.element;
	}
	
	/** {@inheritDoc} */
	public boolean isHeader() {
    	return this.isHeader;
    }
	
	/** {@inheritDoc} */
	public void setHeader(boolean isHeader) {
    	this.isHeader = isHeader;
    }
	
	/** {@inheritDoc} */
	public QName getHeaderMessageQName() {
    	return this.headerMessageQName;
    }
	
	/** {@inheritDoc} */
	public void setHeaderMessageQName(QName headerMessageQName) {
    	this.headerMessageQName = headerMessageQName;
    }

	/** {@inheritDoc} */
	public String getHeaderPartName() {
		return this.headerPartName;
	}

    /** {@inheritDoc} */
	public void setHeaderPartName(String headerPartName) {
		this.headerPartName = headerPartName;
	}
}

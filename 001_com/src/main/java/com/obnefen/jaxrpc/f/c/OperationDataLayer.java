package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Data layer of a single operation.
 */
public interface OperationDataLayer {	
	/**
	 * Gets the operation name.
	 * @return The java name of the operation.
	 */
	public String getName();	

	/**
	 * Return type as c_2. It can be replaced later through setReturnType.
	 */
	public JavaType getReturnType();

	/**
	 * Gets the name of the return part.
	 * @return The name of the return part, in "primitive cases".
	 */
	public String getReturnPartName();
	
	/**
	 * The part element QName of the return message.
	 * @return The QName of the message part element, in document/literal cases.
	 */
	public QName getReturnPartElement();
	
	/**
	 * The return message QName
	 * @return The QName of the return message.
	 */
	public QName getReturnMessageQName();
	   
	/**
	 * Returns an iterator of the parameters of this operation.
	 *
	 * @return Iterator for parameter data.
	 */	
	public Iterator getParameters();
	
	/**
	 * Returns an iterator of the faults of this operation.
	 *
	 * @return Iterator for faults data.
	 */	
	public Iterator getFaults();
	
	public boolean hasFaults();
	
	/**
	 * The only mutator here, so the return type can be changed after the layer is built.
	 */
	public void setReturnType(JavaType type);
}

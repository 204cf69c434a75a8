/*
 * Serializes simple-typed values through a type delegate that the constructor fetches from the
 * registry once, keyed by the Java class and XML type. On each call serialize first pushes the
 * serializer's XML type and the target namespace into the delegate and then has it write the
 * element, so those two setters must run before writeValue. In encoded mode, XML types outside the
 * XML Schema and SOAP encoding namespaces are refused before anything is written.
 */
package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class q extends d {
	private static final Category log;
	protected com.obnefen.jaxrpc.a.c.a typeDelegate;	
	/**
	 * Fixed at construction and returned by isLiteral, so literal versus encoded output is a
	 * per-instance choice.
	 */
	protected boolean _isLiteral; 
	static Class loggerClass;
	static Class qnameClass;
	static 
	{
		Class class1 = loggerClass;
		if(class1 == null)
			try
			{
				class1 = loggerClass = Class.forName("com.obnefen.jaxrpc.a.b.q");
			}
			catch(ClassNotFoundException classnotfoundexception)
			{
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
		log = Category.getInstance(class1);
	}
	    
    protected boolean isLiteral()
    {
		return _isLiteral;
    }

    public q(Class type, QName xmlType, boolean isLiteral) 
    {
        super(type, xmlType);
        // The QName class check only decides whether a debug message is logged; the loaded class
        // is cached in qnameClass.
        if(log.isDebugEnabled()){
	        Class qClass = qnameClass;
	        if(qClass == null)
	        {
	        	try{
	                qClass = qnameClass = Class.forName("javax.xml.namespace.QName");
	        	}catch(ClassNotFoundException classnotfoundexception){
	        		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	            }
	        }
	        if(qnameClass == type || type == qnameClass){
	        	
	        	log.debug("QName in SimpleTypeSOAPSerializer");
	        }
        }
        typeDelegate = com.obnefen.jaxrpc.e.TypeDelegateRegistry.getInstance().getTypeDelegate(type, xmlType);
        _isLiteral = isLiteral;
    }

	/**
	 * The declared type qType is not used; the delegate alone decides the output.
	 */
	public void serialize(String localName, String uri, Object value, com.obnefen.jaxrpc.util.d.b writer, e context,	JavaType qType) 
	{        
		this.serialize(value, localName, uri, writer, context);
	}

	public void serialize(Object value, String localName, String uri, com.obnefen.jaxrpc.util.d.b writer, e context) 
	{
		// In encoded mode only XML Schema and SOAP encoding types are supported
		if(!_isLiteral
		   && !"http://www.w3.org/2001/XMLSchema".equals(xmlType.getNamespaceURI())
		   && !"http://schemas.xmlsoap.org/soap/encoding/".equals(xmlType.getNamespaceURI())){
				// For example, with isLiteral false and an XML type in an application namespace,
				// this throws and leaves the writer untouched.
				throw new com.obnefen.jaxrpc.a.RpcRuntimeException(
					"This serializer: "
					+ this.getClass().getName()
					+ " cannot serialize objects of type: "
					+ xmlType.toString());
		}
        
		// Overwrites the delegate's XML type and namespace on every call, so the delegate always
		// writes with this serializer's values.
		typeDelegate.setXmlType(xmlType);
		typeDelegate.setUri(uri);
		typeDelegate.writeValue(value, localName, writer,_isLiteral);        
	}

	public void finishSerialization(
		Object value,
		com.obnefen.jaxrpc.util.d.b writer,
		e context,
		JavaType qType)
    {
		// Simple values are written completely by serialize, so this only logs an error.
		log.error("finishSerialization called on SimpleTypeSOAPSerializer");
    }
}

package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface XSDAttribute extends SchemaElementContainer, NamedJavaType {
	 
	 /**
	  * ref points at a global attribute, used in place of a local name and type, as in XSD.
	  */
	 public void setRef( QName ref );
	 public QName getRef();
	 
	 public void setArray( boolean array );
	 public boolean isArray();
	 
	 public void setArrayType( QName arrayType );
	 public QName getArrayType();
	 
	 public void setType(QName type);
	 public QName getType();


	 /**
	  * Sets the use of the attribute, e.g. whether it is optional.
	  */
	public void setUse( String use );

	/**
	  * Gets the use of the attribute.
	  */
	public String getUse();
	
}

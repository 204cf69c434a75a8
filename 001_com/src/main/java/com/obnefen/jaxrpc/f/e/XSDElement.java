package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface XSDElement extends SchemaElementContainer, NamedJavaType {

	/**
	 * Sets name.
	 */
	 public void setName(QName name);

	 /**
	  * Returns name.
	  */
	 public QName getName();

	 /**
	  * Occurrence bounds of this element, held as ints.
	  */
	 public void setMaxOccurs(int maxOccurs);

	 public int getMaxOccurs();

	 public void setMinOccurs(int minOccurs);

	 public int getMinOccurs();

	 /**
	  * type is the QName of the element's declared type; name is the element's own QName.
	  */
	 public void setType(QName type);

	 public QName getType();

	 /**
	  * Sets whether the element is nillable.
	  */
	 public void setNillable(boolean nillable);

	 /**
	  * Gets whether the element is nillable.
	  */
	 public boolean isNillable();
}

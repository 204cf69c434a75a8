package com.obnefen.jaxrpc.i.b;

import javax.xml.namespace.QName;

public interface JavaType  extends Validatable {

    /**
      * Returns the fully qualified java name of this type.
      * @return the fully qualified java name
      **/
    public String asFullyQualifiedName();

    /**
     * Sets the defaultValue of this java class.
     * @param defValue defaultValue as a string
     **/
    public void setDefaultValue(String defValue);

    /**
     * Returns the defaultValue of this java class.
     * @return defaultValue as a string
     **/
    public String getDefaultValue();

    /**
     * Sets the original xml type for this java class.
     */
    public void setXmlType(QName t);

    /**
     * Returns the original xml type for this java class.
     * @return type
     */
    public QName getXmlType();

    /**
     * createEnumeration compares this value against primitive TYPE constants, so a primitive must
     * return, for example, Integer.TYPE rather than Integer.class.
     */
    public Class getClassType();

}

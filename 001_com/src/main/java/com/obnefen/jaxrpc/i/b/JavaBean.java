package com.obnefen.jaxrpc.i.b;

import com.obnefen.eas.api.metamodel.VariableMapping;

import java.util.Iterator;

/**
 * Bean model whose fields are ordinary, XML attribute or extension fields. It also keeps a mapping
 * between Java property names and XML names.
 */
public interface JavaBean extends JavaClass {

    /**
     * @return an iterator over the getter method names
     */
    public Iterator getGetterMethodNames();

    /**
     * Returns the type of a specific property
     * @param label the name of the property
     * @return the type of the property
     */
    public JavaType getProperty(String label);

    public int getNumberOfBeanFields();

        /**
         * Specified that the field is a XML Attribute property of this JavaBean
         */
    public void addBeanAttributeField(Parameter param);

        /**
         * Only one extension field can be reported back, since getExtentionField and
         * getExtentionFieldName each return a single value.
         */
        public void addBeanExtensionField(Parameter param);

        public void addBeanField(Parameter param);

    /**
     * @param name - name of field
     * @return true if this field it a JAVA attribute field
     */
    public boolean isAttributeField(String name);

    public boolean hasAttributeFields();

    /**
     * @return Iterator over attributes
     */
    public Iterator attributeFields();
    /**
     * @param name - name of field
     * @return true if this field it a JAVA extension field
     */
    public boolean isExtentionField(String name);

    public boolean hasExtensionField();

    public JavaType getExtentionField();


    public String getExtentionFieldName();

    public String getPropertyJavaName(final String xmlName);

    public String getPropertyXmlName(final String javaName);

    public void initializeNameMappings(final VariableMapping[] fields);

}

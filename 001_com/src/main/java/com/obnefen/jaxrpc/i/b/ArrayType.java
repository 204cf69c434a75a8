package com.obnefen.jaxrpc.i.b;

/**
 * With the xsd:list flag set, the array is one XML Schema list value whose items are
 * whitespace-separated.
 */
public interface ArrayType extends JavaType {

    /**
     * @return the base type of element in this array.
     */
    public JavaType getBaseType();

    /**
     * Sets xsd:list property
     * @param xsdList     true if xsd:list
     */
    public void setXSDList(boolean xsdList);

    /**
     * @return true if xsd:list
     */
    public boolean isXSDList();

}

package com.obnefen.jaxrpc.i.b;

/**
 * Common interface of the Java model elements
 */
public interface Validatable {

    public boolean validate() ;

    public void setValidateErrorMessage(String msg) ;

    public String getValidateErrorMessage() ;

    public void addOutputLine(String line) ;

    /**
     * Every model element, including packages, methods and fields, is named through this
     * interface.
     */
    public String getName();

    public void setName(String name);

}

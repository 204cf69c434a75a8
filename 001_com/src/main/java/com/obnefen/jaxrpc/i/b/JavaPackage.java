package com.obnefen.jaxrpc.i.b;

/**
 * Model of a Java package. cFactory.createPackage maps the name before building one.
 */
public interface JavaPackage extends Validatable {

    /**
     * Converts the JavaPackage into the java code block
     * specifying this package.
     */
    public String asDeclaration();

    /**
     * Converts the JavaPackage into the java code line
     * importing this package.
     */
    public String asImport();

    /**
     * Produces the path in the file system as a string.
     */
    public String asDirStructure();

}

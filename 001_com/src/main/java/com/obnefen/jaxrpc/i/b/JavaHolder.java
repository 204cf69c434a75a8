package com.obnefen.jaxrpc.i.b;

/**
 * cFactory builds a holder either from a ClassType, or from an ArrayType with a package and base
 * name.
 */
public interface JavaHolder extends JavaClass {

    public void setBasePackage(JavaPackage jpkg);

    /**
     * @return the base type held by this holder.
     */
    public JavaType getBaseType();

}

package com.obnefen.jaxrpc.i.b;

import java.util.List;

/**
 * Model of a generated Java type that has a package, supertypes, methods and a modifier.
 */
public interface ClassType extends JavaType {

    public void setPackage(JavaPackage pkg);

    public JavaPackage getPackage();

    /**
     * Sets the class extention list.
     * @param extList The extension list
     */
    public void setExtends(final List extList);

    /**
     * Adds a class type to the extension list.
     * @param type the class to add
     */
    public void addExtend(final ClassType type);

    /**
     * Gets the extension list.
     * @return the extension list
     */
    public List getExtends();

    public void setMethods(final List methods);

    public void addMethod(final JavaMethod m);

    public List getMethods();

    /**
     * Access is given by a Modifier object, whose DEFAULT value is the empty string.
     */
    public void setModifier(final Modifier mod);

    public Modifier getModifier();

    public String asFileSystemPath();

}

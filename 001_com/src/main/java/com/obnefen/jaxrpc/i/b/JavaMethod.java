package com.obnefen.jaxrpc.i.b;

import java.util.List;

/**
 * Model of a method or a constructor. cFactory.createConstructor sets the constructor flag, and
 * createMethod maps names through the method identifier rule.
 */
public interface JavaMethod extends Validatable {

    /**
     * Converts the JavaMethod into the java code line header.
     */
    public String asAbstract();

    public String asImplemented();

    /**
     * Sets the type the methods returns.
     * The type as void as returntype is also defined by this type.
     */
    public void setReturnType(JavaType type);

    /**
     * Returns the type the methods returns.
     * The type as void as returntype is also defined by this type.
     */
    public JavaType getReturnType();

    public void addParameter(Parameter param);

    public List getParameters();

    /**
     * Adds an exception to the list of exceptions.
     */
    public void addException(ClassType clazz);

    /**
     * Returns the list (List<ClassType>) of exceptions.
     */
    public List getException();

    public void setModifier(Modifier mod);

    public Modifier getModifier();

    public void setBody(final String body);
    public String getBody();

    /**
     * Set to true only by cFactory.createConstructor among the factory methods.
     */
    void setConstructor(boolean bIsConstructor);
    boolean isConstructor();

    void setStatic(boolean bIsStatic);
    boolean isStatic();

}

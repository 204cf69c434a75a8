/*
 * One field in the Java code model: its type, modifier, static, final and transient flags, default
 * value as text, and a nilable flag, which the Javadoc calls optional. Name and validation come
 * from Validatable.
 */
package com.obnefen.jaxrpc.i.b;

public interface JavaField extends Validatable {

    /**
     * @return true if field is optional
     */
    public boolean isNilable();

    /**
     * Tells the parameter is optional
     * @param optional
     */
    public void setNilable(boolean optional);

    public void setType(JavaType type);

    public JavaType getType();

    public void setModifier(Modifier mod);

    public Modifier getModifier();

    public void setStatic(boolean isStatic);

    public boolean isStatic();

    public void setFinal(boolean isFinal);

    public boolean isFinal();

    public void setTransient(boolean isTransient);

    public boolean isTransient();

    public void setDefaultValue(String defVal);

    public String getDefaultValue();

}

package com.obnefen.jaxrpc.i.b;

public interface Parameter extends Validatable {

    /**
     * Nilable and optional are the same flag here, as setNilable's own comment shows.
     */
    public boolean isNilable();
    /**
     * Tells the parameter is optional
     * @param optional
     */
    public void setNilable(boolean optional);

    public void setType(JavaType type);

    public JavaType getType();

}

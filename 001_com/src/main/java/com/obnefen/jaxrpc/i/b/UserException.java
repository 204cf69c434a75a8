/*
 * Exception bean that takes named element and attribute properties with their Java types.
 */
package com.obnefen.jaxrpc.i.b;

public interface UserException extends JavaException {


    public void addType(String name, JavaType type);

    public void addAttributeType(String name, JavaType type);

}

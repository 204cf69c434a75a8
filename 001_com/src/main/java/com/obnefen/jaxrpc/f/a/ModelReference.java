/*
 * Adds to a web service reference a class loader that can be set and read back.
 */
package com.obnefen.jaxrpc.f.a;

import com.obnefen.eas.api.metamodel.WebServiceReference;

public interface ModelReference extends WebServiceReference {

    void setModelClassLoader(ClassLoader classLoader);

    ClassLoader getModelClassLoader();

}

package com.obnefen.jaxrpc.client;

import java.lang.reflect.Method;

/**
 * Does the work of a stub proxy: local Object and Stub methods, and the SOAP call for the
 * methods of the service endpoint interface.
 */
public interface a {

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable;

    public WSService getService();

    public void setService(WSService service);

    /**
     * The fully qualified name of the service endpoint interface the proxy implements.
     */
    public void setSEIClassName(String seiClassName);
}

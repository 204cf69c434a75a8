package com.obnefen.jaxrpc.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The invocation handler behind a stub proxy for a service endpoint interface; the generated
 * service implementations create one per port getter. The calls go to a
 * DefaultStubInvocationHandlerDelegate.
 */
public class StubInvocationHandler implements InvocationHandler {

    protected a delegate;

    /**
     * @param service      the service the stub belongs to
     * @param seiClassName the fully qualified name of the service endpoint interface
     */
    public StubInvocationHandler(WSService service, String seiClassName) {
        delegate = new DefaultStubInvocationHandlerDelegate();
        delegate.setService(service);
        delegate.setSEIClassName(seiClassName);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return delegate.invoke(proxy, method, args);
    }
}

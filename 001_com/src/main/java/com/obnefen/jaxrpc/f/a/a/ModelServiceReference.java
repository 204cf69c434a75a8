/*
 * Turns a web service reference into a usable service object. When a WSDL file is set,
 * getServiceReferenceValue first builds a runtime model from this reference. It then loads the
 * service interface through the stored class loader. If an implementation name is configured, it
 * returns a dynamic proxy for that interface, and every call on the proxy goes to a
 * ServiceInvocationHandler that holds the model, the interface name and this reference. The class
 * loader given to setModelClassLoader is used both to load the interface and to define the proxy.
 */
package com.obnefen.jaxrpc.f.a.a;

import com.obnefen.eas.api.metamodel.a.WebServiceReferenceImpl;
import com.obnefen.jaxrpc.client.ServiceInvocationHandler;
import com.obnefen.jaxrpc.f.a.ModelReference;
import com.obnefen.jaxrpc.f.b.f;
import com.obnefen.jaxrpc.f.d.a_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.apache.log4j.Category;

public class ModelServiceReference extends WebServiceReferenceImpl implements ModelReference {

    private ClassLoader classLoader;

    public void setModelClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public ClassLoader getModelClassLoader() {
        return classLoader;
    }

    public Object getServiceReferenceValue() {
        // Stays null when no WSDL file is set, so the handler is then built with a null model.
        a_2 definition = null;

        if (null != getWSDLFile()) {
            definition = f.createRuntimeModel(this);
        }

        String serviceInterface = getServiceInterface();
        String serviceInterfaceImpl = getServiceInterfaceImpl();

        Class service = null;
        try {
            service = Class.forName(serviceInterface, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Only the presence of the implementation name is tested; the proxy is built from the
        // interface alone and never uses that name's value.
        if (null != serviceInterfaceImpl) {
            InvocationHandler handler = new ServiceInvocationHandler(definition, serviceInterface, this);
            Object proxy = Proxy.newProxyInstance(classLoader,
                    new Class[]{service}, handler);
            return proxy;
        }
        else {
            log.error("Could not find Service Interface implementation for web service reference: "
                    + this.getName());
        }

        // Reached only when no implementation name is configured, after the error has been logged.
        return null;
    }

    /**
     * Our log4j logger.
     */
    static Category log = Category.getInstance(ModelServiceReference.class);

}

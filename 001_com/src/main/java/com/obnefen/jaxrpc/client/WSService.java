/*
 * Forwards every Service method and every metadata accessor to one delegate created in the
 * constructor, and keeps no state of its own besides that delegate. The delegate is told which
 * WSService encloses it, so the ports and calls it builds belong to this object, including a
 * subclass instance. The WSDL model and the web service reference reach the delegate through the
 * setters and are read back from it.
 */
package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * The javax.xml.rpc.Service of a web service reference. The generated service implementations
 * extend it; the work is done by a DefaultWSServiceDelegate that knows the WSDL model and the
 * reference, both set after construction.
 */
public class WSService implements Service {

    /**
     * Typed by the interface d, but the constructor always installs a DefaultWSServiceDelegate.
     */
    protected d delegate;

    public WSService() {
        DefaultWSServiceDelegate serviceDelegate = new DefaultWSServiceDelegate();
        // Passes this before any subclass constructor has run, so the delegate must not rely on
        // subclass state at this point.
        serviceDelegate.setEnclosingWSService(this);
        delegate = serviceDelegate;
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        return delegate.getPort(portName, serviceEndpointInterface);
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        return delegate.getPort(serviceEndpointInterface);
    }

    public Call[] getCalls(QName portName) throws ServiceException {
        return delegate.getCalls(portName);
    }

    public Call createCall(QName portName) throws ServiceException {
        return delegate.createCall(portName);
    }

    public Call createCall(QName portName, QName operationName) throws ServiceException {
        return delegate.createCall(portName, operationName);
    }

    public Call createCall(QName portName, String operationName) throws ServiceException {
        return delegate.createCall(portName, operationName);
    }

    public Call createCall() throws ServiceException {
        return delegate.createCall();
    }

    public QName getServiceName() {
        return delegate.getServiceName();
    }

    public Iterator getPorts() throws ServiceException {
        return delegate.getPorts();
    }

    public URL getWSDLDocumentLocation() {
        return delegate.getWSDLDocumentLocation();
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        return delegate.getTypeMappingRegistry();
    }

    public HandlerRegistry getHandlerRegistry() {
        return delegate.getHandlerRegistry();
    }

    /**
     * Stored only in the delegate, whose ports, calls and service description come from the WSDL
     * model and the reference.
     */
    public void setMetaModel(a_2 metaModel) {
        delegate.setMetaModel(metaModel);
    }

    public a_2 getMetaModel() {
        return delegate.getMetaModel();
    }

    public void setWebServiceRef(WebServiceReference reference) {
        delegate.setWebServiceRef(reference);
    }

    public WebServiceReference getWebServiceRef() {
        return delegate.getWebServiceRef();
    }
}

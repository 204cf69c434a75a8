package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * Does the work of a WSService: ports, calls and the service description, taken from the WSDL
 * model and the web service reference.
 */
public interface d {

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException;

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException;

    public Call[] getCalls(QName portName) throws ServiceException;

    public Call createCall(QName portName) throws ServiceException;

    public Call createCall(QName portName, QName operationName) throws ServiceException;

    public Call createCall(QName portName, String operationName) throws ServiceException;

    public Call createCall() throws ServiceException;

    public QName getServiceName();

    public Iterator getPorts() throws ServiceException;

    public URL getWSDLDocumentLocation();

    public TypeMappingRegistry getTypeMappingRegistry();

    public HandlerRegistry getHandlerRegistry();

    public void setMetaModel(a_2 metaModel);

    public a_2 getMetaModel();

    /**
     * The service the delegate works for; calls and stubs are created for it.
     */
    public void setEnclosingWSService(WSService service);

    public WebServiceReference getWebServiceRef();

    public void setWebServiceRef(WebServiceReference reference);
}

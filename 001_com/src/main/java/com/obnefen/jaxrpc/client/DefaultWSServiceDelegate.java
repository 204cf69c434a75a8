package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.o;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

import org.apache.log4j.Category;

public class DefaultWSServiceDelegate implements d
{

	private static final Category	log	= Category.getInstance(DefaultWSServiceDelegate.class);


	protected a_2			metaModel;

	protected WSService					enclosingWSService;

	protected WebServiceReference webServiceRef;

	public Remote getPort(final QName portName, final Class serviceEndpointInterface) throws ServiceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("getPort(QName, Class)");
		}

		if (portName == null)
		{
			throw new ServiceException("port QName was null");
		}
		boolean hasPort = false;
		com.obnefen.jaxrpc.f.d.c[] svcs = metaModel.getServices();
		for (int i = 0; i < svcs.length; i++) {
			com.obnefen.jaxrpc.f.d.e[] ports = svcs[i].getPorts();
			for (int j = 0; j < ports.length; j++) {
				// Ports are matched on local part only, so a port with the same local name in any
				// service counts, whatever its namespace.
				if (ports[j].getName().equals(portName.getLocalPart())){
					hasPort = true;
				}
			}
		}

		if (hasPort) {
			// There is a port mapping for this QName

			// We do not check if the Service Endpoint Interface and the
            // portName matches
			return getPort(serviceEndpointInterface);
		}
		else {
			throw new ServiceException("No port for QName: " + portName);
		}
	}

	public Remote getPort(final Class serviceEndpointInterface) throws ServiceException
	{

		if (log.isDebugEnabled())
		{
			log.debug("getPort(Class)");
		}

		if (serviceEndpointInterface == null)
		{
			throw new ServiceException("Service endpoint interface was null");
		}
		com.obnefen.jaxrpc.f.d.b[] portTypes = this.metaModel.getPortTypes();
		Class klass = null;
		for (int i = 0; i < portTypes.length; i++)
		{
			final String javaIntefaceName = portTypes[i].getJavaInterface().asFullyQualifiedName();
			// Only the class name is compared, so an interface loaded by another class loader
			// still matches; the proxy then implements the model's class, not necessarily the one
			// passed in.
			if (serviceEndpointInterface.getName().equals(javaIntefaceName))
			{
				klass = portTypes[i].getJavaInterface().getClassType();
			}
		}
		// The port type loop finishes without a match, so no stub is made for an interface the
		// model does not know.
		if (klass == null)
		{
			throw new ServiceException("Could not create stub for port with Service Endpoint Interface: "
					+ serviceEndpointInterface);
		}

		StubInvocationHandler proxy = new StubInvocationHandler(enclosingWSService, serviceEndpointInterface.getName());

		 // The context class loader must be able to see both klass and javax.xml.rpc.Stub, or the
		 // proxy cannot be created.
		 ClassLoader loader = Thread.currentThread().getContextClassLoader();

		 // The proxy also implements Stub, so callers can cast the port to Stub and set stub
		 // properties.
		 return (Remote) Proxy
		 .newProxyInstance(loader, new Class[] { klass, javax.xml.rpc.Stub.class }, proxy);
	}

	/**
	 * Returns an array of call objects customized for a given service port. This method is typically
	 * used by the service client (e.g. an application) to create property customized objects for
	 * required by the J2EE client.
	 * 
	 * @param portName
	 *            - The name of the port.
	 * 
	 * @return An array of {@link Call} objects for the given port.
	 * 
	 * @throws ServiceException
	 *             - if portName is null or not defined in the WSDL, or an operation has more than
	 *             one output part
	 * 
	 */
	public Call[] getCalls(QName portName) throws ServiceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("getCalls(QName)");
		}

		if (portName == null)
		{
			throw new ServiceException("port QName was null");
		}
		com.obnefen.jaxrpc.f.d.e target = null;
		com.obnefen.jaxrpc.f.d.c[] svcs = metaModel.getServices();
		for (int i = 0; i < svcs.length; i++) {
			com.obnefen.jaxrpc.f.d.e[] ports = svcs[i].getPorts();
			for (int j = 0; j < ports.length; j++) {
				// Only the local part of the QName is compared; if several services declare a port
				// with that local name, the last one found wins.
				if (ports[j].getName().equals(portName.getLocalPart())) {
					target = ports[j];
				}
			}
		}

		if (target != null) {

			com.obnefen.jaxrpc.f.d.f binding = target.getBinding();
			g[] bindingOperations = binding.getBindingOperations();

			com.obnefen.jaxrpc.f.d.b portType = binding.getPortType();

			// Sized to the number of binding operations; slot ii holds the call for binding
			// operation ii, so the result keeps the binding's operation order.
			Call[] calls = new CallImpl[bindingOperations.length];

			String style = binding.getSOAPBinding().getStyle();

			for (int ii = 0; ii < bindingOperations.length; ii++) {

				g bindingOperation = bindingOperations[ii];
				// Each call is created through the stub path, so it is marked as used by a stub
				// and carries the port and operation names before the SOAP properties are set.
				final CallImpl call = (CallImpl) createCall(portName,	bindingOperations[ii].getName());

				call.setProperty("javax.xml.rpc.soap.operation.style", style);

				// Any use other than "literal", including "encoded", gets the SOAP encoding
				// namespace.
				if (bindingOperation.getBindingInput().getSoapBody().getUse().equals("literal")) {
					call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", "literal");
				}
				else {
					call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", "http://schemas.xmlsoap.org/soap/encoding/");
				}

				String soapAction = bindingOperation.getSOAPOperation().getSoapAction();
				if (soapAction != null) {
					call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", soapAction);
				}

				// The binding operation is looked up by name on the port type; input and output
				// parts come from the port type operation, not from the binding.
				l portTypeOperation = portType.findOperation(bindingOperation.getName());

				o[] messageParts = portTypeOperation.getInput().getInputMessage().getParts();
				for (int i = 0; i < messageParts.length; i++) {
					o part = messageParts[i];
					QName type = part.getType();
					// Document-style parts have no type and name an element instead, so the
					// element QName serves as the XML type for mapping to a Java class.
					if(type == null) {
						type = part.getElementName();
					}
					Class klass = this.metaModel.getTypeRepository().getJavaClassFromXmlType(type);
					call.addParameter(part.getName(), type, klass, ParameterMode.IN);
				}

				// There must be only a single (or none, for one way) output messagePart.
				// TODO We will now assume WRAPPED RPC style and that there is only
				// return parameter per request.
				o[] outputParts = portTypeOperation.getOutput().getOutputMessage().getParts();
				// Only zero or one output part is supported; zero means a one-way operation and
				// leaves the return type unset.
				if (outputParts.length > 1) {
					throw new ServiceException("More than one output part for operation: " + portTypeOperation.getName());
				}
				else if (outputParts.length != 0) {
					QName type = outputParts[0].getType();
					if(type == null) {
						type = outputParts[0].getElementName();
					}
					call.setReturnType(type);
				}

				// The endpoint comes from the SOAP address of the matched port, so every call in
				// the array shares it.
				call.internalSetTargetEndpointAddress(target.getSOAPAddress().getLocation());
					
				calls[ii] = (Call)call;

			}

			return calls;
		} else {
			throw new ServiceException("No port for QName: " + portName);
		}

	}
	
	/**
	 * Creates a Call object. The returned call object must not be configured to invoke a specific
	 * operation of a port.
	 * 
	 * @return a Call instance
	 * 
	 * @throws ServiceException
	 *             If any error in the creation of the Call object
	 * 
	 */
	public Call createCall(QName portName) throws ServiceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("createCall(QName)");
		}
		CallImpl call = (CallImpl) createCall();

		// Here the port QName is stored as the port type name; no operation is set, so the caller
		// must configure the call.
		call.setPortTypeName(portName);

		return call;
	}

	/**
	 * Creates a Call object for the given port and operation, marked as used by a stub.
	 * 
	 * @return a Call instance
	 * 
	 * @throws ServiceException
	 *             If any error in the creation of the Call object
	 * 
	 */
	public Call createCall(QName portName, QName operationName) throws ServiceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("createCall(QName, QName)");
		}
		CallImpl call = (CallImpl) createCall();

		call.setUsedByStub();
		call.setPortTypeName(portName);
		call.setOperationName(operationName);
		return call;
	}

	/**
	 * Gets the configured call object for the specified port and operation.
	 * 
	 * @param portName
	 *            - Name of the port for which a call object needs to be configured.
	 * @param operationName
	 *            - Name of the operation for which a call object needs to be configured.
	 * 
	 * @return A Call instance
	 * 
	 * @throws ServiceException
	 *             If any error during the creation of the call object
	 * 
	 */
	public Call createCall(QName portName, String operationName) throws ServiceException
	{
		if (log.isDebugEnabled())
		{
			log.debug("createCall(QName, String)");
		}

		if (portName == null)
		{
			throw new ServiceException("Port name was null");
		}
		if (operationName == null)
		{
			throw new ServiceException("Operation name was null");
		}

		com.obnefen.jaxrpc.f.d.b portType = null;
		QName operation = null;
		com.obnefen.jaxrpc.f.d.c[] svcs = this.metaModel.getServices();
		for (int i = 0; i < svcs.length; i++) {
			com.obnefen.jaxrpc.f.d.e[] ports = svcs[i].getPorts();
			for (int j = 0; j < ports.length; j++) {
				// Same local-part-only match as getCalls; the last matching port across all
				// services supplies the port type.
				if (ports[j].getName().equals(portName.getLocalPart())) {
					portType = ports[j].getBinding().getPortType();
				}
			}
		}

		if (portType != null) {

			l[] operations = portType.getOperations();
			for (int i = 0; i < operations.length; i++) {
				if (operations[i].getName().equals(operationName))
				{
					// The operation QName always uses the model's target namespace, not the
					// namespace of portName.
					operation = new QName(this.metaModel.getTargetNamespace(), operationName);
				}
			}
			if (operation != null) {
				return createCall(portName, operation);
			}
			else {
				throw new ServiceException("The port: " + portName + " has no operation called: " + operationName);
			}
		}
		else {
			throw new ServiceException("No port for QName: " + portName);
		}
	}

	/**
	 * Creates an unconfigured Call object.
	 * 
	 * The user must minimally set the following properties on the returned Call object before it
	 * can be invoked :
	 * <ul>
	 * <li>Service endpoint address
	 * <li>Name of the operation
	 * <li>Input parameter types and/or return type.
	 * </ul>
	 * 
	 * @throws ServiceException
	 */
	public Call createCall() throws ServiceException {
		
		if (log.isDebugEnabled())
		{
			log.debug("createCall()");
		}
		// Every call holds a reference to the enclosing service, so setEnclosingWSService must run
		// before calls are created.
		CallImpl call = new CallImpl(this.enclosingWSService);

		return (Call) call;
	}

	/**
	 * Gets the service qname.
	 * 
	 * @return - QName of the service
	 */
	public QName getServiceName() 
	{
		QNameWrapper serviceQName = webServiceRef.getServiceQName();
		if(serviceQName != null) {
			return serviceQName.asQName();
		} else {
			// With no configured service QName, the first service in the model is used; this
			// throws if the model has no services.
			return metaModel.getServices()[0].getQName();
		}
	}

	/**
	 * Returns an iterator over the qualified names of the port types of this service
	 * 
	 * @throws ServiceException
	 *             If the Service class is not able to return the list of ports
	 */
	public Iterator getPorts() throws ServiceException 
	{
		List list = new ArrayList();
		com.obnefen.jaxrpc.f.d.b[] ts = this.metaModel.getPortTypes();
		for (int tsi = 0; tsi < ts.length; tsi++)
		{
			// These are port type QNames, not port QNames, one per port type in the model.
			list.add(ts[tsi].getQName());
		}
		return list.iterator();
	}
	

	/**
	 * Gets the location of the WSDL used to create a service instance.
	 * 
	 * @return - URL of the WSDL location
	 */
	public URL getWSDLDocumentLocation()
	{
		String wsdlOverride = webServiceRef.getWsdlOverride();
		if(wsdlOverride != null) {
			try {
				// A malformed override is ignored and the first port's address is tried instead.
				return new URL(wsdlOverride + "?wsdl");
			} catch (MalformedURLException e) {
			}
		}
		
		com.obnefen.jaxrpc.f.d.c service = this.metaModel.findService(getServiceName());
		try {
			return new URL(service.getPorts()[0].getSOAPAddress().getLocation() + "?wsdl");
		} catch (MalformedURLException e) {
			// Null, not an exception, is returned when the address is not a valid URL.
			return null;
		}
		
	}

	public TypeMappingRegistry getTypeMappingRegistry()
	{
		// TODO wrap ...
		throw new UnsupportedOperationException("getTypeMappingRegistry not allowed to be called in Service");
	}

	public HandlerRegistry getHandlerRegistry()
	{
		// TODO wrap Handlers
		throw new UnsupportedOperationException("getHandlerRegistry not allowed to be called in Service");
	}
	
	public void setMetaModel(a_2 metaModel1) {
		this.metaModel = metaModel1;
	}

	public a_2 getMetaModel() {
		return this.metaModel;
	}
	
	public void setEnclosingWSService(WSService service)
	{
		this.enclosingWSService = service;
	}

	public WebServiceReference getWebServiceRef()
	{
		return this.webServiceRef;
	}

	public void setWebServiceRef(WebServiceReference reference)
	{
		this.webServiceRef = reference;
	}

}

package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.PortInfo;
import com.obnefen.eas.api.metamodel.StubProperty;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.c.JaxrpcDataLayerFactory;
import com.obnefen.jaxrpc.f.c.CompositeDataLayerFactory;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

import org.apache.log4j.Category;

public class DefaultStubInvocationHandlerDelegate implements a {

	private static final Category log = Category.getInstance(DefaultStubInvocationHandlerDelegate.class);

	protected WSService service;

	protected Map callMap = new WeakHashMap();

	protected Map metaDataLayerMap = new WeakHashMap();
	private String seiClassName;

	private class NotHandled {
	};

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		// First check to see if it is a local method defined by Object.
		String className = method.getDeclaringClass().getName();

		if ("java.lang.Object".equals(className)) {

			Object returnObject = handleObjectMethods(proxy, method, args);

			// A null result is returned as is; only the NotHandled marker lets the call fall
			// through to the next check.
			if (returnObject == null || (returnObject instanceof NotHandled) == false) {
				return returnObject;
			}
		}

		// Second check to see if it is a local method defined by Stub.
		if ("javax.xml.rpc.Stub".equals(className)) {
			Object returnObject = handleStubInterfaceMethods(proxy, method, args);

			// Same rule as for Object methods: null is a valid answer, and only NotHandled falls
			// through to the remote call.
			if (returnObject == null || (returnObject instanceof NotHandled) == false) {
				return returnObject;
			}
		}

		// Third the proxy must call the remote method, the main "business
		// method".
		return handleSOAPCall(proxy, method, args);
	}

	/**
	 * This is the main method of this class. It is responsible for handling
	 * calls to the remote service.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 * @return
	 * @throws Throwable
	 */
	protected Object handleSOAPCall(Object proxy, Method method, Object[] args) throws Throwable {
		if (log.isDebugEnabled()) {
			log.debug("Invoking SEI method: " + method.getName());
		}

		CallImpl call = getCall(proxy);

		// Set the meta data for the invoke call
		// Find the data layer for the SEI
		String currentSeiClassName = method.getDeclaringClass().getName();

		com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer metaDataFacade = null;
		// A set SEI class name overrides the interface declaring the method, so every method
		// resolves against that one SEI.
		if (this.seiClassName != null) {
			metaDataFacade = getSEIDataLayer(proxy, this.seiClassName);
		} else {
			metaDataFacade = getSEIDataLayer(proxy, currentSeiClassName);
		}

		setupBaseCallConfig(call, metaDataFacade);

		// Find the portTypeName
		QName portTypeName = metaDataFacade.getPortTypeQName();

		call.setPortTypeName(portTypeName);

		// Login info
		setLoginInfo(portTypeName, call, currentSeiClassName);

		// The style and "URI"
		com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer operationMetaDataFacade = (com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer) metaDataFacade.getSEIOperationDataLayer(method.getName());

		if (operationMetaDataFacade == null) {
			throw new JAXRPCException("Could not find any meta data for the operation: " + method.getName() + " - the operation will not be invoked.");
		}

		call.setExtendedSEIOperationDataLayer(operationMetaDataFacade);

		// Set the operation name
		service.getMetaModel();
		call.setOperationName(operationMetaDataFacade.getInputQName());

		// The style property is set by setupBaseCallConfig just above; it must run first or this
		// value may be missing.
		String operationStyle = (String) call.getProperty("javax.xml.rpc.soap.operation.style");

		String operationRequestUri = operationMetaDataFacade.getSOAPAction();

		if (operationRequestUri == null) {
			// No soap action defined for this operation
			operationRequestUri = "";
		}

		operationRequestUri = operationRequestUri.trim();

		// In document style the SOAPAction is used and an empty SOAPAction is
		// replaced by the operation name; otherwise the SOAPAction is not used.

		if (operationStyle.equals("document")) {
			call.setProperty("javax.xml.rpc.soap.http.soapaction.use", new Boolean(true));

			if (operationRequestUri.length() == 0) {
				operationRequestUri = operationMetaDataFacade.getName();
			}
		} else {
			call.setProperty("javax.xml.rpc.soap.http.soapaction.use", new Boolean(false));
		}

		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", operationRequestUri);

		// Find the return message name
		call.setReturnMessageQName(operationMetaDataFacade.getReturnMessageQName());
		call.setReturnMessagePartName(operationMetaDataFacade.getReturnPartName());
		call.setReturnPartElement(operationMetaDataFacade.getReturnPartElement());
		// Set the return type
		JavaType dataLayer = operationMetaDataFacade.getReturnType();
		call.setReturnType(dataLayer.getXmlType(), dataLayer.getClassType());

		// Add parameters
		for (Iterator i = operationMetaDataFacade.getParameters(); i.hasNext();) {
			com.obnefen.jaxrpc.f.c.ParameterInfo parameter = (com.obnefen.jaxrpc.f.c.ParameterInfo) i.next();
			if (parameter.isHeader()) {
				call.addParameter(parameter.getName(), parameter.getType().getXmlType(), parameter.getType().getClassType(), parameter.getParameterMode(), parameter.getHeaderMessageQName(), parameter.getHeaderPartName());
			} else {
				call.addParameter(parameter.getName(), parameter.getType().getXmlType(), parameter.getType().getClassType(), parameter.getParameterMode());
			}
			// The element must be set after addParameter, since getParameter looks up the entry
			// that call just created.
			call.getParameter(parameter.getName()).setElement(parameter.getElement());
		}

		// Prepare the Call object with all relevant information.
		if (log.isDebugEnabled()) {
			log.debug(metaDataFacade.getLocation() + " - " + metaDataFacade.getClass().getName());
		}

		// Ready - perform the remote call
		try {
			// RemoteException is unwrapped so the caller sees the underlying cause; if the cause
			// is null, the throw itself raises a NullPointerException.
			return call.invoke(args);
		} catch (RemoteException e) {
			// Unwrap the exception from the RemoteException.
			throw e.getCause();
		}
	}

	private void setupBaseCallConfig(CallImpl call, com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer metaDataFacade) {
		"http://schemas.xmlsoap.org/soap/http".equals(metaDataFacade.getTransport());

		// The type of the operation, document or rpc style
		call.setProperty("javax.xml.rpc.soap.operation.style", metaDataFacade.getStyle());

		// The location
		call.internalSetTargetEndpointAddress(metaDataFacade.getLocation());
		if (log.isDebugEnabled()) {
			log.debug("TargetEndpointAddress: " + metaDataFacade.getLocation());
		}

		// The portName
		call.setPortName(metaDataFacade.getPortName());
	}

	/**
	 * The facade is cached per proxy in a WeakHashMap, so the SEI name given on the first call for
	 * a proxy decides the facade for all later calls, even with another name.
	 */
	private com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer getSEIDataLayer(Object proxy, String currentSeiClassName) {
		com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer facade = null;

		// Do we have a facade already in the cache?
		if (metaDataLayerMap.containsKey(proxy)) {
			facade = (com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer) metaDataLayerMap.get(proxy);
		} else {
			// Create a new facade
			facade = getDataLayerFactory().getExtendedSEIDataLayer(currentSeiClassName);
			metaDataLayerMap.put(proxy, facade);
		}
		return facade;
	}

	/**
	 * Each proxy reuses one Call object, so properties set through _setProperty persist across
	 * invocations on that proxy.
	 */
	protected CallImpl getCall(Object proxy) throws RemoteException {
		CallImpl call = null;

		// Do we have a call in the cache
		if (callMap.containsKey(proxy)) {
			call = (CallImpl) callMap.get(proxy);
		} else {
			// Create a new call
			try {
				call = (CallImpl) getService().createCall();
				callMap.put(proxy, call);
			} catch (ServiceException e) {
				throw new RemoteException("Error while creating new Call object", e);
			}
		}

		// Mark it as being used by a stub.
		call.setUsedByStub();

		return call;
	}

	private void setLoginInfo(QName portTypeName, CallImpl call, String currentSeiClassName) {
		// Lets see if we have an interface mapping
		WebServiceReference webServiceRef = service.getWebServiceRef();
		if (webServiceRef != null) {
			PortInfo[] portInfos = webServiceRef.getPortInfo();
			for (int i = 0; i < portInfos.length; i++) {
				// Apply the stub properties of the ports whose SEI matches
				if (portInfos[i].getServiceEndpointInterface().equals(currentSeiClassName)) {
					StubProperty[] stubProperties = portInfos[i].getStubProperties();
					for (int j = 0; j < stubProperties.length; j++) {
						call.setProperty(stubProperties[j].getName(), stubProperties[j].getValue());
					}
				}
			}
		}
	}

	protected Object handleObjectMethods(Object proxy, Method method, Object[] args) {

		Class methodParameters[] = method.getParameterTypes();
		String methodName = method.getName();
		Class methodReturnType = method.getReturnType();
		int mod = method.getModifiers();

		// Is it from Object class
		if (Modifier.isPublic(mod)) {
			// Hash code and equality are based on the proxy class name only, so two proxies of the
			// same class compare equal and share a hash code.
			if (methodName.equals("hashCode")) {
				if (methodReturnType.equals(int.class) && methodParameters.length == 0) {
					String classname = proxy.getClass().getName();
					return new Integer(classname.hashCode());
				}
			} else if (methodName.equals("equals")) {
				if (methodName.equals("equals") && methodParameters.length == 1) {
					String thisClassName = proxy.getClass().getName();
					// A null argument to equals makes this line throw a NullPointerException.
					String objectClassName = args[0].getClass().getName();
					return new Boolean(thisClassName.equals(objectClassName));
				}
			} else if (methodName.equals("toString")) {
				// toString is answered with the proxy class name, with no remote call.
				return proxy.getClass().getName().toString();
			}
		}
		return new NotHandled();
	}

	@SuppressWarnings("unchecked")
	protected Object handleStubInterfaceMethods(Object proxy, Method method, Object[] args) throws RemoteException {
		// If it is the Stub interface that the call uses

		CallImpl call = getCall(proxy);

		// If a SEI class name is set, make the Call object point to that SEI
		if (seiClassName != null) {
			// A set SEI class name makes Stub property calls also point the Call at that SEI's
			// endpoint, style and port.
			com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer metaDataFacade = getSEIDataLayer(proxy, seiClassName);
			setupBaseCallConfig(call, metaDataFacade);
		}

		Class methodParameters[] = method.getParameterTypes();
		String methodName = method.getName();
		Class methodReturnType = method.getReturnType();
		int mod = method.getModifiers();

		if (log.isDebugEnabled()) {
			log.debug("Data for method: " + methodName + ": nr of parameters " + methodParameters.length + " methodReturnType " + methodReturnType.getName());
		}

		if (Modifier.isPublic(mod)) {
			if (methodName.equals("_getProperty")) {
				if (methodReturnType.equals(Object.class) && methodParameters.length == 1) {
					if (methodParameters[0].equals(String.class)) {
						return call.getProperty((String) args[0]);
					}
				}
			} else if (methodName.equals("_setProperty")) {
				if (methodReturnType.equals(void.class) && methodParameters.length == 2) {
					if (methodParameters[0].equals(String.class)) {
						call.setProperty((String) args[0], args[1]);
						// void.class is returned as a non-null marker so the caller does not take
						// the result as NotHandled; the proxy then discards it for the void
						// method.
						return void.class;
					}
				}
			} else if (methodName.equals("_getPropertyNames")) {
				if (methodReturnType.equals(Iterator.class) && methodParameters.length == 0) {
					return call.getPropertyNames();
				}
			}
		}
		return new NotHandled();
	}

	/**
	 * @return Returns the service.
	 */
	public WSService getService() {
		return service;
	}

	/**
	 * @param service
	 *            The service to set.
	 */
	public void setService(WSService service) {
		this.service = service;
	}

	@SuppressWarnings("unchecked")
	protected com.obnefen.jaxrpc.f.c.DataLayerFactory getDataLayerFactory() {
		// 1 Get the schema object graph
		a_2 metaModel = service.getMetaModel();

		// 2 Get the mapping between XSD and Java and its namespace mapping
		JavaWSDLMapping javaWsdlMapping = service.getWebServiceRef().getJavaWSDLMapping();
		Map namespace2PackageMap = javaWsdlMapping.getNamespace2PackageMap();

		// 3 Create the mapper factory, then the builder that uses it
		com.obnefen.jaxrpc.i.c.d.a mappingFactory = new com.obnefen.jaxrpc.i.c.d.a(new com.obnefen.jaxrpc.i.c.a.ConsoleEmitter(), metaModel, namespace2PackageMap, metaModel.getTypeRepository(), javaWsdlMapping);
		com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory dataLayerBuilder = new com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory(metaModel, namespace2PackageMap, mappingFactory);

		// 4 Create the meta data data layer - used in serialization and
		// deserialization of the SOAP document
		JaxrpcDataLayerFactory layerFactory = new JaxrpcDataLayerFactory(metaModel, javaWsdlMapping, metaModel.getTypeRepository());

		// 5 Combine both into the data layer factory
		CompositeDataLayerFactory dataLayerFactory = new CompositeDataLayerFactory(dataLayerBuilder, layerFactory);

		return dataLayerFactory;
	}

	public void setSEIClassName(String seiClassName) {
		this.seiClassName = seiClassName;
	}
}

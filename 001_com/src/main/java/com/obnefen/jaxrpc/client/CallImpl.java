/*
 * Implements the JAX-RPC dynamic Call. Callers set an operation name, parameters, a return type
 * and typed properties, then invoke passes the call through a series of stages that share one
 * context object. When the service has a meta model and the call is not used by a stub, invoke
 * reads parameter and return information from the meta model's port types, and the explicit
 * addParameter and setReturnType methods throw. Flags set by invoke and invokeOneWay make the next
 * parameter change start from an empty list, and they decide whether the output getters may be
 * used. Properties are checked against a static table of allowed keys and value classes.
 */
package com.obnefen.jaxrpc.client;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.jaxrpc.d.a_2;
import com.obnefen.jaxrpc.f.d.g;
import com.obnefen.jaxrpc.f.d.l;
import com.obnefen.jaxrpc.f.d.n;
import com.obnefen.jaxrpc.f.d.o;
import com.obnefen.jaxrpc.f.d.s;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class CallImpl implements Call {

   private static final Category log = Category.getInstance(CallImpl.class);


   protected QName operationName;
   protected QName portTypeName;
   /**
    * Parameter specs, in the order they were added. checkCallState compares only their count with
    * the argument array, so their order must follow the arguments.
    */
   protected LinkedList parameters = new LinkedList();
   protected String targetEndpointAddress;
   protected QName returnMessageQName;
   protected String returnMessagePartName;
   protected QName returnType;
   protected Class returnTypeClass;
   /**
    * Holds only keys from supportedPropertyKeys, each with a value of exactly the class listed in
    * keyClasses, because setProperty rejects anything else.
    */
   protected Map properties = new HashMap();
   protected Object[] callArguments;
   protected WSService wsService;
   /**
    * Set by invoke. Together with invokeOnewayCalled it makes the next addParameter discard the
    * old list, and it lets getOutputParams and getOutputValues answer.
    */
   protected boolean invokeCalled = false;
   protected boolean invokeOnewayCalled = false;
   protected String portName;
   /**
    * When set, getPartUse takes the input or output use from here instead of looking up the WSDL
    * binding.
    */
   protected com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer extendedSEIOperationDataLayer;
   
   /**
    * Once true, explicit parameter and return specs are required even when a meta model exists.
    */
   private boolean usedByStub;
   /**
    * Element name of the first output part, set by ensureParameterInfo.
    */
   private QName returnPartElement;
   
   /**
    * javax.xml.rpc.Call has no name for the endpoint address property; it is the one of Stub.
    */
   protected static final String ENDPOINT_ADDRESS_PROPERTY = javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY;

   /**
    * Keys accepted by setProperty and getProperty. removeProperty does not check against this set.
    */
   protected static Set supportedPropertyKeys = new HashSet();
   /**
    * Maps each supported key to the one value class it accepts. The comparison uses equals, so a
    * subclass of the listed class is rejected.
    */
   protected static Map keyClasses = new HashMap();

   static {
      supportedPropertyKeys.add("javax.xml.rpc.security.auth.username");
      keyClasses.put("javax.xml.rpc.security.auth.username", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.encodingstyle.namespace.uri");
      keyClasses.put("javax.xml.rpc.encodingstyle.namespace.uri", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.soap.operation.style");
      keyClasses.put("javax.xml.rpc.soap.operation.style", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.security.auth.password");
      keyClasses.put("javax.xml.rpc.security.auth.password", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.session.maintain");
      keyClasses.put("javax.xml.rpc.session.maintain", Boolean.class);
      supportedPropertyKeys.add("javax.xml.rpc.soap.http.soapaction.uri");
      keyClasses.put("javax.xml.rpc.soap.http.soapaction.uri", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.soap.http.soapaction.use");
      keyClasses.put("javax.xml.rpc.soap.http.soapaction.use", Boolean.class);
      supportedPropertyKeys.add("javax.xml.rpc.service.endpoint.address");
      keyClasses.put("javax.xml.rpc.service.endpoint.address", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.security.auth.password");
      keyClasses.put("javax.xml.rpc.security.auth.password", String.class);
      supportedPropertyKeys.add("javax.xml.rpc.session.maintain");
      keyClasses.put("javax.xml.rpc.session.maintain", Boolean.class);
      supportedPropertyKeys.add("javax.xml.rpc.security.auth.username");
      keyClasses.put("javax.xml.rpc.security.auth.username", String.class);
   }

  
   /**
    * Defaults go through setProperty and so pass the same key and class checks. The soapaction.use
    * default must be a Boolean object to be accepted.
    */
   public CallImpl(WSService wsservice) {
      this.wsService = wsservice;

      setProperty("javax.xml.rpc.encodingstyle.namespace.uri",
            "http://schemas.xmlsoap.org/soap/encoding/");
      setProperty("javax.xml.rpc.soap.operation.style", "rpc");
      this.setProperty("javax.xml.rpc.soap.http.soapaction.use", new Boolean(false));
      usedByStub = false;
   }


   /**
    * True after either kind of invoke until clearParameters resets both flags.
    */
   protected boolean invokeCalled() {
      if (invokeCalled || invokeOnewayCalled)
         return true;
      return false;
   }


   public boolean invokeOneWayCalled() {
      return invokeOnewayCalled;
   }


   /**
    * Resets both invoke flags as well as the list, whereas removeAllParameters only replaces the
    * list.
    */
   protected void clearParameters() {
      parameters = new LinkedList();
      invokeCalled = false;
      invokeOnewayCalled = false;
   }


   // The spec is taken from the meta model when one is available, unless the call is used by a stub
   public boolean isParameterAndReturnSpecRequired(QName operationName) {
      // With no service or no meta model, explicit specs are required. The operationName argument
      // plays no part in the decision.
      if (!usedByStub && wsService!=null && wsService.getMetaModel() != null)
         return false;
      return true;
   }


   /**
    * Throws JAXRPCException when the meta model supplies the spec. After an earlier invoke, the
    * old list is discarded first, so a reused Call starts fresh. A parameter built here has no
    * Java class.
    */
   public void addParameter(String s, QName qname,
         ParameterMode parametermode) {
      if (isParameterAndReturnSpecRequired(getOperationName())) {
         if (log.isDebugEnabled())
            log.debug("Adding parameter: " + s + " - " + qname);

         Parameter parameter = new Parameter(s, qname, parametermode);

         if (invokeCalled())
            clearParameters();

         parameters.addLast(parameter);
      } else
         throw new JAXRPCException("addParameter: ParameterAndReturnSpec is not required");
   }


   /**
    * Applies the same guard as the other overloads, then delegates.
    */
   public void addParameter(String s, QName qname, Class class1,
         ParameterMode parametermode) {
      if (isParameterAndReturnSpecRequired(getOperationName())) {
         addParameterPrivate(s, qname, class1, parametermode);
      } else
         throw new JAXRPCException("addParameter: ParameterAndReturnSpec is not required");
   }


   /**
    * Public and unguarded. ensureParameterInfo uses it to add meta model parts at a point where
    * the guarded overloads would throw.
    */
   public void addParameterPrivate(String s, QName qname, Class class1,
         ParameterMode parametermode) {
      Parameter parameter = new Parameter(s, qname, class1, parametermode);

      if (invokeCalled())
         clearParameters();

      parameters.addLast(parameter);
   }


   /**
    * The six-argument Parameter constructor marks the new parameter as a header carried in the
    * given message part.
    */
   public void addParameter(String paramName, QName qname, Class class1,
         ParameterMode parameterMode, QName headerMessageQName, String headerPartName) {
      if (isParameterAndReturnSpecRequired(getOperationName())) {
         Parameter parameter = new Parameter(paramName, qname, class1, parameterMode, headerMessageQName, headerPartName);

         if (invokeCalled())
            clearParameters();

         parameters.addLast(parameter);
      } else
         throw new JAXRPCException("addParameter: ParameterAndReturnSpec is not required");
   }


   /**
    * Linear search that returns the XML type of the first parameter with this name. It returns
    * null for a null name or when no parameter matches.
    */
   public QName getParameterTypeByName(String s) {
      if (s == null)
         return null;

      Iterator iterator = parameters.iterator();
      while (iterator.hasNext()) {
         Parameter parameter = (Parameter) iterator.next();

         if (s.equals(parameter.getParamName()))
            return parameter.getXmlType();
      }

      return null;
   }


   public void setReturnType(QName qname) {
      if (isParameterAndReturnSpecRequired(getOperationName()))
         setReturnTypePrivate(qname);
      else
         throw new JAXRPCException("setReturnType: ParameterAndReturnSpec is not required");
   }


   /**
    * Skips the spec guard, unlike setReturnType.
    */
   public void setReturnTypePrivate(QName qname) {
      returnType = qname;
   }


   /**
    * The guarded setReturnType(QName) runs first, so if it throws, the class is not stored.
    */
   public void setReturnType(QName qname, Class class1) {
      setReturnType(qname);
      returnTypeClass = class1;
   }


   public QName getReturnType() {
      return returnType;
   }


   public Class getReturnTypeClass() {
      return returnTypeClass;
   }


   /**
    * Leaves the invoke flags untouched, unlike clearParameters.
    */
   public void removeAllParameters() {
      parameters = new LinkedList();
   }


   public QName getOperationName() {
      return operationName;
   }


   /**
    * After an invoke, the previous operation's parameters are dropped before the name changes.
    */
   public void setOperationName(QName operationName) {
      if (invokeCalled())
         removeAllParameters();

      this.operationName = operationName;
   }


   public QName getPortTypeName() {
      // Never returns null: an unset port type yields a new QName built from an empty local part.
      if (portTypeName == null)
         return new QName("");
      else
         return portTypeName;
   }


   public void setPortTypeName(QName portTypeName) {
      this.portTypeName = portTypeName;
   }


   /**
    * The address lives only in the properties map under the Stub endpoint key, so it must be a
    * non-null String or setProperty throws.
    */
   public void setTargetEndpointAddress(String address) {
      setProperty(ENDPOINT_ADDRESS_PROPERTY, address);

   }


   public String getTargetEndpointAddress() {
      String s = (String) getProperty(ENDPOINT_ADDRESS_PROPERTY);

      return s;
   }


   /**
    * Checks the key first and then the value, each failure raising JAXRPCException. The password
    * value is masked in the debug log.
    */
   public void setProperty(String key, Object value) {
      if (log.isDebugEnabled())
         log.debug("key: " + key + " - value: "
               + ("javax.xml.rpc.security.auth.password".equals(key) ? "****" : value));

      if (validatePropertyKey(key))
         if (validatePropertyValue(key, value))
            properties.put(key, value);
         else
            throw new JAXRPCException("Invalid property value: " + value
                  + " - for property key: " + key);
      else
         throw new JAXRPCException("Unsupported property key: " + key);

   }


   /**
    * An unknown key throws. A supported key that was never set returns null.
    */
   public Object getProperty(String s) {
      if (log.isDebugEnabled())
         log.debug("key: " + s);

      if (validatePropertyKey(s))
         return properties.get(s);
      else
         throw new JAXRPCException("Unsupported property key: " + s);
   }


   /**
    * Does no key check, so an unknown key is ignored.
    */
   public void removeProperty(String s) {
      if (properties.containsKey(s))
         properties.remove(s);
   }


   /**
    * The iterator walks the map's live key set.
    */
   public Iterator getPropertyNames() {
      return properties.keySet().iterator();
   }


   /**
    * The flag is set before ensureParameterInfo, so its first addParameterPrivate call clears any
    * list left by an earlier invoke instead of appending to it.
    */
   public Object invoke(Object[] args) throws RemoteException {
      invokeCalled = true;
      
      // fill in parameter info from the meta model when no explicit spec is required
      ensureParameterInfo();
      
      setCallArguments(args);

      // Fails before any stage runs when the counts differ. A null args array counts as zero
      // arguments.
      checkCallState();

      Object out = null;
      // Context shared by every stage. Stages read this Call under "call", and the result comes
      // back under "returnValue".
      com.obnefen.jaxrpc.b.a mainContext = new com.obnefen.jaxrpc.b.a();

      mainContext.put("call", this);

      try {
         com.obnefen.jaxrpc.c.SoapRequestHandler engine = new com.obnefen.jaxrpc.c.SoapRequestHandler();

         engine.handleMessage(mainContext);

         // Handlers configured on the service reference. With none, both handler phases are
         // skipped.
         JAXRPCHandler[] handlers = wsService.getWebServiceRef().getJAXRPCHandlers();
         
         com.obnefen.jaxrpc.b.b handlerChain = null;
         if (handlers != null && handlers.length != 0) {
            try {
               // handlerType tells the chain which phase is running and is removed afterwards. A
               // handler's JAXRPCException becomes a RemoteException, which the outer catch wraps
               // once more.
               mainContext.put("handlerType", "request");
               handlerChain = new a_2(handlers, getPortName());
               handlerChain.handleMessage(mainContext);
               mainContext.remove("handlerType");
            } catch (JAXRPCException e) {
               throw new RemoteException("Exception thrown while invoking handleRequest on client side handlers", e);
            }
         }

         // Runs between the request and response handler phases.
         com.obnefen.jaxrpc.b.b transport = new com.obnefen.jaxrpc.h.a();
         transport.handleMessage(mainContext);

         if (handlerChain != null) {
            
            try {
               mainContext.put("handlerType", "response");
               handlerChain.handleMessage(mainContext);
               mainContext.remove("handlerType");
            } catch (JAXRPCException e) {
               throw new RemoteException("Exception thrown while invoking handleResponse on client side handlers", e);
            }

         }

         // Response processing runs after the response handler phase. The transport object is then
         // closed and the result is read from the context.
         com.obnefen.jaxrpc.c.SoapResponseHandler engine2 = new com.obnefen.jaxrpc.c.SoapResponseHandler();

         engine2.handleMessage(mainContext);

         ((com.obnefen.jaxrpc.h.a) transport).close();

         out = mainContext.get("returnValue");

         mainContext.close();

         // A stored Exception is rethrown so that the catch below wraps it. A
         // com.obnefen.jaxrpc.Singleton value is returned as null.
         if (out instanceof Exception)
            throw (Exception) out;
         else if (out instanceof com.obnefen.jaxrpc.Singleton)
            out = null;
      } catch (Exception e) {
        // Every failure in the block, including the RemoteExceptions thrown above, leaves as a
        // RemoteException wrapping the cause.
        e.printStackTrace();
        throw new RemoteException("Exception thrown in invoke", e);
      }

      return out;
   }


   /**
    * Acts only when the meta model supplies the spec. It searches port types in order for the
    * operation's local name and stops at the first match. Each input part becomes an IN parameter
    * with its Java class. The first output part, if there is one, sets the return message name,
    * part name, element and XML type. If no port type has the operation, nothing changes.
    */
   private void ensureParameterInfo() {
      if (!isParameterAndReturnSpecRequired(getOperationName())) {
         com.obnefen.jaxrpc.f.d.b[] bindings = wsService
               .getMetaModel().getPortTypes();

         for (int i = 0; i < bindings.length; i++) {
            l wsdlOperation = bindings[i]
                  .findOperation(getOperationName().getLocalPart());

            if (wsdlOperation != null) {
               o[] parts = wsdlOperation
                     .getInput().getInputMessage().getParts();

               for (int j = 0; j < parts.length; j++) {
                  o part = parts[j];

                  addParameterPrivate(part.getName(), part.getType(), part
                        .getJavaType().getClassType(),
                        ParameterMode.IN);
               }

               n outputMessage = wsdlOperation
                     .getOutput().getOutputMessage();

               o[] messageParts = outputMessage.getParts(); 

               if (messageParts.length > 0) {
                  o part = messageParts[0];

                  String partName = part.getName();
                  QName xmlType = part.getType();
                  part.getJavaType().getClassType();

                  setReturnMessageQName(outputMessage.getQName());
                  setReturnMessagePartName(partName);
                  setReturnPartElement(part.getElementName());
                  // Assigned directly because setReturnType would throw in this mode.
                  returnType = xmlType;
               }

               return;
            }
         }
      }
   }


   public Object invoke(QName qname, Object[] aobj)
         throws RemoteException {
      // Setting the name first drops parameters from an earlier invoke.
      setOperationName(qname);
      return invoke(aobj);

   }


   public void invokeOneWay(Object[] aobj) {
      // Records the one-way call. Afterwards both output getters throw, and the next addParameter
      // starts a new list.
      invokeOnewayCalled = true;
   }


   public Map getOutputParams() {
      // The one-way flag is checked first, so it throws even if invoke also ran. After invoke
      // alone, the method returns a new empty map.
      if (invokeOnewayCalled)
         throw new JAXRPCException(
               "getOutputParams cannot be called after the invokeOneWay method as been called");

      if (invokeCalled)
         return new HashMap();

      throw new JAXRPCException("getOutputParam method can only be called after an invoke method has been called");
   }


   public List getOutputValues() {
      // Uses the same ordering as getOutputParams. After invoke alone, it returns a new empty
      // list.
      if (invokeOnewayCalled)
         throw new JAXRPCException(
               "getOutputValues cannot be called after the invokeOneWay method as been called");

      if (invokeCalled)
         return new ArrayList();

      throw new JAXRPCException("getOutputValues method can only be called after an invoke method has been called");
   }


   public void internalSetTargetEndpointAddress(String address) {
      // Fills the address only when none is set, so an address set by the caller takes precedence.
      if (this.getProperty(ENDPOINT_ADDRESS_PROPERTY) == null)
         this.setProperty(ENDPOINT_ADDRESS_PROPERTY, address);

   }


   public LinkedList getParameters() {
      // Returns the live list, so a caller's changes affect checkCallState and later lookups.
      return parameters;
   }


   public Parameter getParameter(String paramName) {
      // Returns the first parameter with this name, or null for a null name or no match.
      if (paramName == null)
         return null;

      Iterator iterator = parameters.iterator();
      while (iterator.hasNext()) {
         Parameter parameter = (Parameter) iterator.next();

         if (paramName.equals(parameter.getParamName()))
            return parameter;
      }

      return null;
   }


   public QName getReturnMessageQName() {
      return returnMessageQName;
   }


   public void setReturnMessageQName(QName qname) {
      returnMessageQName = qname;
   }


   public String getReturnMessagePartName() {
      return returnMessagePartName;
   }


   public void setReturnMessagePartName(String name) {
      returnMessagePartName = name;
   }


   protected void checkCallState() throws RemoteException {
      // Compares counts only. For example, two parameters with a three-element args array throw.
      if (parameters.size() != getCallArguments().length) {
         throw new RemoteException("The number of specifed parameters and arguments does not match. Parameters: " +
               parameters.size() + " - Arguments: " + getCallArguments().length);
      }
   }


   public Object[] getCallArguments() {
      // Never returns null, so an operation with no parameters can be invoked with null arguments.
      if (callArguments == null)
         return new Object[0];
      else
         return callArguments;
   }


   public void setCallArguments(Object[] objects) {
      this.callArguments = objects;
   }


   public WSService getWSService() {
      return wsService;
   }


   protected boolean validatePropertyKey(String key) {
      return supportedPropertyKeys.contains(key);
   }


   protected boolean validatePropertyValue(String key, Object value) {
      // Rejects a null key or value, then requires a value of exactly the mapped class. For
      // example, Boolean.TRUE passes for session.maintain but the String "true" does not.
      if (value == null || key == null)
         return false;

      if (keyClasses.containsKey(key))
         return value.getClass().equals(keyClasses.get(key));
      else
         return false;
   }


   public String getPortName() {
      return portName;
   }


   public void setPortName(String portName) {
      this.portName = portName;
   }

   /**
    * Walks every service and port in the meta model and keeps ports whose SOAP address equals the
    * endpoint property. It returns the first binding operation there whose name equals the
    * operation's local part, or null. An operation name must be set.
    */
   private g getWSDLBindingOperation() {
     com.obnefen.jaxrpc.f.d.a_2 defs = getWSService().getMetaModel();

     if (defs != null) {
        String portAddress = (String) getProperty(ENDPOINT_ADDRESS_PROPERTY);

        com.obnefen.jaxrpc.f.d.c[] services = defs.getServices();

        for (int i = 0; i < services.length; i++) {
           com.obnefen.jaxrpc.f.d.c service = services[i];

           com.obnefen.jaxrpc.f.d.e[] ports = service.getPorts();

           for (int j = 0; j < ports.length; j++) {
              com.obnefen.jaxrpc.f.d.e port = ports[j];

              if (port.getSOAPAddress().getLocation().equals(portAddress)) {
                 g[] wsdlBindingOperations = port.getBinding().getBindingOperations();

                 for (int k = 0; k < wsdlBindingOperations.length; k++) {
                    g currentWSDLBindingOperation = wsdlBindingOperations[k];

                    if (currentWSDLBindingOperation.getName().equals(getOperationName().getLocalPart())) {
                       return currentWSDLBindingOperation;
                    }
                 }
              }
           }
        }
     }
     
     return null;
   }

   /**
    * The extended data layer answers when it is set. Otherwise the use comes from the matching
    * WSDL binding operation, and a null result defaults to "encoded".
    */
   private String getPartUse(boolean input) {
     String use = null;
     
     if (extendedSEIOperationDataLayer != null) {
        if (input)
           use = extendedSEIOperationDataLayer.getInputUse();
        else
           use = extendedSEIOperationDataLayer.getOutputUse();
     } else {
        g wsdlBindingOperation = getWSDLBindingOperation();

        if (wsdlBindingOperation != null) {
           use = getUseFromOperation(wsdlBindingOperation, true);
        }
     }
     
     if (use == null)
        return "encoded";
     else
        return use;
   }
   
   public String getInputPartUse() {
      return getPartUse(true);
   }

   public String getOutputPartUse() {
      return getPartUse(false);
   }

   /**
    * Picks the binding input or output according to the flag and returns its SOAP body use.
    */
   private String getUseFromOperation(g bindingOperation, boolean input) {

      s bindingInput = null;

      if (input)
         bindingInput = bindingOperation.getBindingInput();
      else
         bindingInput = bindingOperation.getBindingOutput();

      return bindingInput.getSoapBody().getUse();
   }
   
   public com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer getExtendedSEIOperationDataLayer() {
      return extendedSEIOperationDataLayer;
   }

   public void setExtendedSEIOperationDataLayer(
         com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer extendedSEIOperationDataLayer) {
      this.extendedSEIOperationDataLayer = extendedSEIOperationDataLayer;
   }

   public QName getReturnPartElement() {
      return returnPartElement;
   }

   public void setReturnPartElement(QName returnPartElement) {
      this.returnPartElement = returnPartElement;
   }
   
   /**
    * The flag has no reset. From then on, addParameter and setReturnType are accepted even when a
    * meta model exists.
    */
   public void setUsedByStub() {
      usedByStub = true;
   }
}

/*
 * Describes one port of a web service. Display name, icons and endpoint interface are plain
 * fields. The WSDL port name, the service implementation reference and the JAX-RPC handlers are
 * each kept in a field and also registered as child model elements. The setters keep field and
 * children in step by removing the old child before adding the new one. Handlers are also held in
 * a list that preserves the order they were added. Visits reach this element before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.J2EEComponentReference;
import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.QNameWrapper;

import java.util.ArrayList;

public class PortComponentImpl extends NamespaceAwareBase implements PortComponent {
    protected String displayName;
    protected String largeIcon;
    protected String smallIcon;
    protected Class serviceEndpointInterface;
    protected QNameWrapper wsdlPort;
    protected J2EEComponentReference j2eeComponentReference;
    protected ArrayList jaxrpcHandlers = new ArrayList();

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setServiceEndpointInterface(Class serviceEndpointInterface) {
        this.serviceEndpointInterface = serviceEndpointInterface;
    }

    public Class getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setWSDLPort(QNameWrapper wsdlPort) {
        // Removing the old child first keeps at most one WSDL port among the children; passing
        // null just clears it.
        if (this.wsdlPort != null) removeModelElement(this.wsdlPort);
        if (wsdlPort != null) addModelElement(wsdlPort);
        this.wsdlPort = wsdlPort;
    }

    public QNameWrapper getWSDLPort() {
        return wsdlPort;
    }

    public void addJAXRPCHandler(JAXRPCHandler jaxrpcHandler) {
        // Null handlers are ignored; each other handler goes into both the ordered list and the
        // children.
        if (jaxrpcHandler != null) {
            jaxrpcHandlers.add(jaxrpcHandler);
            addModelElement(jaxrpcHandler);
        }
    }

    public void setJAXRPCHandlers(JAXRPCHandler[] jaxrpcHandlers) {
        // Appends to any handlers added earlier rather than replacing them; a null array throws
        // NullPointerException.
        for (int ndx = 0; ndx < jaxrpcHandlers.length; ndx++) {
            addJAXRPCHandler(jaxrpcHandlers[ndx]);
        }
    }

    public JAXRPCHandler[] getJAXRPCHandlers() {
        // Returns a fresh array in the order the handlers were added.
        JAXRPCHandler[] handlers = new JAXRPCHandler[jaxrpcHandlers.size()];
        jaxrpcHandlers.toArray(handlers);
        return handlers;
    }

    public void setServiceImplBeanRef(J2EEComponentReference j2eeComponentReference) {
        // Uses the same replace-the-child pattern as setWSDLPort.
        if (this.j2eeComponentReference != null) removeModelElement(this.j2eeComponentReference);
        if (j2eeComponentReference != null) addModelElement(j2eeComponentReference);
        this.j2eeComponentReference = j2eeComponentReference;
    }

    public J2EEComponentReference getServiceImplBeanRef() {
        return j2eeComponentReference;
    }
}

package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.PortComponent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies a web service port component.
 */
public class p extends ModelBuilderLog {
    protected PortComponent portComponent;
    protected String portComponentName;
    protected Class seiClass;
    /**
     * The list persists across calls, so duplicate names are detected only when the same instance
     * verifies all port components.
     */
    protected List knownPortComponentNames = new ArrayList();

    /**
     * Verifies the general settings of a web service port component. The following tests are used:
     * <ul>
     * <li><port-component-name> is missing</li>
     * <li><service-endpoint-interface> is missing</li>
     * <li><port-component-name> is not unique</li>
     * <li><service-endpoint-interface> does not extend java.rmi.Remote</li>
     * <li>a <service-endpoint-interface> method does not throw java.rmi.RemoteException</li>
     * </ul>
     * 
     * @param portComponent the port component to verify.
     */
    public void verifyGeneralSettings(PortComponent portComponent) {
        this.portComponent = portComponent;
        portComponentName = this.portComponent.getName();
        seiClass = this.portComponent.getServiceEndpointInterface();

        // Each missing value is reported with whatever the other value offers for identification;
        // if both are missing, two errors are reported.
        if (portComponentName == null) {
            if (seiClass == null) {
                addError(LogKind.MissingPortComponentName, "Unknown web service port defines no port-component-name ",
                        portComponent);
            } else {
                addError(LogKind.MissingPortComponentName, "Web service port with sei class: \"" + seiClass.getName() + "\""
                        + " does not define <port-component-name>", portComponent);
            }
        }

        if (seiClass == null) {
            if (portComponentName == null) {
                addError(LogKind.MissingSEIClass, "Unknown web service port defines no service-endpoint-interface ",
                        portComponent);
            } else {
                addError(LogKind.MissingSEIClass, "Web service port: \"" + portComponentName + "\""
                        + " does not define <service-endpoint-interface>", portComponent);
            }
        }

        // Stop on errors
        if (hasErrors()) {
            return;
        }

        // Names are compared with equals, so the check is case-sensitive.
        if (knownPortComponentNames.contains(portComponentName)) {
            addError(LogKind.DuplicatePortComponentName, "Duplicate web service port component name: " + portComponentName,
                    portComponent);
        } else {
            // Only the first use of a name is recorded; later duplicates are reported each time.
            knownPortComponentNames.add(portComponentName);
        }

        // Stop on errors
        if (hasErrors()) {
            return;
        }

        verifyServiceEndpointInterface();

        // Stop on errors
        if (hasErrors()) {
            return;
        }
    }

    /**
     * Verifies a SEI (Service endpoint interface). The following checks will be performed:
     * <ul>
     * <li><service-endpoint-interface> does not extend java.rmi.Remote</li>
     * <li>a <service-endpoint-interface> method does not throw java.rmi.RemoteException</li>
     * </ul>
     */
    private void verifyServiceEndpointInterface() {
        // isAssignableFrom also accepts interfaces that extend Remote indirectly.
        if (!java.rmi.Remote.class.isAssignableFrom(seiClass)) {
            addError(LogKind.SEIDoesNotExtendRemote, "Web service port \"" + portComponentName + "\": "
                    + "Service endpoint interface does not extend Remote.", portComponent);
        }

        // getting the method implementing the service
        Method[] methods = seiClass.getMethods();

        for (int i = 0; i < methods.length; i++) {
            boolean found = false;
            Class[] exceptionTypes = methods[i].getExceptionTypes();

            for (int j = 0; j < exceptionTypes.length; j++) {
                // Only an exact match counts; declaring a subclass of RemoteException, or only
                // Exception, is reported as missing.
                if (java.rmi.RemoteException.class.equals(exceptionTypes[j])) {
                    found = true;
                }
            }

            if (!found) {
                addError(LogKind.SEIMethodDoesNotThrowRemoteException, "Web service port \"" + portComponentName + "\": "
                        + "Service endpoint interface method: " + methods[i].getName()
                        + " does not throw RemoteException.", portComponent);
            }
        }
    }
}

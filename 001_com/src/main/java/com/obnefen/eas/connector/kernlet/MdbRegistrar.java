/*
 * Activates message endpoints on a JCA resource adapter. registerMessageDrivenBean creates an
 * activation spec of the listener's spec type, fills its bean properties from the activation
 * parameters map, binds it to the adapter and activates an h endpoint built from the message
 * service, factory, transaction manager and transaction flag. The returned k handle deactivates
 * that same endpoint and spec pair when revokeRegistration is called. Activation and deactivation
 * both run with the connector's class loader as the thread context loader, and the caller's loader
 * is restored afterwards.
 */
package com.obnefen.eas.connector.kernlet;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.comm.d;
import com.obnefen.eas.api.metamodel.MessageListener;
import com.obnefen.eas.api.service.a;
import com.obnefen.eas.api.service.k;
import com.obnefen.util.n;

import java.util.Map;

import javax.resource.spi.ActivationSpec;
import javax.resource.spi.ResourceAdapter;

import org.apache.log4j.Category;

public class MdbRegistrar implements com.obnefen.eas.api.service.j {
    private static final Category log = Category.getInstance(MdbRegistrar.class);

    private ResourceAdapter resourceAdapter;
    
    private a txManager;
    
    private MessageListener messageListener;
    
    private ClassLoader connectorClassLoader;

    public MdbRegistrar(ClassLoader connectorClassLoader,
            ResourceAdapter resourceAdapter, a txManager, MessageListener messageListener) {
        this.resourceAdapter = resourceAdapter;
        this.txManager = txManager;
        this.messageListener = messageListener;
        this.connectorClassLoader = connectorClassLoader;
    }

    // --- j implementation ---

    public k registerMessageDrivenBean(d messageService, bFactory mdbFactory,
            boolean useTransaction, String destinationName, String messageSelector, String connectionId,
            Map activationParameters) throws Exception {

        // The caller's loader is saved first so the finally block can restore it even if spec
        // creation, property setting or activation throws.
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(connectorClassLoader);

            // The spec type is instantiated reflectively, so it needs an accessible no-argument
            // constructor; failures propagate as the declared Exception.
            ActivationSpec spec = (ActivationSpec)messageListener.getActivationSpecType().newInstance();
            n.setBeanProperties(spec, activationParameters);

            spec.setResourceAdapter(resourceAdapter);

            final h endpoint = new h(this, messageService, mdbFactory, txManager,
                messageListener, useTransaction);
            resourceAdapter.endpointActivation(endpoint, spec);

            // The spec is copied into a final local so the local Registration class below can
            // capture it.
            final ActivationSpec activationSpec = spec;
            final class Registration implements k {
              public void revokeRegistration() {

                ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(connectorClassLoader);

                    resourceAdapter.endpointDeactivation(endpoint, activationSpec);
                } finally {
                    Thread.currentThread().setContextClassLoader(oldCL);
                    // deactivated is called in the finally block, so the endpoint is told even
                    // when endpointDeactivation throws.
                    endpoint.deactivated();
                }
              }
            }

            return new Registration();


        } finally{
            Thread.currentThread().setContextClassLoader(oldCL);
        }
    }
    
    public Class getMessageListenerType() {
        return messageListener.getMessageListenerType();
    }
}

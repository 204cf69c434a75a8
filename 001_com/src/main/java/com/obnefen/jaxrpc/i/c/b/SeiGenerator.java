/*
 * Builds one Java service endpoint interface per SEI data layer. Each interface extends
 * java.rmi.Remote and gets a method for each operation, carrying that operation's return type, its
 * fault types and java.rmi.RemoteException as exceptions, and its parameters. The constructor
 * picks the mode: the data-layer constructor works on one SEI, while the factory constructor sets
 * generateMultiple so that generate() walks every SEI QName and runs a fresh single-mode generator
 * for each. The finished interface is stored back on its data layer and then handed to the shared
 * emitter.
 */
package com.obnefen.jaxrpc.i.c.b;

import com.obnefen.jaxrpc.f.c.DataLayerFactory;
import com.obnefen.jaxrpc.f.c.OperationDataLayer;
import com.obnefen.jaxrpc.f.c.ParameterInfo;
import com.obnefen.jaxrpc.f.c.FaultInfo;
import com.obnefen.jaxrpc.f.c.SEIDataLayer;
import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.c.a.b;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class SeiGenerator extends GeneratorBase {
    /* log4j logging */
    private static final Category log = Category.getInstance(SeiGenerator.class.getName());

    /**
     * False unless the factory constructor ran; generate() reads it to choose between the two
     * modes.
     */
    protected boolean generateMultiple = false;

    /**
     * The interface built by the most recent generateSingle call; null until then.
     */
    protected a_2 _interface;

    /**
     * Set only by the single-SEI constructor and needed by generateSingle; the factory constructor
     * leaves it null.
     */
    protected SEIDataLayer seiDataLayer;

    /**
     * Set only by the factory constructor and read only by generateMultiple.
     */
    protected DataLayerFactory dataLayerFactory;

    public SeiGenerator(b emitter, SEIDataLayer seiDataLayer) {
        super(emitter);
        this.seiDataLayer = seiDataLayer;
    }

    public SeiGenerator(com.obnefen.jaxrpc.i.c.a.b emitter,
                        DataLayerFactory dataLayerFactory) {
        super(emitter);

        this.dataLayerFactory = dataLayerFactory;
        generateMultiple = true;
    }

    public void generate() throws IOException {
        if (generateMultiple)
            generateMultiple();
        else
            generateSingle();
    }

    public void generateMultiple() throws IOException {
        Set seiQNames = dataLayerFactory.getSEIQNames();
        Iterator iter = seiQNames.iterator();
        while (iter.hasNext()) {
            QName seiName = (QName)iter.next();
            SEIDataLayer seiDataLayer = dataLayerFactory.getSEIDataLayer(seiName);
            // A new generator is needed for each SEI because this instance has no seiDataLayer.
            // The new one keeps its flag false, so its generate() goes to generateSingle, and all
            // of them share one emitter.
            SeiGenerator generator = new SeiGenerator(emitter, seiDataLayer);
            generator.generate();
        }
    }

    public void generateSingle() throws IOException {
        String seiName = seiDataLayer.getSEIName();
        String seiPackage = seiDataLayer.getSEIPackage();
        // The SEI extends java.rmi.Remote
        a_2 rmiInterface = cFactory.createInterface(
                "Remote", GeneratorConstants.javaRmiPackage);
        _interface = cFactory.createInterface(seiName);
        _interface.setPackage(cFactory.createPackage(seiPackage));
        _interface.addExtend(rmiInterface);

        if (log.isDebugEnabled()) {
            log.debug("Creating SEI: " + _interface.asFullyQualifiedName());
        }
        // Operations become methods in the order this iterator returns them.
        Iterator iter = seiDataLayer.getSEIOperationDataLayers();
        while (iter.hasNext()) {
            OperationDataLayer opDataLayer =
                    (OperationDataLayer)iter.next();

            if (log.isDebugEnabled()) {
                log.debug("Adding operation: "
                        + opDataLayer.getName());
            }
            JavaMethod method = cFactory.createMethod(opDataLayer.getName());
            _interface.addMethod(method);
            JavaType returnType = opDataLayer.getReturnType();

            opDataLayer.setReturnType(returnType);
            method.setReturnType(returnType);
            if (log.isDebugEnabled()) {
                log.debug("Setting return type to: "
                        + returnType.asFullyQualifiedName());
            }

            // Look for any faults
            Iterator faultIter = opDataLayer.getFaults();
            while (faultIter.hasNext()) {
                FaultInfo faultDataLayer =
                        (FaultInfo)faultIter.next();
                // Each fault type must be a ClassType, or this cast throws ClassCastException.
                method.addException((ClassType)faultDataLayer
                        .getFaultType());
            }

            addParameters(opDataLayer, method);

            // A fresh RemoteException type is created for every operation and added after that
            // operation's faults and parameters.
            ClassType remoteException = cFactory
                    .createClassType("RemoteException",
                            GeneratorConstants.javaRmiPackage, null);
            method.addException(remoteException);
        }

        // Set the interface on the SEI data layer
        // for later use
        seiDataLayer.setInterface(_interface);
        emitter.addClassToEmit(_interface);
    }

    /**
     * Adds one parameter per ParameterInfo in the order the iterator yields them, taking each name
     * and type as they are; an operation with no parameters gets none.
     */
    protected void addParameters(OperationDataLayer opDataLayer, JavaMethod method) {
        // Look for any parameters
        Iterator paramIter = opDataLayer.getParameters();
        while (paramIter.hasNext()) {
            ParameterInfo paramDataLayer = (ParameterInfo)paramIter.next();

            if (log.isDebugEnabled()) {
                log.debug("Adding parameters for method: "
                        + method.getName());
                log.debug("Adding parameter named: "
                        + paramDataLayer.getName() + " with type: "
                        + paramDataLayer.getType());
            }
            JavaType paramType = paramDataLayer.getType();
            method.addParameter(
                    cFactory.createParameter(
                            paramDataLayer.getName(), paramType
                    )
            );
        }
    }
}

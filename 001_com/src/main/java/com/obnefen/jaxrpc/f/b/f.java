package com.obnefen.jaxrpc.f.b;

import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.c.DataLayerFactory;
import com.obnefen.jaxrpc.f.c.OperationDataLayer;
import com.obnefen.jaxrpc.f.c.SEIDataLayer;
import com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.util.dir.DirHandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Builds the runtime WSDL model of a deployed web service or of a web service reference. The WSDL
 * file named in the descriptor is read from the module that contains the descriptor, together with
 * the documents it imports. The Java types of all message parts are then resolved with the
 * JAX-RPC mapping, so calls can be made from the model alone (dynamic calls).
 */
public class f
{
    private static final Category log = Category.getInstance(f.class);

    private f()
    {
    }

    /**
     * Returns null when the module or the WSDL file cannot be found.
     */
    public static a_2 createRuntimeModel(WebService webService)
    {
        a_2 definition = readFromModule(findModule(webService), webService.getWSDLFile());
        prepareRuntimeModel(definition, webService.getJavaWSDLMapping());
        return definition;
    }

    /**
     * A wsdl-override location (a URL) replaces the WSDL file of the module.
     */
    public static a_2 createRuntimeModel(WebServiceReference reference)
    {
        a_2 definition;
        String override = reference.getWsdlOverride();
        if (override != null && override.length() != 0)
        {
            java.io.File cacheDir = new java.io.File(System.getProperty("java.io.tmpdir"));
            definition = new d().readFile(new com.obnefen.jaxrpc.util.b.DownloadingWSDLResolver(cacheDir, override, false));
        }
        else
        {
            definition = readFromModule(findModule(reference), reference.getWSDLFile());
        }
        prepareRuntimeModel(definition, reference.getJavaWSDLMapping());
        return definition;
    }

    /**
     * Prepares the model for the runtime: every port type gets its Java interface, named by the
     * JAX-RPC mapping where it has an entry, and the types of the parts of every operation are
     * mapped. A port type that cannot be prepared is logged and left for the data layers to
     * report when it is used.
     */
    protected static void prepareRuntimeModel(a_2 definition, JavaWSDLMapping mapping)
    {
        if (definition == null)
        {
            return;
        }
        Map ns2Pkg = mapping != null ? mapping.getNamespace2PackageMap() : new HashMap();
        com.obnefen.jaxrpc.i.c.a.b emitter = new com.obnefen.jaxrpc.i.c.a.ConsoleEmitter();
        DataLayerFactory seiLayers = DataLayerFactory.getDataLayerFactoryForSEI(definition, mapping, ns2Pkg, emitter);
        com.obnefen.jaxrpc.i.c.d.a typesMapper = new com.obnefen.jaxrpc.i.c.d.a(
            emitter, definition, ns2Pkg, definition.getTypeRepository(), mapping);
        WsdlDataLayerFactory wsdlLayers = new WsdlDataLayerFactory(definition, ns2Pkg, typesMapper);
        for (Iterator i = wsdlLayers.getSEIQNames().iterator(); i.hasNext();)
        {
            QName portTypeName = (QName) i.next();
            try
            {
                com.obnefen.jaxrpc.f.d.b portType = definition.findPortType(portTypeName);
                SEIDataLayer sei = seiLayers.getSEIDataLayer(portTypeName);
                if (portType.getJavaInterface() == null && sei != null)
                {
                    sei.setInterface(cFactory.createInterface(sei.getSEIName(),
                        cFactory.createPackage(sei.getSEIPackage())));
                }
                SEIDataLayer wsdlSei = wsdlLayers.getSEIDataLayer(portTypeName);
                for (Iterator ops = wsdlSei.getSEIOperationDataLayers(); ops.hasNext();)
                {
                    OperationDataLayer operation = (OperationDataLayer) ops.next();
                    operation.getReturnType();
                    operation.getParameters();
                    operation.getFaults();
                }
            }
            catch (RuntimeException e)
            {
                log.warn("Could not prepare port type " + portTypeName + ": " + e.getMessage());
            }
        }
    }

    protected static a_2 readFromModule(J2EEModule module, String wsdlFile)
    {
        if (module == null || wsdlFile == null)
        {
            log.error("Cannot locate the WSDL file " + wsdlFile + (module == null ? ": no module found" : ""));
            return null;
        }
        DirHandle rootDir = module.getRootDir();
        // Descriptor locations are relative to the module root, with or without a leading slash.
        String location = wsdlFile.startsWith("/") ? wsdlFile.substring(1) : wsdlFile;
        return new d().readFile(new com.obnefen.jaxrpc.util.b.DirWSDLResolver(rootDir, location));
    }

    /**
     * The nearest module up the owner chain of a descriptor element, or null.
     */
    protected static J2EEModule findModule(Object element)
    {
        Object owner = element;
        while (owner != null && !(owner instanceof J2EEModule))
        {
            owner = ((ModelElement) owner).getOwner();
        }
        return (J2EEModule) owner;
    }
}

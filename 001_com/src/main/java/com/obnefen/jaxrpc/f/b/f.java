package com.obnefen.jaxrpc.f.b;

import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.util.dir.DirHandle;

import org.apache.log4j.Category;

/**
 * Builds the runtime WSDL model of a deployed web service or of a web service reference. The WSDL
 * file named in the descriptor is read from the module that contains the descriptor, together with
 * the documents it imports.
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
        return readFromModule(findModule(webService), webService.getWSDLFile());
    }

    /**
     * A wsdl-override location (a URL) replaces the WSDL file of the module.
     */
    public static a_2 createRuntimeModel(WebServiceReference reference)
    {
        String override = reference.getWsdlOverride();
        if (override != null && override.length() != 0)
        {
            java.io.File cacheDir = new java.io.File(System.getProperty("java.io.tmpdir"));
            return new d().readFile(new com.obnefen.jaxrpc.util.b.DownloadingWSDLResolver(cacheDir, override, false));
        }
        return readFromModule(findModule(reference), reference.getWSDLFile());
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

package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.modelbuilder.b.h;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

import org.apache.log4j.Category;

/**
 * Constructs the object model from a validated ra.xml file. This
 * class is instantiated as a temporary object that builds the object model.
 */
public class RARModelBuilder extends ModelBuilder
{
    private static final Category log = Category.getInstance(RARModelBuilder.class);
    
    protected h rarVisitMethods;

    public RARModelBuilder(DirHandle rootDir, // rootDir is used if uri is null; parent directory otherwise
    		String uri, MetaModelFactory factory, boolean validating, File obnefenDescriptor)
    {
        super(rootDir, uri, factory, validating, obnefenDescriptor);
        rarVisitMethods = new h(factory, this);
        addVisitMethodObject(rarVisitMethods);
    }     
   
    protected void preBuild()
    {
        // A non-null uri means the adapter is inside an archive, so nested jars are addressed as
        // "<uri>!/<name>!". A null uri gives plain "<name>!".
        String moduleURI = uri == null ? "" : uri+"!/";
        String [] files = topDir.list();
        for (int i = 0; i < files.length; i++)
        {
            String fileName = files[i];
            // Only top-level .jar entries are added to the class path; subdirectories are not
            // searched.
            if (fileName.endsWith(".jar"))
                factory.expandClassPath(moduleURI + fileName + "!");
        }
    }
    
    protected void postBuild()
    {
        Connector connector = rarVisitMethods.getConnector();
        // The Obnefen configuration is built only for a standalone adapter (null uri); it reads
        // from the same topDir and fills in the connector.
        if (uri == null)
        {
            ObnefenAppConfModelBuilder appConf =
                new ObnefenAppConfModelBuilder(
                    topDir,
                    connector,
                    factory, xmlValidating, obnefenDescriptor);
            appConf.build();
        }

    }
    
    /**
     * Built with the platform separator, as in the other builders.
     */
    protected String getDescriptorPath()
    {
        return "META-INF" + File.separator + "ra.xml";
    }

}

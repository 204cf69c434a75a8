/*
 * Generates JAX-RPC client stub classes for the web service references of a deployment archive and
 * packs them into stub jars. execute() picks the modules to walk from topNodeType, either every
 * module of an enterprise archive or the single web, EJB or client module. For each module it sets
 * the shared outputJarName field and passes the module's references to processWebServiceRefs,
 * which calls emitStubs for each reference. emitStubs reads the WSDL and the Java-WSDL mapping,
 * merges namespace-to-package pairs into ns2PkgMap and writes Java sources under a temp directory
 * named after the jar. After all modules are done, compileStubs compiles each distinct jar's
 * sources and copies the class files into a jar in outputJarDir.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.Rb;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.PackageMapping;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.jaxrpc.f.b.d;
import com.obnefen.jaxrpc.f.b.e;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.util.b.DownloadingWSDLResolver;
import com.obnefen.jaxrpc.util.b.DirWSDLResolver;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.k;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WebservicesGenClientFilesCommandImpl extends AbstractToolCommand
    implements Rb
{
    private File outputJarDir;
    private File downloadedWsdlDir;
    private String outputJarName;
    private boolean keepGeneratedClasses;
    private DirHandle dirHandleArchive;
    private String topNodeType;
    private Namespace topMetaModelElement;
    /**
     * Collected across every reference for the life of the command; the first package seen for a
     * namespace is kept.
     */
    protected Map ns2PkgMap;
    
    public WebservicesGenClientFilesCommandImpl()
    {
        ns2PkgMap = new HashMap();
        // Boolean.getBoolean returns true only when the system property equals "true", ignoring
        // case; setKeepGeneratedClasses can override the result.
        keepGeneratedClasses = Boolean.getBoolean("obnefen.keep.generated.ws.classes");
    }

    public void execute()
        throws Exception
    {
    	// one stub jar per module; the set keeps the jar names unique
    	
        Set stubJars = new HashSet();
        WebServiceReference wsrefs[] = null;
        if ("ear".equals(topNodeType))
        {
        	EnterpriseArchive ear = (EnterpriseArchive)topMetaModelElement;
        	
        	WebApplication war[] = ear.getWebApplications();
        	if ((war != null) && (war.length != 0))
	            for (int i = 0; i < war.length; i++)
	            {
	                // The jar name comes from the module URI, so shop.war gives
	                // wsstubs_shop.war.jar. It must be set before processWebServiceRefs, which
	                // reads the field rather than taking a parameter.
	                outputJarName = new StringBuffer("wsstubs_").append(war[i].getURI()).append(".jar").toString();
	                
	                wsrefs = war[i].getWebServiceReferences();
	
	                stubJars.add(outputJarName);

	                // References are resolved against the module's own volume inside the archive,
	                // so relative WSDL paths are looked up there.
	                processWebServiceRefs(wsrefs, dirHandleArchive.openVolume(war[i].getURI(), null).getRootDir());
	            }
        	
        	EjbJar ejb[] = ear.getEjbJars();
        	if ((ejb != null) && (ejb.length != 0))
	            for (int i = 0; i < ejb.length; i++)
	            {
	            	// Every bean in one EJB jar gets the same jar name, so the set keeps a single
	            	// entry and the stubs for all beans share one temp directory.
	            	EjbComponent[] ejbBeans = ejb[i].getEjbComponents();
	            	for(int j = 0; j < ejbBeans.length; j++)
	            	{
		                outputJarName = new StringBuffer("wsstubs_").append(ejb[i].getURI()).append(".jar").toString();
		                
		                wsrefs = ejbBeans[j].getWebServiceReferences();
		
		                stubJars.add(outputJarName);
		
		                processWebServiceRefs(wsrefs, dirHandleArchive.openVolume(ejb[i].getURI(), null).getRootDir());
	            	}
	            }

        	ApplicationClient[] app = ear.getApplicationClients();
        	if ((app != null) && (app.length != 0))
	            for (int i = 0; i < app.length; i++)
	            {
	                outputJarName = new StringBuffer("wsstubs_").append(app[i].getURI()).append(".jar").toString();
	                
	                wsrefs = app[i].getWebServiceReferences();
	                
	
	                stubJars.add(outputJarName);
	
	                processWebServiceRefs(wsrefs, dirHandleArchive.openVolume(app[i].getURI(), null).getRootDir());
	            }
        }
        else if ("web".equals(topNodeType))
        {
            // Single-module archives use the jar name given through setOutputJarName and treat the
            // archive handle itself as the module root.
            wsrefs = ((WebApplication)topMetaModelElement).getWebServiceReferences();
            
            stubJars.add(outputJarName);

            processWebServiceRefs(wsrefs, dirHandleArchive);
        } 
        else if ("ejb".equals(topNodeType))
        {
        	EjbComponent[] ejbesBeans = ((EjbJar)topMetaModelElement).getEjbComponents();
        	for(int i = 0; i < ejbesBeans.length; i++)
        	{
	            wsrefs = ejbesBeans[i].getWebServiceReferences();
	            
	            stubJars.add(outputJarName);
	
	            processWebServiceRefs(wsrefs, dirHandleArchive);
        	}
        } 
        else if ("client".equals(topNodeType))
        {
            wsrefs = ((ApplicationClient)topMetaModelElement).getWebServiceReferences();
            
            stubJars.add(outputJarName);

            processWebServiceRefs(wsrefs, dirHandleArchive);
        }
        
        // Compilation starts only after all references are emitted and runs once per distinct jar
        // name. An unrecognized topNodeType leaves the set empty, so nothing is compiled.
        for (Iterator iterator = stubJars.iterator(); iterator.hasNext(); compileStubs((String)iterator.next()));
    }

    protected void processWebServiceRefs(WebServiceReference[] referenceHolders, DirHandle newArchive)
    {
        getManagementCommandLog().debug(new StringBuffer().append("Process web service ref - ").append(referenceHolders == null ? 0 : referenceHolders.length).toString());
        
        if (referenceHolders == null || referenceHolders.length == 0)
            return;

        // The loop is inside the try, so the first failing reference skips the rest of this array,
        // and its exception is printed instead of reaching execute().
        try
        {
            for (int i = 0; i < referenceHolders.length; i++)
                emitStubs(referenceHolders[i], outputJarName, newArchive);

        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    protected void emitStubs(WebServiceReference refHolder, String newArchiveName, DirHandle newArchive)
        throws Exception
    {
        e wsdlMarshaller = new d();
        a_2 r = null;
        // An override is used only when it starts with http:, and is then downloaded into
        // downloadedWsdlDir. Any other override is ignored, and the reference's WSDL file is read
        // from the module instead.
        String wsdlLocation = refHolder.getWsdlOverride();
        if (wsdlLocation != null && wsdlLocation.startsWith("http:"))
            r = wsdlMarshaller.readFile(new DownloadingWSDLResolver(downloadedWsdlDir, wsdlLocation, true));
        else
        {
            wsdlLocation = refHolder.getWSDLFile();
            if (wsdlLocation != null)
                r = wsdlMarshaller.readFile(new DirWSDLResolver(newArchive, wsdlLocation));
        }
        JavaWSDLMapping jaxrpc = refHolder.getJavaWSDLMapping();
        // With neither a mapping nor a WSDL there is nothing to generate, so the reference is
        // pointed at a generic service class and no sources are written.
        if (jaxrpc == null && r == null)
        {
            refHolder.setServiceInterfaceImpl("com.obnefen.jaxrpc.client.WSService");
            return;
        }
        // This must match the directory that compileStubs builds from the same jar name:
        // java.io.tmpdir/wsdlstubs/<jar name>.
        File jarDst = new File(new StringBuffer().append(System.getProperty("java.io.tmpdir")).append(File.separator).append("wsdlstubs").append(File.separator).append(newArchiveName).toString());
        com.obnefen.jaxrpc.i.c.a.b emitter = new com.obnefen.jaxrpc.i.c.a.FileEmitter(jarDst);
        if (jaxrpc != null)
        {
            PackageMapping[] packageMappings = jaxrpc.getPackageMappings();
            for (int i = 0; i < packageMappings.length; i++)
            {
                String targetWsdlNamespace = packageMappings[i].getNamespaceURI();
                String javaPackage = packageMappings[i].getPackageType();
                // containsKey keeps the package from earlier references or modules, so a later
                // mapping for the same namespace is dropped.
                if (!ns2PkgMap.containsKey(targetWsdlNamespace))
                    ns2PkgMap.put(targetWsdlNamespace, javaPackage);
            }

        }

        // r may still be null when only a mapping exists; both factories get the same model,
        // mapping, package map and emitter.
        com.obnefen.jaxrpc.f.c.DataLayerFactory seiFactory = com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForSEI(r, jaxrpc, ns2PkgMap, emitter);
        new com.obnefen.jaxrpc.i.c.b.SeiGenerator(emitter, seiFactory).generate();
        
        com.obnefen.jaxrpc.f.c.DataLayerFactory serviceFactory = com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForServiceInterface(r,jaxrpc,ns2PkgMap, emitter);
        new com.obnefen.jaxrpc.i.c.b.ServiceGenerator(emitter, serviceFactory, true, refHolder).generate();
        // Called once, after both the SEI generator and the service generator have run against
        // this emitter.
        emitter.emit();
    }

    protected void compileStubs(String newArchiveName)
        throws Exception
    {
        File tmpDir = new File(new StringBuffer().append(System.getProperty("java.io.tmpdir")).append(File.separator).append("wsdlstubs").append(File.separator).append(newArchiveName).toString());
        D compileCmd = (D)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JavacCommand");
        List javaSourceFiles = new ArrayList();

        final class JavaSourceFilter
            implements FileFilter
        {
            public boolean accept(File file)
            {
                if (!file.isDirectory() && file.getName().endsWith(".java"))
                    return true;
                else
                    return false;
            }
        }

        k.listFilesRecursively(tmpDir, new JavaSourceFilter(), javaSourceFiles);
        String sourceFiles[] = new String[javaSourceFiles.size()];
        int i = 0;
        for (Iterator iter = javaSourceFiles.iterator(); iter.hasNext(); i++)
            sourceFiles[i] = ((File)iter.next()).getAbsolutePath();

        // The classpath is kernel.jar and launcher.jar from the lib directory under
        // obnefen.install.dir, followed by Util.getAPIClasspath(), joined with the platform path
        // separator.
        compileCmd.setClassPath(new StringBuffer().append(System.getProperty("obnefen.install.dir")).append(File.separator).append("lib").append(File.separator).append("kernel.jar").append(File.pathSeparator).append(System.getProperty("obnefen.install.dir")).append(File.separator).append("lib").append(File.separator).append("launcher.jar").append(File.pathSeparator).append(Util.getAPIClasspath()).toString());
        compileCmd.setExtDir(System.getProperty("java.ext.dirs"));
        compileCmd.setSourceFiles(sourceFiles);
        // Classes go into the same temp directory as the sources, which is why .class files are
        // collected from tmpDir afterwards.
        compileCmd.setDestDir(tmpDir.getAbsolutePath());
        compileCmd.execute();
        final class ClassFileFilter
            implements FileFilter
        {

            public boolean accept(File file)
            {
                if (!file.isDirectory() && file.getName().endsWith(".class"))
                    return true;
                else
                    return false;
            }
        }

        List classFiles = new ArrayList();
        k.listFilesRecursively(tmpDir, new ClassFileFilter(), classFiles);
        DirHandle tmpVol = com.obnefen.util.dir.Volume.openVolume(tmpDir, null).getRootDir();
        Properties volumeProps = new Properties();
        volumeProps.setProperty("volume.jar.inflate.strategy", "EAGER");
        volumeProps.setProperty("volume.jar.inflate.deflateOnClose", "true");
        com.obnefen.util.dir.Volume vol = com.obnefen.util.dir.Volume.createVolume(new File(outputJarDir, newArchiveName), volumeProps);
        DirHandle root = vol.getRootDir();
        root.createDir("META-INF");
        for (Iterator iterator = classFiles.iterator(); iterator.hasNext();)
        {
            File classFile = (File)iterator.next();
            // The entry path is the class file's path with the tmpDir prefix removed, so tmpDir
            // /tmp/wsdlstubs/a.jar and class file /tmp/wsdlstubs/a.jar/p/Q.class give /p/Q.class.
            // Only class files are copied, not the sources.
            tmpVol.copy(classFile.getAbsolutePath().substring(tmpDir.getAbsolutePath().length()), root);
        }

        vol.flush();
        // With the flag set, the generated sources and classes are left under java.io.tmpdir.
        if (!keepGeneratedClasses)
        {
            k.deleteDir(tmpDir);
            tmpDir.delete();
        }
    }

    /**
     * All five settings must be present; outputJarName is required even for an ear, where
     * execute() replaces it for each module.
     */
    public boolean validate()
    {
        if (topMetaModelElement == null)
        {
            commandLog.error("Internal error: topMetaModelElement not set");
            return false;
        }
        if (topNodeType == null || topNodeType.length() == 0)
        {
            commandLog.error("Internal error: topNodeType not set");
            return false;
        }
        if (dirHandleArchive == null)
        {
            commandLog.error("Internal error: dirHandleArchive not set");
            return false;
        }
        if (outputJarDir == null)
        {
            commandLog.error("Internal error: outputJarDir not set");
            return false;
        }
        if (outputJarName == null || outputJarName.length() == 0)
        {
            commandLog.error("Internal error: outputJarName not set");
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * execute() casts this to the type that matches topNodeType: EnterpriseArchive for ear,
     * WebApplication for web, EjbJar for ejb, and ApplicationClient for client. The two settings
     * must therefore agree.
     */
    public void setMetaModelTopNode(Namespace entity)
    {
        topMetaModelElement = entity;
    }

    public void setTopNodeType(String archiveType)
    {
        topNodeType = archiveType;
    }

    public void setArchive(DirHandle newArchive)
    {
        dirHandleArchive = newArchive;
    }

    public File getOutputJarDir()
    {
        return outputJarDir;
    }

    public String getOutputJarName()
    {
        return outputJarName;
    }

    public void setOutputJarDir(File olddir)
    {
        outputJarDir = olddir;
    }

    public void setOutputJarName(String newfile)
    {
        outputJarName = newfile;
    }

    public boolean getKeepGeneratedClasses()
    {
        return keepGeneratedClasses;
    }

    public void setKeepGeneratedClasses(boolean keepGenClasses)
    {
        keepGeneratedClasses = keepGenClasses;
    }

    public File getDownloadedWsdlDir()
    {
        return downloadedWsdlDir;
    }

    public void setDownloadedWsdlDir(File downloadedWsdlDir)
    {
        this.downloadedWsdlDir = downloadedWsdlDir;
    }

}

/*
 * Builds a new web-service deployment directory around a service endpoint interface. validate
 * prepares a class loader and checks that the interface extends java.rmi.Remote. execute then lays
 * out either an EJB tree (META-INF, with classes at the root) or a web tree (WEB-INF, with classes
 * in WEB-INF/classes). newArchive runs its steps in a fixed order: record package-to-namespace
 * mappings, compile generated sources, write the module descriptor and its app-conf file, write
 * webservices.xml, the JAX-RPC mapping file and the WSDL, and finally copy the interface and the
 * non-java classes it reaches. Fields carry results between steps, and port type, binding,
 * service, context root and URL pattern default to the implementation class's simple name.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.Nb;
import com.obnefen.eas.api.l.Qb;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.eas.api.metamodel.WebServiceInfo;
import com.obnefen.eas.modelbuilder.EjbJarModelDumper;
import com.obnefen.eas.modelbuilder.JAXRPCMappingFileModelDumper;
import com.obnefen.eas.modelbuilder.ObnefenAppConfModelDumper;
import com.obnefen.eas.modelbuilder.WarModelDumper;
import com.obnefen.eas.modelbuilder.WebserviceModelDumper;
import com.obnefen.eas.modelbuilder.c.c;
import com.obnefen.eas.modelbuilder.c.d;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.util.PrettyPrinter;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;
import com.obnefen.util.dir.Volume;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebservicesAsServiceCommandImpl extends AbstractToolCommand implements Nb {
    /**
     * Maps a package name to an XML namespace. addPkg2NsMapping fills it, and so does
     * updateMappings, which only adds packages not already present, so entries supplied by the
     * caller win; makeNewMappingFile hands the whole map to the mapping builder.
     */
    protected Map pkg2NsMap = new HashMap();
    private File outputArchive;
    private String targetNamespace;
    protected Class loadedSEIClass;
    
    protected String portTypeName;
    protected String bindingName;
    protected String serviceName;
    
    protected boolean isEJB = false;
    
    protected String implClassName;
    protected String contextRoot;
    protected String urlPattern;
    
    /**
     * Source paths relative to classesDir; compileGeneratedClasses resolves each one to an
     * absolute path, and an empty list gives an empty source array.
     */
    protected List generatedJavaFiles = new ArrayList(); // List<String>
    /**
     * Dotted class names collected by findClassesToCopy; it also serves as that method's visited
     * set, so types that refer to each other in a cycle still end the recursion.
     */
    protected List classesToCopy = new ArrayList(); // List<String>
    
    protected PrettyPrinter prettyPrinter = new PrettyPrinter("  ", System.getProperty("line.separator", "\n"));
    
    /**
     * Set by makeNewWebXml or makeNewEjbJarXml to the servlet or EJB just created;
     * makeNewWebservicesXml links the port component to it, so the descriptor must be written
     * first.
     */
    private String serviceImplBeanLink;

    /**
     * infDir, classesDir and wsdlDir are assigned only in newArchive; every file-writing method
     * below assumes they are set.
     */
    protected DirHandle infDir;
    protected DirHandle classesDir;
    protected DirHandle wsdlDir;

    protected Class loadedImplClass;
    
    private String seiClassName;
    
    /**
     * Created in validate and used by copyClasses and getImplClass, so validate has to run before
     * execute.
     */
    DirHandleClassLoader seiClassLoader;
    
    public void execute() throws Exception {
        if (this.outputArchive.exists()) {
            updateArchive();
        } else {
            newArchive();
        }
    }

    private void updateArchive() {
        // Updating an existing archive is not supported.
    }
    
    private void newArchive() {
        try {
            // The directory must exist before it is opened as a volume whose root receives the
            // whole tree.
            this.outputArchive.mkdirs();

            Properties props = new Properties();
            DirHandle root = Volume.openVolume(outputArchive, props).getRootDir();
            
            if (this.isEJB) {
                this.infDir = root.createDir("META-INF");
                // With classes at the root, a class org.example.Calc lands at
                // org/example/Calc.class beside META-INF.
                this.classesDir = root;  //ejb-classpath root directory
            } else { 
                this.infDir = root.createDir("WEB-INF");
                this.classesDir = infDir.createDir("classes");
            }
            this.wsdlDir = this.infDir.createDir("wsdl");
    
            // Runs before the mapping file is generated, because that step reads pkg2NsMap.
            updateMappings();
            
            getManagementCommandLog().info("Generating implementation stub");

            getManagementCommandLog().info("Compiling generated classes");
            // Compilation precedes makeNewEjbJarXml, which loads the implementation class out of
            // classesDir through getImplClass.
            compileGeneratedClasses();            
            
            WebService webService;
            
            // config descriptors:
            
            if (this.isEJB) {
                getManagementCommandLog().info("Generating ejb-jar.xml file");
                EjbJar ejbJar = makeNewEjbJarXml();
                
                getManagementCommandLog().info("Generating obnefen-app-conf.xml file");
                makeNewObnefenAppConf(ejbJar);
            }else{
                getManagementCommandLog().info("Generating web.xml file");
                WebApplication webApp = makeNewWebXml();
                
                getManagementCommandLog().info("Generating obnefen-app-conf.xml file");
                makeNewObnefenAppConf(webApp);
            }
            
            getManagementCommandLog().info("Generating webservices.xml file");
            webService = makeNewWebservicesXml();
            
            getManagementCommandLog().info("Generating mapping file");
            makeNewMappingFile(webService);
            
            getManagementCommandLog().info("Generating wsdl file");
            makeNewWSDLFile();
            
            getManagementCommandLog().info("Copying generated classes and SEI to archive");
            findClassesToCopy(loadedSEIClass);
            copyClasses();
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

                
    /**
     * Walks depth-first from a class through the parameter and return types of its public methods
     * (inherited ones included), its interfaces and its superclass, adding each reached class name
     * once; array types are reduced to their element type first.
     */
    private void findClassesToCopy(Class clazz) {
        clazz = getBaseClassFromArray(clazz);
        
        // The prefix test also excludes javax.* and any other name that begins with "java".
        if (clazz.getName().startsWith("java"))
            return;
        
        if (classesToCopy.contains(clazz.getName()))
            return;
        
        classesToCopy.add(clazz.getName());
        
        //Iterate methods
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            //Params
            Class[] params = methods[i].getParameterTypes();
            for (int j = 0; j < params.length; j++) {
                Class baseParamClazz = getBaseClassFromArray(params[j]);
                // Types whose names have no dot, such as primitives, are not followed here;
                // interfaces and superclasses are checked only for the java prefix.
                if ((baseParamClazz.getName().indexOf(".") != -1)
                        && (!baseParamClazz.getName().startsWith("java"))) {
                    findClassesToCopy(baseParamClazz);
                }                
            }
            //Return type
            Class returnType = methods[i].getReturnType();
            Class baseReturnType = getBaseClassFromArray(returnType);
            if ((baseReturnType.getName().indexOf(".") != -1)
                    && (!baseReturnType.getName().startsWith("java"))) {
            	// Prints the unstripped name, so for arrays it uses the JVM form, e.g.
            	// "[Lorg.example.Item;".
            	System.out.println(returnType.getName());
                findClassesToCopy(baseReturnType);
            }
        }
        
        //Interfaces
        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class baseInterfaceType = getBaseClassFromArray(interfaces[i]);
            if (!baseInterfaceType.getName().startsWith("java")) {
                findClassesToCopy(baseInterfaceType);
            }            
        }
        
        //superclass
        Class superclazz = clazz.getSuperclass();
        // getSuperclass returns null for interfaces and for Object, so the walk from the interface
        // stops here.
        if (superclazz != null) {
            Class baseSuperType = getBaseClassFromArray(superclazz);
            if (!baseSuperType.getName().startsWith("java")) {
                findClassesToCopy(baseSuperType);
            }
        }
    }

    /**
     * Example: int[][] gives int, and org.example.Item[] gives org.example.Item.
     */
    protected Class getBaseClassFromArray(Class clazz) {
        // Strip array dimensions
        while (clazz.isArray()) {
            clazz = clazz.getComponentType();
        }
        return clazz;
    }
    
    /**
     * Requires both the interface name and the implementation name to contain a dot, since
     * lastIndexOf returns -1 otherwise and substring(0, -1) throws. The interface's package gets
     * the target namespace, and the implementation's package gets one derived from its own name by
     * pkg2NS.
     */
    private void updateMappings() {
        
        //Service Endpoint Interface:
        int idx = loadedSEIClass.getName().lastIndexOf(".");
        String currentPackageName = loadedSEIClass.getName().substring(0, idx);
        if (!pkg2NsMap.containsKey(currentPackageName)) {
            pkg2NsMap.put(currentPackageName, getTargetNamespace());
        }
        
        
        //Implementation stub:
        idx = getImplClassName().lastIndexOf(".");
        currentPackageName = getImplClassName().substring(0, idx);
        if (!pkg2NsMap.containsKey(currentPackageName)) {
            pkg2NsMap.put(currentPackageName, pkg2NS(implClassName));
        }
    }
    
    /**
     * The classpath puts kernel.jar and launcher.jar from the obnefen.install.dir property first,
     * then the API classpath, then getClasspath(). Compile failures are only logged as warnings,
     * so the archive is still produced.
     */
    protected void compileGeneratedClasses() throws IOException {
        D javAC = (D) com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
        "com.obnefen.eas.api.tools.JavacCommand");

        //Set classpath
        String cp = new StringBuffer().append(
                System.getProperty("obnefen.install.dir")).append(File.separator)
                .append("lib").append(File.separator).append("kernel.jar").append(
                        File.pathSeparator).append(System
                        .getProperty("obnefen.install.dir")).append(File.separator).append(
                        "lib").append(File.separator).append("launcher.jar").append(
                                File.pathSeparator).append(Util.getAPIClasspath()).append(
                                        File.pathSeparator).append(getClasspath()).toString();

        // The array keeps the list's iteration order; each entry is opened under classesDir to
        // obtain its absolute path.
        String[] srcFiles = new String[generatedJavaFiles.size()];
        int i = 0;
        for (Iterator iter = generatedJavaFiles.iterator(); iter.hasNext(); i++) {
            srcFiles[i] = classesDir.openFile((String) iter.next()).getFile()
                    .getAbsolutePath();
        }

        javAC.setClassPath(cp);
        javAC.setExtDir(System.getProperty("java.ext.dirs"));
        javAC.setSourceFiles(srcFiles);
        try {
            javAC.execute();
        } catch (Exception e) {
            getManagementCommandLog().warn(
            "Error while compiling generated classes", e);
        }
    }

    private String getClasspath() {
        return null;
    }

    protected void copyClasses() throws IOException {
    	   
        // Each collected class is turned into a relative class-file path and compared with every
        // name rlist returns for each root of the interface's class loader. A match is copied into
        // the same package path under classesDir, so a class present in several roots is copied
        // from each of them.
        DirHandle[] templateDirs = seiClassLoader.getDirs();

        for (int i = 0; i < templateDirs.length; i++) {

            for (Iterator iter = classesToCopy.iterator(); iter.hasNext();) {
                String className = (String) iter.next();                
                String classFileName = className2ClassFileName(className);
                // The listing is fetched again for every class name in every root.
                String[] fileNamesInDir = templateDirs[i].rlist();
                for (int j = 0; j < fileNamesInDir.length; j++) {
                    if (classFileName.equals(fileNamesInDir[j])) {
                        DirHandle targetDir = getPackageDir(classFileName);
                        templateDirs[i].openFile(classFileName).copy(targetDir);
                    }
                }
            }
        }
    }

    /**
     * "org/example/Calc.class" creates or reuses org/example under classesDir; the name must
     * contain a slash, or substring(0, -1) throws.
     */
    protected DirHandle getPackageDir(String fileName) throws IOException {
        int index = fileName.lastIndexOf("/");
        String pkg = fileName.substring(0, index);
        DirHandle result = classesDir.createDir(pkg);
        return result;
    }

    /**
     * "org.example.Calc" becomes "org/example/Calc.class"; nested classes keep their "$" names.
     */
    protected String className2ClassFileName(String className) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(className.replace('.', '/')).append(".class");
        return buffer.toString();
    }

    /**
     * The WSDL is named after the port type inside wsdlDir, which matches the path
     * makeNewWebservicesXml writes. The command runs only if its own validate passes, and its
     * exceptions are printed, not propagated.
     */
    protected void makeNewWSDLFile() throws IOException {
        Qb wsdlCommand = new WebservicesCreateWSDLCommandImpl();

        wsdlCommand.setInputSEIName(getSEIClass().getName());
        wsdlCommand.setOutputWSDLFile(wsdlDir.createFile(
                getPortTypeName() + ".wsdl").getFile());
        wsdlCommand.setTargetNamespace(getTargetNamespace());
        wsdlCommand.setClasspath(getClasspath());

        wsdlCommand.setLocation(getLocation());
        wsdlCommand.setBindingName(getBindingName());
        wsdlCommand.setPortTypeName(getPortTypeName());
        wsdlCommand.setServiceName(getServiceName());

        wsdlCommand.setManagementCommandLog(getManagementCommandLog());

        if (wsdlCommand.validate()) {
            try {
                wsdlCommand.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected WebApplication makeNewWebXml() throws IOException {
        c wam = new c();
        // The URL pattern is passed before the context root.
        WebApplication webApplication = wam.makeNewMetaModel(getImplClassName(), getUrlPattern(), getContextRoot());

        WarModelDumper dumper = new WarModelDumper();
        Document document = dumper.dump(webApplication);
        // These root attributes declare the J2EE namespace and the servlet 2.4 schema, which the
        // dumped document is given here.
        document.getDocumentElement().setAttribute("xsi:schemaLocation",
        "http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
        document.getDocumentElement().setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        document.getDocumentElement().setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
        document.getDocumentElement().setAttribute("version", "2.4");

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("web.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        prettyPrinter.prettyPrint(document, out);
        out.flush();
        out.close();

        // Read right after makeNewMetaModel so it names the servlet that was just created for the
        // implementation class.
        serviceImplBeanLink = wam.getLatestAddedServletName();
        
        return webApplication;
    }

    private EjbJar makeNewEjbJarXml() throws IOException {
        com.obnefen.eas.modelbuilder.c.a ejb = new com.obnefen.eas.modelbuilder.c.a();
        // The endpoint path joins context root and URL pattern; for org.example.Calc with both
        // left unset it is "Calc/Calc". getImplClass returns null if the class cannot be loaded.
        EjbJar ejbJar = ejb.makeNewMetaModel(loadedSEIClass, getImplClass(),
        	getContextRoot() + "/" + getUrlPattern(), getPortTypeName());
        

        EjbJarModelDumper dumper = new EjbJarModelDumper();
        Document document = dumper.dump(ejbJar);
        
        // Root attributes for the EJB 2.1 schema in the J2EE namespace.
        document.getDocumentElement().setAttribute("version", "2.1");
        document.getDocumentElement().setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
        document.getDocumentElement().setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        
        document.getDocumentElement().setAttribute("xsi:schemaLocation",
        "http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd");

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("ejb-jar.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        prettyPrinter.prettyPrint(document, out);
        out.flush();
        out.close();

        serviceImplBeanLink = ejb.getLatestAddedEJBName();
        
        return ejbJar;
    }

    /**
     * Accepts either the EjbJar or the WebApplication from the previous step; a DOCTYPE line is
     * written between the XML declaration and the document.
     */
    protected void makeNewObnefenAppConf(J2EEModule j2eeModule) throws IOException {

        ObnefenAppConfModelDumper dumper = new ObnefenAppConfModelDumper();
        Document obnefenAppConfDocument = dumper.dump(j2eeModule);

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile(
                "obnefen-app-conf.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        out.write("<!DOCTYPE obnefen-app-conf PUBLIC '-//Obnefen, AS.//DTD Application Configuration//EN' 'http://www.appserver.example/j2ee/dtds/app-conf_2_0.dtd'>\n\n");
        prettyPrinter.prettyPrint(obnefenAppConfDocument, out);
        out.flush();
        out.close();
    }

    protected WebService makeNewWebservicesXml() throws IOException {

        // The port QName pairs the target namespace with the port type name.
        QName portQName = new QName(getTargetNamespace(), getPortTypeName());
        d wsam = new d();
        WebService webService;
        // These paths must match where the files are really written: wsdlDir as <port type>.wsdl
        // and infDir as mapping.xml.
        if (isEJB) {
            webService = wsam.makeNewMetaModel(getServiceName(), "META-INF/wsdl/"
                    + getPortTypeName() + ".wsdl", "META-INF/mapping.xml");
        } else {
            webService = wsam.makeNewMetaModel(getServiceName(), "WEB-INF/wsdl/"
                    + getPortTypeName() + ".wsdl", "WEB-INF/mapping.xml");
        }

        wsam.addPortComponent(webService, getLoadedSEIClass(), portQName, serviceImplBeanLink, isEJB);

        // write result to file:
        WebserviceModelDumper dumper = new WebserviceModelDumper();
        Document webservicesDocument = dumper
                .dump(new WebService[] { webService });

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile(
        "webservices.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        prettyPrinter.prettyPrint(webservicesDocument, out);
        out.flush();
        out.close();

        return webService;
    }

    protected void makeNewMappingFile(WebServiceInfo webService) throws IOException {

        com.obnefen.eas.modelbuilder.c.b mam = new com.obnefen.eas.modelbuilder.c.b();
        // The builder receives the web service and the package map; the dump is taken afterwards
        // from the same webService object, so it reflects whatever that call added.
        mam.makeNewMetaModel(webService, pkg2NsMap);

        JAXRPCMappingFileModelDumper dumper = new JAXRPCMappingFileModelDumper();
        Document mappingDocument = dumper.dump(webService);

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("mapping.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        prettyPrinter.prettyPrint(mappingDocument, out);
        out.flush();
        out.close();
    }


    public boolean requiresManagementEJB() {
        return false;
    }

 
    public void setEJB(boolean isEJB) {
        this.isEJB = isEJB;
    }
    
    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }
    
    /**
     * Not cached, unlike the port type; "org.example.Calc" gives "Calc". implClassName must be
     * set, or split throws NullPointerException.
     */
    public String getContextRoot(){
        if (this.contextRoot == null) {
            String[] splits = getImplClassName().split("\\.");
            return splits[splits.length-1];
        }
        return this.contextRoot;
    }
    
    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }
    
    /**
     * Uses the same default as the context root, so with both unset the location ends in
     * "Calc/Calc".
     */
    public String getUrlPattern() {
        if (this.urlPattern == null) {
            String[] splits = getImplClassName().split("\\.");
            return splits[splits.length-1];
        }
        return this.urlPattern;
    }

    public void setImplClassName(String name) {
        this.implClassName = name;
    }

    public void addPkg2NsMapping(String argPkg, String argNs) {
        pkg2NsMap.put(argPkg, argNs);
    }

    public void setOutputArchive(File outputArchive) {
        this.outputArchive = outputArchive;
    }

    public void setTargetNamespace(String ns) {
        this.targetNamespace = ns;
    }    
    

    /**
     * Builds the interface class loader on the thread's context loader, caches java.rmi.Remote in
     * a static field, and accepts only an interface assignable to it; a rejection is logged at
     * info level.
     */
    public boolean validate() {
        
        seiClassLoader = new DirHandleClassLoader(
                Thread.currentThread().getContextClassLoader());         
        
        // The working directory is added only when a classpath is present.
        if (getClasspath() != null) {
            seiClassLoader.appendClasspath(getClasspath());
            seiClassLoader.appendClasspath(System.getProperty("user.dir"));          
        }               
               
        //Check for extends java.rmi.Remote
        Class tmpRemoteClass = remoteInterfaceClass;
        if (tmpRemoteClass == null) {
            try {
                tmpRemoteClass = Class.forName("java.rmi.Remote");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            remoteInterfaceClass = tmpRemoteClass;
        }
        
        Class clazz = loadedSEIClass;
        // loadedSEIClass must be non-null, since isAssignableFrom throws NullPointerException on
        // null.
        if (tmpRemoteClass.isAssignableFrom(clazz)) {
            return true;
        } else {
            getManagementCommandLog().info(
                    "Specified service endpoint interface is not valid"
                    + " since it does not extend java.rmi.Remote");
            return false;
        }
    }

    public Class getLoadedSEIClass() {
        return this.loadedSEIClass;
    }
    
    public File getOutputArchive() {
        return outputArchive;
    }

    public Map getPkg2NsMap() {
        return pkg2NsMap;
    }

    /**
     * Not stored, so while unset every call derives the namespace again from the interface name.
     */
    public String getTargetNamespace() {
        if (targetNamespace == null) {
            return pkg2NS(loadedSEIClass.getName());
        }
        return this.targetNamespace;
    }

    protected String pkg2NS(String argPkg) {

        String[] pkgs = argPkg.split("\\.");
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://");

        boolean firstInLoop = true;
        // Starting at length - 2 skips the last segment, which for class names is the simple name.
        for (int i = pkgs.length - 2; i > -1; i--) {
            if (!firstInLoop) {
                buffer.append(".");
            }
            buffer.append(pkgs[i]);
            firstInLoop = false;
        }
        return buffer.toString();
    }

    /**
     * The address points at port 8080 on the local host, under the context root and URL pattern.
     */
    public String getLocation() {
    	return "http://localhost:8080/" + getContextRoot() + "/" + getUrlPattern();
    }
    
    public String getImplClassName() {
        return this.implClassName;
    }
    
    /**
     * Caches a successful load. The loader delegates to seiClassLoader and also searches
     * classesDir, where compiled classes are placed; on failure it logs and returns null, and a
     * later call tries again.
     */
    public Class getImplClass() {
        if (loadedImplClass != null)
            return loadedImplClass;
        
        DirHandleClassLoader classLoader = new DirHandleClassLoader(seiClassLoader,
                classesDir);
        
        try {
            loadedImplClass = Class.forName(getImplClassName(), true, classLoader);            
        } catch (ClassNotFoundException e) {
            getManagementCommandLog().info("Could not load generated implementation stub: " + getImplClassName()); 
        }
        
        return loadedImplClass;
    }

    public void setBindingName(String bindingName) {
        this.bindingName = bindingName;
    }

    public void setPortTypeName(String portTypeName) {
        this.portTypeName = portTypeName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        if (serviceName == null) {
            int idx = getImplClassName().lastIndexOf(".");
            // Stored on first call, so a later setImplClassName does not change it;
            // "org.example.Calc" gives "CalcService", and a name with no dot (idx -1) gives the
            // whole name plus "Service".
            this.serviceName = getImplClassName().substring(idx + 1) + "Service";
        }
        return this.serviceName;
    }

    public String getPortTypeName() {
        if (this.portTypeName == null) {
            int idx = getImplClassName().lastIndexOf(".");
            // "org.example.Calc" gives "Calc", stored on first use like the service name.
            this.portTypeName = getImplClassName().substring(idx + 1);
        }
        return this.portTypeName;
    }

    public String getBindingName() {
        if (this.bindingName == null) {
            int idx = getImplClassName().lastIndexOf(".");
            // "org.example.Calc" gives "CalcBinding", stored on first use.
            this.bindingName = getImplClassName().substring(idx + 1) + "Binding";
        }
        return this.bindingName;
    }
    
    static Class remoteInterfaceClass;

    public void setSEIClassName(String string) {
        this.seiClassName = string;
    }

    public Class getSEIClass() {
        return null;
    }
    
}

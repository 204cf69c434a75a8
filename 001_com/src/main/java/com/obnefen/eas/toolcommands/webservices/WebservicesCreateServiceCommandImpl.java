/*
 * Builds a new deployable web-service module from a service endpoint interface (SEI), for either
 * an EJB layout or a web layout. validate must run first: it loads the SEI through a class loader
 * that execute later reuses. newArchive then creates the directory tree and fills the
 * package-to-namespace map. It writes and compiles an implementation stub, then writes the module
 * descriptor, obnefen-app-conf.xml, webservices.xml, mapping.xml and a WSDL file, and finally
 * copies the SEI and the non-JDK classes it references. Unset names (context root, URL pattern,
 * service, port type, binding, impl class, namespace) are derived from the SEI name by the
 * getters.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.Pb;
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
import com.obnefen.jaxrpc.i.b.ClassType;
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

public class WebservicesCreateServiceCommandImpl extends AbstractToolCommand implements Pb {

    /**
     * Maps Java package names to XML namespaces. Entries added through addPkg2NsMapping before
     * execute are kept, because updateMappings only adds packages that are not already present.
     */
    protected Map pkg2NsMap = new HashMap();
    private String classpath;
    private String inputSEIName;
    private File outputArchive;
    private String targetNamespace;
    protected Class loadedSEIClass;
    protected boolean isServiceInterface = false;
    protected String portTypeName;
    protected String bindingName;
    protected String serviceName;
    protected boolean isEJB = false;
    protected String implClassName;
    protected String contextRoot;
    protected String urlPattern;
    /**
     * Paths of generated sources relative to classesDir, recorded by generateImplStub and read by
     * compileGeneratedClasses.
     */
    protected List generatedJavaFiles = new ArrayList();
    /**
     * Dotted class names to copy into the module; findClassesToCopy also uses this list as its
     * visited set.
     */
    protected List classesToCopy = new ArrayList();
    protected PrettyPrinter prettyPrinter = new PrettyPrinter("  ", System.getProperty("line.separator", "\n"));
    /**
     * Name of the servlet or EJB that the webservices.xml port component links to; set by
     * makeNewWebXml or makeNewEjbJarXml and read by makeNewWebservicesXml.
     */
    private String serviceImplBeanLink;
    /**
     * Set by newArchive: META-INF or WEB-INF, the directory that receives all descriptors and the
     * wsdl directory.
     */
    protected DirHandle infDir;
    protected DirHandle classesDir;
    protected DirHandle wsdlDir;
    /**
     * Created in validate; its directories are where copyClasses looks for class files, and it is
     * the parent loader in getImplClass.
     */
    DirHandleClassLoader seiClassLoader;
    protected Class loadedImplClass;

    public void execute() throws Exception {
        // An output path that already exists goes to updateArchive; only a path that does not
        // exist yet is built by newArchive.
        if (outputArchive.exists()) {
            updateArchive();
        } else {
            newArchive();
        }
    }

    private void updateArchive() {
    }

    private void newArchive() {
        // Any exception is printed here and not rethrown, so the remaining steps are skipped and
        // execute returns normally.
        try {
            //create archive and update mappings
            outputArchive.mkdirs();
            Properties archiveProperties = new Properties();
            Object pcl = null;
            DirHandle rootDir = Volume.openVolume(outputArchive, archiveProperties).getRootDir();
            // EJB modules put classes at the archive root beside META-INF; web modules put them
            // under WEB-INF/classes.
            if (isEJB) {
                infDir = rootDir.createDir("META-INF");
                classesDir = rootDir;
            } else {
                infDir = rootDir.createDir("WEB-INF");
                classesDir = infDir.createDir("classes");
            }
            wsdlDir = infDir.createDir("wsdl");
            // Must run before makeNewMappingFile, which reads pkg2NsMap.
            updateMappings();
            getManagementCommandLog().info("Generating implementation stub");
            if (isEJB) {
                generateImplStub();
            } else {
                generateImplStub();
            }
            getManagementCommandLog().info("Compiling generated classes");
            // Compilation must precede the descriptor step: makeNewEjbJarXml loads the compiled
            // stub through getImplClass.
            compileGeneratedClasses();
            
            EjbJar newEjbJar;
            WebApplication newWebXml;
            // Either branch stores serviceImplBeanLink, which makeNewWebservicesXml needs for its
            // port component.
            if (isEJB) {
                getManagementCommandLog().info("Generating ejb-jar.xml file");
                newEjbJar = makeNewEjbJarXml();

                getManagementCommandLog().info("Generating obnefen-app-conf.xml file");
                makeNewObnefenAppConf(newEjbJar);
            } else {
                getManagementCommandLog().info("Generating web.xml file");
                newWebXml = makeNewWebXml();

                getManagementCommandLog().info("Generating obnefen-app-conf.xml file");
                makeNewObnefenAppConf(newWebXml);
            }
            getManagementCommandLog().info("Generating webservices.xml file");
            WebService newWebservicesXml = makeNewWebservicesXml();
            
            getManagementCommandLog().info("Generating mapping file");
            makeNewMappingFile(newWebservicesXml);
                         
            getManagementCommandLog().info("Generating wsdl file");
            makeNewWSDLFile();

            getManagementCommandLog().info("Copying generated classes and SEI to archive");
            // Starts the walk at the SEI, so the SEI itself is always first in classesToCopy.
            findClassesToCopy(loadedSEIClass);
            copyClasses();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recursive walk over the types reachable from clazz through public method parameters and
     * return types, interfaces and superclass. Names starting with "java" (which also covers
     * javax) end the walk. The contains check stops cycles such as two classes that refer to each
     * other. For parameters and return types, names without a dot are skipped as well, which drops
     * primitives such as int. Example: an SEI com.acme.Calc with a method returning
     * com.acme.Result[] adds com.acme.Calc, then com.acme.Result.
     */
    private void findClassesToCopy(Class clazz) {
        clazz = getBaseClassFromArray(clazz);
        if (clazz.getName().startsWith("java")) {
            return;
        }
        if (classesToCopy.contains(clazz.getName())) {
            return;
        }
        classesToCopy.add(clazz.getName());
        // getMethods also returns public methods inherited from super-interfaces and superclasses.
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            for (int j = 0; j < params.length; j++) {
                Class c = getBaseClassFromArray(params[j]);
                if ((c.getName().indexOf(".") != -1) && !c.getName().startsWith("java")) {
                    findClassesToCopy(c);
                }
            }
            Class c = getBaseClassFromArray(methods[i].getReturnType());
            if ((c.getName().indexOf(".") != -1) && !c.getName().startsWith("java")) {
                findClassesToCopy(c);
            }
        }
        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class c = getBaseClassFromArray(interfaces[i]);
            if (!c.getName().startsWith("java")) {
                findClassesToCopy(c);
            }
        }
        // Interfaces and primitives have a null superclass, so this branch only recurses for
        // classes.
        Class superClass = clazz.getSuperclass();
        if (superClass != null) {
            Class c = getBaseClassFromArray(superClass);
            if (!c.getName().startsWith("java")) {
                findClassesToCopy(c);
            }
        }
    }

    /**
     * Strips every array level, e.g. String[][] gives String, so element types are walked instead
     * of array classes.
     */
    protected Class getBaseClassFromArray(Class clazz) {
        while (clazz.isArray()) {
            clazz = clazz.getComponentType();
        }
        return clazz;
    }

    /**
     * Both class names need a dot: with none, lastIndexOf returns -1 and substring(0, -1) throws.
     */
    private void updateMappings() {
        //Add the service interface default mapping
        int lastDot = loadedSEIClass.getName().lastIndexOf(".");
        String pkgName = loadedSEIClass.getName().substring(0, lastDot);
        if (!pkg2NsMap.containsKey(pkgName)) {
            // The SEI package maps to the target namespace, which is the explicit one or, by
            // default, derived from the SEI name.
            pkg2NsMap.put(pkgName, getTargetNamespace());
        }
        //add the service impl default mapping
        int chopIndex = getImplClassName().lastIndexOf(".");
        String packageName = getImplClassName().substring(0, chopIndex);
        if (!pkg2NsMap.containsKey(packageName)) {
            // The implementation package gets a namespace built by pkg2NS from the implClassName
            // field.
            pkg2NsMap.put(packageName, pkg2NS(implClassName));
        }
    }

    protected void compileGeneratedClasses() throws IOException {
        D javacImpl = (D) com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JavacCommand");
        // The compile classpath is the kernel and launcher jars under obnefen.install.dir, then
        // the API classpath, then the user classpath.
        String classpath = System.getProperty("obnefen.install.dir") + File.separator + "lib" + File.separator + "kernel.jar" + File.pathSeparator +
            System.getProperty("obnefen.install.dir") + File.separator + "lib" + File.separator + "launcher.jar" + File.pathSeparator +
            Util.getAPIClasspath() + File.pathSeparator + getClasspath();
        // Each recorded relative path is resolved inside classesDir to an absolute path, in
        // recording order.
        String[] sourceFiles = new String[generatedJavaFiles.size()];
        int i = 0;
        Iterator it = generatedJavaFiles.iterator();
        while (it.hasNext()) {
            String filename = (String) it.next();
            File f = classesDir.openFile(filename).getFile();
            sourceFiles[i++] = f.getAbsolutePath();
        }
        javacImpl.setClassPath(classpath);
        javacImpl.setExtDir(System.getProperty("java.ext.dirs"));
        javacImpl.setSourceFiles(sourceFiles);
        try {
            // A compile failure is only logged as a warning; the next failure then shows up when
            // getImplClass cannot load the stub.
            javacImpl.execute();
        } catch (Exception ex) {
            getManagementCommandLog().warn("Error while compiling generated classes", ex);
        }
    }

    protected void generateImplStub() throws IOException {
        try {
            int chopIndex = getImplClassName().lastIndexOf(".");
            String implPackage = this.getImplClassName().substring(0, chopIndex);
            String implName = this.getImplClassName().substring(chopIndex + 1);

            // chopIndex was computed on the implementation class name, not on inputSEIName.
            String sei_pkg = this.inputSEIName.substring(0, chopIndex);
            String sei_side_name = this.inputSEIName.substring(chopIndex + 1);
            com.obnefen.jaxrpc.i.b.b.a mw =
                new com.obnefen.jaxrpc.i.b.b.a(loadedSEIClass);

            // The ClassType type depends on isEJB, and both branches are built from the same
            // object wrapping the loaded SEI.
            ClassType implClass = null;
            if (isEJB) {
                implClass = new com.obnefen.jaxrpc.i.b.a.a(implName, implPackage,
                        mw);
            } else {
                implClass = new com.obnefen.jaxrpc.i.b.a.b(implName, implPackage,
                        mw);
            }
            com.obnefen.jaxrpc.i.c.a.b g = new com.obnefen.jaxrpc.i.c.a.DirectoryEmitter(this.classesDir);
            g.addClassToEmit(implClass);
            // The path is recorded before emit, so it is kept even if emit then throws; that
            // exception is only printed.
            generatedJavaFiles.add(implClass.asFileSystemPath());
            g.emit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For every classpath directory of seiClassLoader, each collected class name is turned into a
     * relative .class path and compared with that directory's rlist entries. Each match is copied
     * into the same package directory under classesDir. A class present in several directories is
     * copied once from each.
     */
    protected void copyClasses() throws IOException {
        DirHandle[] cps = seiClassLoader.getDirs();
        for (int i = 0; i < cps.length; i++) {
            Iterator it = classesToCopy.iterator();
            while (it.hasNext()) {
                String className = (String) it.next();
                String classNameFile = className2ClassFileName(className);
                String[] testFiles = cps[i].rlist();
                for (int j = 0; j < testFiles.length; j++) {
                    if (classNameFile.equals(testFiles[j])) {
                        DirHandle destDir = getPackageDir(classNameFile);
                        cps[i].openFile(classNameFile).copy(destDir);
                    }
                }
            }
        }
    }

    /**
     * Takes everything before the last slash, e.g. "com/acme/Calc.class" gives "com/acme", and
     * creates that directory under classesDir. A name with no slash makes lastIndexOf return -1,
     * and substring then throws.
     */
    protected DirHandle getPackageDir(String classFileName) throws IOException {
        String dirName = classFileName.substring(0, classFileName.lastIndexOf("/"));
        DirHandle destDir = this.classesDir.createDir(dirName);
        return destDir;
    }

    /**
     * Example: "com.acme.Calc" gives "com/acme/Calc.class", and a nested "com.acme.Calc$Op" gives
     * "com/acme/Calc$Op.class".
     */
    protected String className2ClassFileName(String implClassName) {
        String result = implClassName.replace('.', '/');
        result += ".class";
        return result;
    }

    /**
     * Hands the derived names, the classpath and the log to a separate WSDL command. Its output
     * file is <portType>.wsdl in wsdlDir, which is the path makeNewWebservicesXml writes into
     * webservices.xml. The command runs only if its own validate returns true, and its exceptions
     * are printed.
     */
    protected void makeNewWSDLFile() throws IOException {
        Qb c = new WebservicesCreateWSDLCommandImpl();
        c.setBindingName(getBindingName());
        c.setClasspath(getClasspath());
        c.setInputSEIName(this.inputSEIName);
        c.setLocation(getLocation());
        c.setManagementCommandLog(getManagementCommandLog());
        File wsdlFile = wsdlDir.createFile(getPortTypeName() + ".wsdl").getFile();
        c.setOutputWSDLFile(wsdlFile);
        c.setPortTypeName(getPortTypeName());
        c.setServiceName(getServiceName());
        c.setTargetNamespace(getTargetNamespace());
        if (c.validate()) {
            try {
                c.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the web.xml model from the impl class name, URL pattern and context root, then dumps
     * it to DOM. It adds the Servlet 2.4 namespace, schema location and version attributes to the
     * root, and writes the result to infDir. The servlet name the builder just added becomes
     * serviceImplBeanLink.
     */
    protected WebApplication makeNewWebXml() throws IOException {
        c modelBuilder = new c();
        WebApplication webXml = modelBuilder.makeNewMetaModel(getImplClassName(), getUrlPattern(), getContextRoot());

        WarModelDumper dumper = new WarModelDumper();
        Document doc = dumper.dump(webXml);

        Element root = doc.getDocumentElement();
        root.setAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
        root.setAttribute("version", "2.4");

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("web.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        this.prettyPrinter.prettyPrint(doc, out);
        out.flush();
        out.close();
        this.serviceImplBeanLink = modelBuilder.getLatestAddedServletName();
        return webXml;
    }

    /**
     * Needs the compiled stub, because getImplClass loads it from classesDir. The endpoint path
     * passed in is contextRoot/urlPattern, e.g. "Calc/Calc" by default. The root is given EJB 2.1
     * schema attributes, and the name of the added EJB becomes serviceImplBeanLink.
     */
    private EjbJar makeNewEjbJarXml() throws IOException {
        EjbJar ejbJarXml;

        com.obnefen.eas.modelbuilder.c.a ejbModelBuilder = new com.obnefen.eas.modelbuilder.c.a();

        ejbJarXml = ejbModelBuilder.makeNewMetaModel(
                loadedSEIClass,
                getImplClass(),
                getContextRoot() + "/" + getUrlPattern(),
                getPortTypeName());

        EjbJarModelDumper dumper = new EjbJarModelDumper();
        Document doc = dumper.dump(ejbJarXml);
        Element root = doc.getDocumentElement();
        root.setAttribute("version", "2.1");
        root.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd");

        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("ejb-jar.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        this.prettyPrinter.prettyPrint(doc, out);
        out.flush();
        out.close();
        this.serviceImplBeanLink = ejbModelBuilder.getLatestAddedEJBName();
        return ejbJarXml;
    }

    /**
     * Dumps the given ejb-jar or web-app model. The DOCTYPE line is written by hand before the
     * pretty-printed document.
     */
    protected void makeNewObnefenAppConf(J2EEModule moduleDescr) throws IOException {
        ObnefenAppConfModelDumper dumper = new ObnefenAppConfModelDumper();
        Document doc = dumper.dump(moduleDescr);
        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("obnefen-app-conf.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        out.write("<!DOCTYPE obnefen-app-conf PUBLIC '-//Obnefen, AS.//DTD Application Configuration//EN' 'http://www.appserver.example/j2ee/dtds/app-conf_2_0.dtd'>\n\n");
        this.prettyPrinter.prettyPrint(doc, out);
        out.flush();
        out.close();
    }

    /**
     * The WSDL and mapping paths are relative to the module root and must match where
     * makeNewWSDLFile and makeNewMappingFile write: <inf>/wsdl/<portType>.wsdl and
     * <inf>/mapping.xml. The port component is keyed by a QName of the target namespace and port
     * type name, and it links to serviceImplBeanLink.
     */
    protected WebService makeNewWebservicesXml() throws IOException {
        WebService webServicesXml;

        QName qname = new QName(getTargetNamespace(), getPortTypeName());
        d builder = new d();
        if (isEJB) {
            webServicesXml = builder.makeNewMetaModel(
                    getServiceName(),
                    "META-INF/wsdl/" + getPortTypeName() + ".wsdl",
                    "META-INF/mapping.xml");
        } else {
            webServicesXml = builder.makeNewMetaModel(
                    getServiceName(),
                    "WEB-INF/wsdl/" + getPortTypeName() + ".wsdl",
                    "WEB-INF/mapping.xml");
        }

        builder.addPortComponent(webServicesXml, getLoadedSEIClass(), qname,
                this.serviceImplBeanLink, isEJB);
        
        WebserviceModelDumper dumper = new WebserviceModelDumper();
        WebService[] services = { webServicesXml };
        Document doc = dumper.dump(services);
        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("webservices.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        this.prettyPrinter.prettyPrint(doc, out);
        out.flush();
        out.close();
        
        return webServicesXml;
    }

    /**
     * The builder gets the same WebServiceInfo and pkg2NsMap, and its return value is not used:
     * the dumper is given meta2 itself.
     */
    protected void makeNewMappingFile(WebServiceInfo meta2) throws IOException {
        com.obnefen.eas.modelbuilder.c.b mappingBuilder = new com.obnefen.eas.modelbuilder.c.b();
        mappingBuilder.makeNewMetaModel(meta2, pkg2NsMap);

        JAXRPCMappingFileModelDumper dumper = new JAXRPCMappingFileModelDumper();
        Document webMappingDoc = dumper.dump(meta2);
        OutputStreamWriter out = new OutputStreamWriter(infDir.createFile("mapping.xml").getOutputStream());
        out.write("<?xml version=\"1.0\" ?>\n\n");
        this.prettyPrinter.prettyPrint(webMappingDoc, out);
        out.flush();
        out.close();
    }

    public boolean requiresManagementEJB() {
        return false;
    }

    public void setEJB(boolean isEJB) {
        this.isEJB = isEJB;
    }

    public void setContextRoot(String cr) {
        contextRoot = cr;
    }

    /**
     * Defaults to the last segment of the SEI name, e.g. "com.acme.Calc" gives "Calc". It is
     * recomputed on each call and is not stored.
     */
    public String getContextRoot() {
        if (contextRoot == null) {
            String[] component = inputSEIName.split("\\.");
            return component[component.length - 1];
        } else {
            return contextRoot;
        }
    }
    
    public void setUrlPattern(String up) {
        urlPattern = up;
    }

    /**
     * Same default as getContextRoot, so by default the endpoint is /Calc/Calc.
     */
    public String getUrlPattern() {
        if (urlPattern == null) {
            String[] component = inputSEIName.split("\\.");
            return component[component.length - 1];
        } else {
            return urlPattern;
        }
    }

    public void setImplClassName(String icn) {
        implClassName = icn;
    }

    public void addPkg2NsMapping(String packageName, String namespace) {
        pkg2NsMap.put(packageName, namespace);
    }

    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

    public void setInputSEIName(String inputSEIName) {
        this.inputSEIName = inputSEIName;
    }

    public void setOutputArchive(File outputArchive) {
        this.outputArchive = outputArchive;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    /**
     * Builds a loader over the thread's context loader, appending the classpath and then the
     * working directory only when a classpath is set. The SEI is then loaded and initialized, and
     * it must be an interface assignable to java.rmi.Remote. Each failure is logged at info level
     * and returns false. execute depends on loadedSEIClass and seiClassLoader being set here.
     */
    public boolean validate() {
        seiClassLoader = new DirHandleClassLoader(Thread.currentThread().getContextClassLoader());
        if (getClasspath() != null) {
            seiClassLoader.appendClasspath(getClasspath());
            seiClassLoader.appendClasspath(System.getProperty("user.dir"));
        }
        try {
            loadedSEIClass = Class.forName(inputSEIName, true, seiClassLoader);
        } catch (ClassNotFoundException ex1) {
            getManagementCommandLog().info("Could not load specified service endpoint interface: " + inputSEIName);
            return false;
        }
        if (!loadedSEIClass.isInterface()) {
            getManagementCommandLog().info("Specified service endpoint interface: " + inputSEIName + " is not an interface");
            return false;
        }
        // java.rmi.Remote is looked up once and kept in the static remoteClass, which all
        // instances share.
        if (remoteClass == null) {
            try {
                remoteClass = Class.forName("java.rmi.Remote");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }
        if (!remoteClass.isAssignableFrom(loadedSEIClass)) {
            getManagementCommandLog().info("Specified service endpoint interface is not valid" +
                    " since it does not extend java.rmi.Remote");
            return false;
        }
        return true;
    }

    public String getClasspath() {
        return this.classpath;
    }

    public Class getLoadedSEIClass() {
        return loadedSEIClass;
    }

    public File getOutputArchive() {
        return outputArchive;
    }

    public Map getPkg2NsMap() {
        return pkg2NsMap;
    }

    public String getTargetNamespace() {
        if (targetNamespace == null) {
            return pkg2NS(loadedSEIClass.getName());
        } else {
            return targetNamespace;
        }
    }

    protected String pkg2NS(String qName) {
        String[] dirs = qName.split("\\.");
        StringBuffer result = new StringBuffer();
        result.append("http://");
        boolean first = true;
        for (int i = dirs.length - 2; i > -1; i--) {
            if (!first) {
                result.append(".");
            }
            result.append(dirs[i]);
            first = false;
        }
        return result.toString();
    }

    /**
     * The host and port are fixed; only the path comes from the context root and URL pattern.
     */
    public String getLocation() {
        return "http://localhost:8080/" + getContextRoot() + "/" + getUrlPattern();
    }

    /**
     * Defaults to the SEI name plus "Impl", e.g. "com.acme.CalcImpl"; the default is not stored in
     * the field.
     */
    public String getImplClassName() {
        if (implClassName == null) {
            return inputSEIName + "Impl";
        } else {
            return implClassName;
        }
    }

    /**
     * The loader's parent is seiClassLoader and it also reads classesDir, so the stub can be
     * loaded only after compileGeneratedClasses. A successful load is cached. On failure the error
     * is logged and null is returned, and a later call tries again.
     */
    public Class getImplClass() {
        if (loadedImplClass != null) {
            return this.loadedImplClass;
        }
        DirHandleClassLoader localClassloader = new DirHandleClassLoader(seiClassLoader, classesDir);
        try {
            loadedImplClass = Class.forName(getImplClassName(), true, localClassloader);
        } catch (ClassNotFoundException ex1) {
            getManagementCommandLog().info("Could not load generated implementation stub: " + getImplClassName());
        }
        return this.loadedImplClass;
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

    /**
     * The derived default is stored in the field, so a later change to inputSEIName does not
     * change it, but setServiceName can still replace it. Example: "com.acme.Calc" gives
     * "CalcService".
     */
    public String getServiceName() {
        if (serviceName == null) {
            int chopIndex = inputSEIName.lastIndexOf(".");
            serviceName = inputSEIName.substring(chopIndex + 1) + "Service";
        }
        return serviceName;
    }

    /**
     * Caches the last segment of the SEI name, e.g. "Calc". This value names the WSDL file and
     * forms the port QName.
     */
    public String getPortTypeName() {
        if (portTypeName == null) {
            int lastDot = inputSEIName.lastIndexOf(".");
            portTypeName = inputSEIName.substring(lastDot + 1);
        }
        return portTypeName;
    }

    /**
     * Caches the last segment of the SEI name plus "Binding", e.g. "CalcBinding".
     */
    public String getBindingName() {
        if (bindingName == null) {
            int lastDot = inputSEIName.lastIndexOf(".");
            bindingName = inputSEIName.substring(lastDot + 1) + "Binding";
        }
        return bindingName;
    }
    static Class remoteClass;
}

/*
 * Generates Java client stub sources from WSDL, either for every web service reference found in a
 * deployment archive or for a single WSDL file or URL. For archives, buildMetaModel must run first
 * because it sets rootArchiveDirHandle and archiveType, which executeWithArchive then uses to walk
 * the modules and hand each reference list to processWebServiceRefs. emitAndCompileStubs writes
 * the generated sources into outputDir, compiles them with the registered javac tool command and
 * packs the resulting class files into a jar in that same directory. ns2PkgMap is shared across
 * all references and all calls, so mappings gathered earlier affect later generation.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.Ub;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.PackageMapping;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.modelbuilder.DeploymentParser;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.jaxrpc.f.b.d;
import com.obnefen.jaxrpc.f.b.e;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.k;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class WebservicesWSDL2JavaCommandImpl extends AbstractToolCommand implements Ub
{
  /**
   * Maps namespace URIs to Java package names; filled by addNs2PkgMapping and by the archive's
   * package mappings, and passed to every generator and data layer factory.
   */
  protected Map ns2PkgMap;
  /**
   * Defaults to the current working directory; validate creates it if missing.
   */
  protected File outputDir;
  protected File archive;
  protected File wsdlFile;
  protected String wsdlURL;
  /**
   * Set only by buildMetaModel to "web", "ejb", "client" or "ear"; stays null for an unsupported
   * archive, in which case no branch in executeWithArchive matches it.
   */
  protected String archiveType;
  /**
   * Root of the opened archive volume; module volumes and WSDL files are opened relative to it.
   */
  protected DirHandle rootArchiveDirHandle;

  public WebservicesWSDL2JavaCommandImpl()
  {
    this.ns2PkgMap = new HashMap();
    this.outputDir = new File(".");
  }

  /**
   * An archive, when set, takes precedence over any WSDL file or URL.
   */
  public void execute()
    throws Exception
  {
    if (this.archive != null) {
      executeWithArchive();
    }
    else
      executeWithWSDL();
  }

  protected void executeWithArchive()
    throws Exception
  {
    Namespace namespace = buildMetaModel(this.archive);
    WebServiceReference[] references = (WebServiceReference[])null;
    // Each module of an enterprise archive gets its own jar name, "wsstubs_<module uri>.jar", and
    // its own directory handle, opened as a nested volume at that URI, so WSDL paths resolve
    // inside that module.
    if ("ear".equals(this.archiveType)) {
      EnterpriseArchive enterpriseArchive = (EnterpriseArchive)namespace;
      WebApplication[] webApplications = enterpriseArchive.getWebApplications();
      String jarName;
      if ((webApplications != null) && (webApplications.length != 0)) {
        for (int j = 0; j < webApplications.length; j++)
        {
          jarName = new StringBuffer().append("wsstubs_").append(webApplications[j].getURI()).append(".jar").toString();
          processWebServiceRefs(webApplications[j].getWebServiceReferences(), jarName, this.rootArchiveDirHandle.openVolume(webApplications[j].getURI(), null).getRootDir());
        }
      }
      EjbJar[] ejbJars = enterpriseArchive.getEjbJars();
      if ((ejbJars != null) && (ejbJars.length != 0)) {
        // Every session component of one ejb jar is given the same jar name.
        for (int j = 0; j < ejbJars.length; j++) {
          EjbSessionComponent[] sessionComponents = ejbJars[j].getEjbSessionComponents();
          for (int m = 0; m < sessionComponents.length; m++)
          {
            jarName = new StringBuffer().append("wsstubs_").append(ejbJars[j].getURI()).append(".jar").toString();
            processWebServiceRefs(sessionComponents[m].getWebServiceReferences(), jarName, this.rootArchiveDirHandle.openVolume(ejbJars[j].getURI(), null).getRootDir());
          }
        }
      }

      ApplicationClient[] applicationClients = enterpriseArchive.getApplicationClients();
      if ((applicationClients != null) && (applicationClients.length != 0)) {
        for (int n = 0; n < applicationClients.length; n++)
        {
          jarName = new StringBuffer().append("wsstubs_").append(applicationClients[n].getURI()).append(".jar").toString();
          processWebServiceRefs(applicationClients[n].getWebServiceReferences(), jarName, this.rootArchiveDirHandle.openVolume(applicationClients[n].getURI(), null).getRootDir());
        }
      }
    }
    else
    {
      EjbSessionComponent[] sessionComponents;
      // A standalone module passes a null jar name and the archive root itself as the directory
      // handle.
      if ("web".equals(this.archiveType)) {
        references = ((WebApplication)namespace).getWebServiceReferences();
      }
      else if ("ejb".equals(this.archiveType)) {
        sessionComponents = ((EjbJar)namespace).getEjbSessionComponents();
        for (int i = 0; i < sessionComponents.length; i++)
          references = sessionComponents[i].getWebServiceReferences();
      }
      else if ("client".equals(this.archiveType)) {
        references = ((ApplicationClient)namespace).getWebServiceReferences();
      }
      processWebServiceRefs(references, null, this.rootArchiveDirHandle);
    }
  }

  /**
   * Processes references in order; a null array does nothing, and an exception for one reference
   * is printed while the rest still run. With jarName "wsstubs_a.war.jar" and three references,
   * the jars are "wsstubs_a.war.jar", "1_wsstubs_a.war.jar" and "2_wsstubs_a.war.jar".
   */
  protected void processWebServiceRefs(WebServiceReference[] references, String jarName, DirHandle dirHandle)
  {
    if (references != null) {
      System.out.println(new StringBuffer().append("Process web service ref - ").append(references.length).toString());
      for (int i = 0; i < references.length; i++)
        try {
          // Every reference after the first gets its index as a prefix to keep the jar names apart
          if (i > 0)
            emitAndCompileStubs(references[i], new StringBuffer().append(i).append("_").append(jarName).toString(), dirHandle);
          else
            emitAndCompileStubs(references[i], jarName, dirHandle);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
    }
  }

  /**
   * Reads the reference's WSDL, generates service endpoint interface and service sources, compiles
   * everything under outputDir and copies the class files into a new jar named jarName inside
   * outputDir.
   */
  protected void emitAndCompileStubs(WebServiceReference reference, String jarName, DirHandle dirHandle)
    throws Exception
  {
    e reader = new d();
    String wsdlPath = reference.getWSDLFile();
    // A reference without a WSDL path produces no stubs and no jar.
    if (wsdlPath == null) return;
    File wsdlLocalFile = dirHandle.openFile(wsdlPath).getFile();
    wsdlLocalFile.getAbsolutePath();

    // The resolver gets the module's directory handle and the WSDL path, so the WSDL is located
    // through the archive instead of directly on disk.
    a_2 definition = reader.readFile(new com.obnefen.jaxrpc.util.b.DirWSDLResolver(dirHandle, wsdlPath));

    JavaWSDLMapping javaWSDLMapping = reference.getJavaWSDLMapping();
    // Only when both the mapping and the definition are missing does the reference get the generic
    // service class, with nothing generated.
    if ((javaWSDLMapping == null) && (definition == null)) {
      reference.setServiceInterfaceImpl("com.obnefen.jaxrpc.client.WSService");
      return;
    }

    com.obnefen.jaxrpc.i.c.a.b emitter = new com.obnefen.jaxrpc.i.c.a.FileEmitter(this.outputDir);

    if (javaWSDLMapping != null) {
      PackageMapping[] packageMappings = javaWSDLMapping.getPackageMappings();
      for (int i = 0; i < packageMappings.length; i++) {
        String namespaceURI = packageMappings[i].getNamespaceURI();
        String packageType = packageMappings[i].getPackageType();
        // A namespace already present, whether from addNs2PkgMapping or from an earlier reference,
        // keeps its package; only new namespaces are taken from this mapping.
        if (!this.ns2PkgMap.containsKey(namespaceURI))
          this.ns2PkgMap.put(namespaceURI, packageType);
      }
    }
    // Both generators write into the same emitter, and nothing reaches disk until emit below, so
    // the generate calls must come before it.
    com.obnefen.jaxrpc.f.c.DataLayerFactory seiFactory = com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForSEI(definition, javaWSDLMapping, this.ns2PkgMap, emitter);
    new com.obnefen.jaxrpc.i.c.b.SeiGenerator(emitter, seiFactory).generate();

    com.obnefen.jaxrpc.f.c.DataLayerFactory serviceInterfaceFactory = com.obnefen.jaxrpc.f.c.DataLayerFactory.getDataLayerFactoryForServiceInterface(definition, javaWSDLMapping, this.ns2PkgMap, emitter);
    new com.obnefen.jaxrpc.i.c.b.ServiceGenerator(emitter, serviceInterfaceFactory, false, reference).generate();

    emitter.emit();

    D javacCommand = (D)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JavacCommand");
    ArrayList sourceFileList = new ArrayList();
    // Every .java file under outputDir is listed, including sources left there by earlier
    // references, so each call compiles all of them again.
    k.listFilesRecursively(this.outputDir, new JavaSourceFilter(), sourceFileList);
    String[] sourceFiles = new String[sourceFileList.size()];
    Iterator sourceIterator = sourceFileList.iterator();
    int m = 0;
    while (sourceIterator.hasNext())
    {
      File sourceFile = (File)sourceIterator.next();
      sourceFiles[(m++)] = sourceFile.getAbsolutePath();
    }
    // The classpath is the kernel and launcher jars under the obnefen.install.dir lib folder plus
    // the API classpath; if that property is unset the string starts with "null".
    String classPath = new StringBuffer().append(System.getProperty("obnefen.install.dir")).append(File.separator).append("lib").append(File.separator).append("kernel.jar").append(File.pathSeparator).append(System.getProperty("obnefen.install.dir")).append(File.separator).append("lib").append(File.separator).append("launcher.jar").append(File.pathSeparator).append(Util.getAPIClasspath()).toString();
    javacCommand.setClassPath(classPath);
    javacCommand.setExtDir(System.getProperty("java.ext.dirs"));
    javacCommand.setSourceFiles(sourceFiles);
    javacCommand.execute();

    // Class files are collected after compilation; like the sources, this takes every class under
    // outputDir, not only this reference's.
    ArrayList classFileList = new ArrayList();
    k.listFilesRecursively(this.outputDir, new ClassFileFilter(), classFileList);
    DirHandle outputRootDir = com.obnefen.util.dir.Volume.openVolume(this.outputDir, null).getRootDir();

    Properties properties = new Properties();
    // Unlike buildMetaModel, which uses LAZY, the new jar volume uses the EAGER strategy; both set
    // deflateOnClose.
    properties.setProperty("volume.jar.inflate.strategy", "EAGER");
    properties.setProperty("volume.jar.inflate.deflateOnClose", "true");
    com.obnefen.util.dir.Volume jarVolume = com.obnefen.util.dir.Volume.createVolume(new File(this.outputDir, jarName), properties);
    DirHandle jarRootDir = jarVolume.getRootDir();
    // An empty META-INF directory is created in the jar root before any classes are copied.
    jarRootDir.createDir("META-INF");

    Iterator classIterator = classFileList.iterator();
    while (classIterator.hasNext()) {
      File classFile = (File)classIterator.next();
      // The path relative to outputDir is made by cutting off its absolute prefix: with outputDir
      // "/tmp/out" and class "/tmp/out/p/S.class", "/p/S.class" is copied into the jar root.
      outputRootDir.copy(classFile.getAbsolutePath().substring(this.outputDir.getAbsolutePath().length()), jarRootDir);
    }
    // The jar contents are written out only when the volume is flushed.
    jarVolume.flush();
  }

  /**
   * Generates sources only; unlike the archive path there is no compile step and no jar. A URL,
   * when set, is preferred over the local file, and the downloading resolver is given the system
   * temporary directory.
   */
  protected void executeWithWSDL() throws Exception {
    e reader = new d();
    com.obnefen.jaxrpc.util.b.b source;
    if (this.wsdlURL != null)
      source = new com.obnefen.jaxrpc.util.b.DownloadingWSDLResolver(new File(System.getProperty("java.io.tmpdir")), this.wsdlURL, false);
    else {
      source = new com.obnefen.jaxrpc.util.b.d(this.wsdlFile);
    }
    final a_2 definition = reader.readFile(source);
    definition.getPortTypes();
    definition.getServices();
    definition.getTypes();

    com.obnefen.jaxrpc.i.c.a.b emitter = new com.obnefen.jaxrpc.i.c.a.FileEmitter(this.outputDir);
    // The type generator shares the namespace map and the definition's type repository, and a
    // single factory feeds both the interface and the service generator.
    com.obnefen.jaxrpc.i.c.d.a typeGenerator = new com.obnefen.jaxrpc.i.c.d.a(emitter, definition, this.ns2PkgMap, definition.getTypeRepository(), null);
    final com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory factory = new com.obnefen.jaxrpc.f.c.WsdlDataLayerFactory(definition, this.ns2PkgMap, typeGenerator);
    new com.obnefen.jaxrpc.i.c.b.SeiGenerator(emitter, factory).generate();
    new com.obnefen.jaxrpc.i.c.b.ServiceGenerator(emitter, factory, false).generate();
    emitter.emit();
  }

  /**
   * Fails when outputDir exists but is not a directory, or when it is missing and cannot be
   * created; an exception from mkdirs counts as a failure to create.
   */
  public boolean validate()
  {
    if ((this.outputDir.exists()) && (!this.outputDir.isDirectory())) {
      getManagementCommandLog().error(new StringBuffer().append("Specified outputdir: ").append(this.outputDir.getAbsolutePath()).append(" is not a directory").toString());
      return false;
    }
    if (!this.outputDir.exists()) {
      int i;
      try {
        // The int stands in for a boolean: 1 means mkdirs succeeded, 0 means it failed or threw.
        i = this.outputDir.mkdirs() ? 1 : 0;
      }
      catch (Exception exception) {
        i = 0;
      }if (i == 0) {
        getManagementCommandLog().error(new StringBuffer().append("Could not create output: ").append(this.outputDir.getAbsolutePath()).toString());
        return false;
      }
    }
    return true;
  }

  /**
   * Opens the archive as a volume and builds the deployment model chosen by file extension,
   * setting rootArchiveDirHandle and archiveType on the way. An existing file is opened, a missing
   * one created; an opening error is logged and parsing is still attempted. An unsupported type is
   * logged and yields null.
   */
  protected Namespace buildMetaModel(File file)
  {
    DeploymentParser parser = new DeploymentParser();
    Properties properties = new Properties();
    properties.setProperty("volume.jar.inflate.strategy", "LAZY");
    properties.setProperty("volume.jar.inflate.deflateOnClose", "true");
    try {
      com.obnefen.util.dir.Volume volume;
      if (file.exists())
        volume = com.obnefen.util.dir.Volume.openVolume(file, properties);
      else {
        volume = com.obnefen.util.dir.Volume.createVolume(file, properties);
      }
      this.rootArchiveDirHandle = volume.getRootDir();
    } catch (Exception exception) {
      this.commandLog.error(new StringBuffer().append("Exception while opening file: ").append(file.getAbsolutePath()).toString(), exception);
    }
    Namespace namespace = null;
    if (file.getName().endsWith(".war")) {
      namespace = parser.webJar2Model(this.rootArchiveDirHandle, true, null);
      this.archiveType = "web";
    }
    else if (file.getName().endsWith(".jar")) {
      // ejb-jar.xml is checked before application-client.xml, so a jar containing both is treated
      // as an ejb jar.
      if (this.rootArchiveDirHandle.openFile(new StringBuffer().append("META-INF").append(File.separator).append("ejb-jar.xml").toString()) != null)
      {
        namespace = parser.ejbJar2Model(this.rootArchiveDirHandle, true, null);
        this.archiveType = "ejb";
      } else {
        if (this.rootArchiveDirHandle.openFile(new StringBuffer().append("META-INF").append(File.separator).append("application-client.xml").toString()) != null) {
          namespace = parser.clientJar2Model(this.rootArchiveDirHandle, true);
          this.archiveType = "client";
        } else {
          this.commandLog.error("Unsupported archive type: The archive is a jar file but is does not containe a ejb-jar.xml nor a application-client.xml file");
        }
      }
    }
    else if (file.getName().endsWith(".ear")) {
      namespace = parser.earJar2Model(this.rootArchiveDirHandle, true, null);
      this.archiveType = "ear";
    } else {
      this.commandLog.error(new StringBuffer().append("Unsupported archive type: ").append(file.getName()).toString());
    }
    return namespace;
  }

  /**
   * Overwrites any existing entry; because emitAndCompileStubs never replaces keys that are
   * present, mappings added here win over those from the archive.
   */
  public void addNs2PkgMapping(String namespaceURI, String packageName) {
    this.ns2PkgMap.put(namespaceURI, packageName);
  }

  public void setArchive(File archive) {
    this.archive = archive;
  }

  public void setOutputDir(File outputDir) {
    this.outputDir = outputDir;
  }

  public void setWSDLFile(File wsdlFile) {
    this.wsdlFile = wsdlFile;
  }

  public void setWSDLURL(String wsdlURL) {
    this.wsdlURL = wsdlURL;
  }

  /**
   * Always false: neither path here makes use of a management EJB.
   */
  public boolean requiresManagementEJB()
  {
    return false;
  }

  /**
   * Accepts non-directory files ending in ".java"; used to gather the sources to compile.
   */
  private static class JavaSourceFilter implements FileFilter
  {
    public boolean accept(File file)
    {
      if (!file.isDirectory() && file.getName().endsWith(".java")) {
        return true;
      }
      return false;
    }
  }

  /**
   * Accepts non-directory files ending in ".class"; used to gather the compiled classes to put in
   * the jar.
   */
  private static class ClassFileFilter implements FileFilter
  {
    public boolean accept(File file)
    {
      if (!file.isDirectory() && file.getName().endsWith(".class")) {
        return true;
      }
      return false;
    }
  }
}

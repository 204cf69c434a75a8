/*
 * Turns a deployment directory into a model namespace. Each *2Model method points the shared
 * factory at the given root and runs the builder for one kind of archive. buildModel decides the
 * kind from the explicit type, from the extension of the directory name, or from which standard
 * descriptor exists. While it runs, it installs a context class loader that includes the
 * obnefen.user.classpath property. java2Model instead loads a compiled ModelDump class named after
 * the descriptor file and lets that class produce the model. All methods share one factory and
 * reset its root directory on every call.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelDump;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Category;

public class DeploymentParser
{
  private static final Category log = Category.getInstance(DeploymentParser.class.getName());
  public static final String DEFAULT_SYSTEM_NAME = "default";

  public void setModelFactory(MetaModelFactory modelFactory)
  {
    this.modelFactory = modelFactory;
  }

  /**
   * The default factory. setModelFactory replaces it for all later builds, and each build method
   * sets its root directory before use.
   */
  MetaModelFactory modelFactory = new jb();

  public MetaModelFactory getModelFactory()
  {
    return modelFactory;
  }

  public DeploymentParser()
  {
  }

  public Namespace ejbJar2Model(DirHandle top, boolean xmlValidating, File obnefenDescriptor)
  {
    if (log.isDebugEnabled())
    {
      log.debug("DeploymentParser loading " + top);
    }
    modelFactory.setRootDir(top);
    EjbJarModelBuilder ejbJarModelBuilder = new EjbJarModelBuilder(top, null, modelFactory, xmlValidating, obnefenDescriptor);
    return ejbJarModelBuilder.build();
  }

  public Namespace webJar2Model(DirHandle top, boolean xmlValidating, File obnefenDescriptor)
  {
    if (log.isDebugEnabled())
    {
      log.debug("DeploymentParser loading " + top);
    }
    modelFactory.setRootDir(top);
    WARModelBuilder warModelBuilder = new WARModelBuilder(top, null, modelFactory, xmlValidating, obnefenDescriptor);
    return warModelBuilder.build();
  }

  public Namespace clientJar2Model(DirHandle top, boolean xmlValidating)
  {
    if (log.isDebugEnabled())
    {
      log.debug("DeploymentParser loading " + top);
    }
    modelFactory.setRootDir(top);
    ClientJarModelBuilder clientJarModelBuilder = new ClientJarModelBuilder(top, null, modelFactory, xmlValidating);
    return clientJarModelBuilder.build();
  }

  public Namespace rar2Model(DirHandle top, boolean xmlValidating, File obnefenDescriptor)
  {
    if (log.isDebugEnabled())
    {
      log.debug("DeploymentParser loading " + top);
    }
    modelFactory.setRootDir(top);
    RARModelBuilder resourceAdapterModelBuilder = new RARModelBuilder(top, null, modelFactory, xmlValidating, obnefenDescriptor);
    return resourceAdapterModelBuilder.build();
  }

  /**
   * Returns the builder without building it, so the caller decides when build runs.
   */
  public ModelBuilder earJar2ModelBuilder(DirHandle top, boolean xmlValidating, File obnefenDescriptor)
  {
    modelFactory.setRootDir(top);
    return new EARModelBuilder(top, null, modelFactory, xmlValidating, obnefenDescriptor);
  }

  public Namespace earJar2Model(DirHandle top, boolean xmlValidating, File obnefenDescriptor)
  {
    if (log.isDebugEnabled())
    {
      log.debug("DeploymentParser loading " + top);
    }
    modelFactory.setRootDir(top);
    EARModelBuilder earModelBuilder = new EARModelBuilder(top, null, modelFactory, xmlValidating, obnefenDescriptor);
    return earModelBuilder.build();
  }

  public Namespace java2Model(DirHandle top, File obnefenDescriptor)
  {
    Namespace model = null;
    try
    {
      // For a descriptor named MyDump.class in directory x, the class name is MyDump and the class
      // path is the canonical URL of x. A name with no dot makes lastIndexOf return -1, and
      // substring then throws; the catch below handles that.
      int lastDotIndex = obnefenDescriptor.getName().lastIndexOf('.');
      String className = obnefenDescriptor.getName().substring(0, lastDotIndex);
      String classpath = obnefenDescriptor.getParentFile().getCanonicalFile().toURL().toString();
      if (log.isDebugEnabled())
      {
        log.debug("java2Model ; dir=" + top + "; classpath=" + classpath + "; class=" + className);
      }
      modelFactory.setRootDir(top);
      URL[] urls = new URL[] { new URL(classpath) };
      ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
      Class clazz = Class.forName(className, true, loader);
      // The loaded class needs a public constructor that takes a MetaModelFactory, and it must
      // implement ModelDump, or the cast below throws.
      java.lang.reflect.Constructor constructor = clazz.getConstructor(new Class[] { com.obnefen.eas.api.metamodel.MetaModelFactory.class });
      ModelDump modelDump = (ModelDump) constructor.newInstance(new Object[] { modelFactory });
      model = modelDump.load();
      if (log.isDebugEnabled())
      {
        log.debug("Returning: " + model);
      }
    }
    catch (Exception e)
    {
      // Any failure is logged and the method returns null.
      log.error("java2Model failed", e);
    }
    return model;
  }

  public Namespace buildModel(DirHandle top, String dir, boolean xmlValidating, String archiveType, String obnefenDescriptorPath)
  {
    Namespace model = null;
    // The caller's context class loader is saved here so the finally block can restore it.
    ClassLoader tcl = Thread.currentThread().getContextClassLoader();
    try
    {
      String userClasspath = System.getProperty("obnefen.user.classpath");
      DirHandleClassLoader cl = new DirHandleClassLoader(this.getClass().getClassLoader());
      cl.appendClasspath(userClasspath);
      Thread.currentThread().setContextClassLoader(cl);

      if (log.isDebugEnabled())
      {
        log.debug("root dir: " + top);
      }

      // An explicit archiveType always wins. Otherwise the extension of dir decides; for example,
      // app.ear gives "ear", and any .jar gives "ejb".
      if (dir != null && archiveType == null)
      {
        if (dir.endsWith(".war"))
        {
          archiveType = "web";
        }
        else if (dir.endsWith(".jar"))
        {
          archiveType = "ejb";
        }
        else if (dir.endsWith(".ear"))
        {
          archiveType = "ear";
        }
        else if (dir.endsWith(".rar"))
        {
          archiveType = "rar";
        }
      }

      if (archiveType == null)
      {
        // Descriptors are probed in this order. An archive with both application.xml and
        // ejb-jar.xml is therefore treated as "ear".
        if (null != top.openFile("META-INF/application.xml"))
        {
          archiveType = "ear";
        }
        else if (null != top.openFile("META-INF/ejb-jar.xml"))
        {
          archiveType = "ejb";
        }
        else if (null != top.openFile("WEB-INF/web.xml"))
        {
          archiveType = "web";
        }
        else if (null != top.openFile("META-INF/application-client.xml"))
        {
          archiveType = "client";
        }
        else if (null != top.openFile("META-INF/ra.xml"))
        {
          archiveType = "rar";
        }
        else
        {
          log.error("Unknown file type: " + dir);
          return null;
        }
      }
      if (archiveType == null)
      {
        log.error("Unable to infer archive type");
        System.exit(1);
      }

      log.info("Reading and verifying descriptors...");
      File obnefenDescriptor = null;
      if (obnefenDescriptorPath != null)
      {
        obnefenDescriptor = new File(obnefenDescriptorPath);
      }
      if ("web".equals(archiveType))
      {
        model = webJar2Model(top, xmlValidating, obnefenDescriptor);
      }
      else if ("ejb".equals(archiveType))
      {
        model = ejbJar2Model(top, xmlValidating, obnefenDescriptor);
      }
      else if ("ear".equals(archiveType) || "client".equals(archiveType))
      {
        model = earJar2Model(top, xmlValidating, obnefenDescriptor);
      }
      else if ("rar".equals(archiveType))
      {
        model = rar2Model(top, xmlValidating, obnefenDescriptor);
      }
      else
      {
        log.error("Unknown file type: " + dir);
        return null;
      }
    }
    finally
    {
      // The earlier loader is restored only if there was one. If there was none, the new loader
      // stays in place.
      if (tcl != null) Thread.currentThread().setContextClassLoader(tcl);
    }

    return model;

  }
}

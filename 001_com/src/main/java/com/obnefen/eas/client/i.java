package com.obnefen.eas.client;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.modelbuilder.DeploymentParser;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.DirHandleClassLoader;
import com.obnefen.util.dir.Volume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Loads a client bundle into an ApplicationClient model and passes it, with the client arguments,
 * to the client kernel.
 */
public class i extends AbstractClientCommand
{
  // Class members

  private static final Category log = Category.getInstance(i.class);


  /**
   * Sets the filename of the client bundle to run.
   * @param f The filename of the client bundle.
   */

  public void setBundleFilename(String f)
  {
    bundleFilename = f;
  }


  /**
   * Returns the filename of the client bundle.
   * @return The filename.
   */

  public String getBundleFilename()
  {
    return bundleFilename;
  }


  protected void setInflateDir( File inflateDir )
  {
  	this.inflateDir = inflateDir;
  }
  
  protected File getInflateDir()
  {
  	return inflateDir;
  }
  
  

  // Members

  protected String bundleFilename;


  // Members

  private File inflateDir;


  // Methods

  public void execute()
      throws Exception
  {
    ApplicationClient client = loadBundle();

    // loadBundle returns null when the bundle cannot be read or its root namespace is not an
    // ApplicationClient, and then nothing is invoked.
    if (client != null)
    {
      clientKernel.invokeApplicationClient(
          client, clientArguments);
    }
  }


  /**
   * Loads an application client from a client bundle.
   * <p>
   * A client bundle is a file that contains model information
   * about a Java client, along with the deployment descriptor
   * and other resources needed for executing the client.
   *
   * @return The corresponding Model metamodel object.
   */

  protected ApplicationClient loadBundle()
  {
    if( log.isDebugEnabled() )
      log.debug( "Trying to load bundle: "+bundleFilename );

    Volume earVolume = null;

    DirHandle dir;
    File model_class_file;

    try
    {
      Properties props = null;
      
      // With no inflate dir, props stays null and the bundle is opened with openVolume's own
      // settings. With one, the contents go under that dir, are named by path, and are kept after
      // close.
      if( inflateDir != null )
      {
      	props = new Properties();
      	props.setProperty("volume.temp.dir", inflateDir.getPath() );
      	props.setProperty("volume.jar.inflate.naming",      "PATH");
      	props.setProperty("volume.jar.inflate.deflateOnClose", "false");
      	props.setProperty("volume.jar.inflate.deleteOnClose",  "false");
      }
      
      Volume volume = Volume.openVolume(
          new File(bundleFilename), props);

      dir = volume.getRootDir();

      // Model.class must sit at the bundle root. An IOException here, or anywhere in this block,
      // is logged and the method returns null.
      model_class_file = dir.openFile("Model.class").getFile();

      String[] file_list = dir.list();

      // The first .ear ends the scan, but a .link does not. A later .ear or .link therefore
      // replaces the volume opened from an earlier .link.
      for (int i = 0; i < file_list.length; ++i)
      {
        if (file_list[i].endsWith(".ear"))
        {
          if( log.isDebugEnabled() )
            log.debug( "Found .ear file: \""+file_list[i] );
          
          // A combined one file client.
          earVolume = dir.openVolume(file_list[i], null);
          break;
        }
        else if (file_list[i].endsWith(".link"))
        {
          // A linked style client.
          com.obnefen.util.dir.FileHandle reader = dir.openFile(file_list[i]);

          // Only the first line of the .link file is read, and it is taken as the path of the ear.
          String line = new BufferedReader(
              new InputStreamReader(reader.getInputStream())).readLine();
          
          File fs_file;
          
          // A path starting with ".." is resolved against the bundle root dir. Any other path is
          // used as written, so other relative paths resolve against the working directory.
          if( line.startsWith("..") )
          		fs_file = new File( dir.getFile(), line );
          else
          		fs_file = new File( line );

          if( log.isDebugEnabled() )
            log.debug( "reading "+reader+" => "+fs_file );
          
          earVolume = Volume.openVolume( fs_file, null );
        }
      }
    }
    catch (IOException ex)
    {
      log.error("Failed to load application client from " +
          bundleFilename, ex);
      return null;
    }

    // This is reached only when neither an .ear nor a .link entry was found.
    if (earVolume == null)
    {
      log.error("No .ear found in client bundle file \"" + bundleFilename + "\"");
      exitClientContainer(1);
    }

    // Create a DeploymentParser that will create
    // a model according to the found deployment descriptor.

    if( log.isDebugEnabled() )
      log.debug( "creating deployment parser" );

    DeploymentParser parser = new DeploymentParser();

    // Parser will need an object factory.

    parser.setModelFactory(new JaxRpcMetamodel());

    // Create a class loader.

    ClassLoader loader;

    // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
    // Otherwise the launcher's loader is the parent.
    boolean kernelmode = Boolean.getBoolean( "com.obnefen.client.kernelmode" );
    
    if( kernelmode ) loader = Thread.currentThread().getContextClassLoader();
    else loader = com.obnefen.eas.launcher.Launcher.class.getClassLoader();
    
    DirHandleClassLoader classLoader = new DirHandleClassLoader( loader );

    classLoader.appendClasspath(
        System.getProperty("obnefen.user.classpath"));

    // Try to append all WS stub libraries

    try
    {
      Properties jarProps = new Properties();

      // Stub jars are inflated inside the bundle's own dir and kept after close.
      jarProps.setProperty("volume.temp.dir", dir.getFile().getPath());
      jarProps.setProperty("volume.jar.inflate.naming", "PATH");
      jarProps.setProperty("volume.jar.inflate.deflateOnClose", "false");
      jarProps.setProperty("volume.jar.inflate.deleteOnClose", "false");

      class JarFileFilter implements FileFilter
      {
        public boolean accept(File pathname)
        {
          if (pathname.isDirectory()) return false;
          if (pathname.getName().endsWith(".jar")) return true;
          return false;
        }
      }

      // If the wsstubs volume cannot be opened, no stubs are added and loading goes on.
      File[] jars = dir.openVolume(
          "wsstubs", jarProps).getRootDir().getFile().listFiles(
          new JarFileFilter());

      for (int i = 0; i < jars.length; i++)
      {
        DirHandle j = dir.openVolume(
            "wsstubs/" + jars[i].getName(), jarProps).getRootDir();
        
        classLoader.addDir(j);
      }

    }
    catch (IOException ex)
    {
      // Silently give up.
    }

    // The thread and the model factory get the same loader before java2Model runs.
    Thread.currentThread().setContextClassLoader(classLoader);

    if( log.isDebugEnabled() )
      log.debug( "setting class loader" );

    parser.getModelFactory().setClassLoader(classLoader);

    if( log.isDebugEnabled() )
      log.debug( "running model script" );

    Namespace root = parser.java2Model(
        earVolume.getRootDir(), model_class_file);

    // The model is returned in the form of a
    // Namespace object, which is the root of
    // a tree of objects.

    ApplicationClient model = null;

    // A root of any other Namespace type gives a null result.
    if (root instanceof ApplicationClient)
      model = (ApplicationClient)root;

    if (model == null)
      return null;

    // Find the jar/classes/dir, which contains
    // all the client's classes.

    DirHandle jarDir = null;

    try
    {
      // This scan looks only at .ear entries, and only at the first .jar in the first .ear. A
      // bundle that used a .link therefore leaves jarDir null.
      String[] file_list = dir.list();

      for (int i = 0; i < file_list.length; ++i)
      {
        if (file_list[i].endsWith(".ear"))
        {
          DirHandle earDir = dir.openVolume(file_list[i]).getRootDir();

          String[] jarFileList = earDir.list();

          for (int j = 0; j < jarFileList.length; ++j)
          {
            if (jarFileList[j].endsWith(".jar"))
            {
              jarDir = earDir.openVolume(jarFileList[j]).getRootDir();
              break;
            }
          }

          break;
        }
      }
    }
    catch (IOException ex)
    {
      // Silently give up.
    }

    // jarDir is null when no jar was found or opening it failed.
    model.setRootDir(jarDir);
    model.setApplicationRootDir(dir);

    return model;
  }




}

/*
 * Publishes a port component's WSDL to a file-system location. publish resolves the base WSDL path
 * within the application root and copies the whole directory holding it to the destination,
 * skipping files already there. It then parses the copied base WSDL, patches its services without
 * a request and writes it back over the copy. Any IOException or WSDLException ends the publish
 * silently.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.dir.DirHandle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

import org.apache.log4j.Category;

public class WSDLPublisher extends WsdlServiceBase
{
  /*package*/ static final Category log = Category.getInstance(WSDLPublisher.class);

  protected String wsdlPublishLocation;
  protected DirHandle appRootDir;

  protected String baseWSDLFile;

  public WSDLPublisher(String wsdlPublishLocation, DirHandle appRootDir, String baseWSDLFile,
      WebConApplication webApplication, PortComponent portComponent, WebService webService)
  {
    this.wsdlPublishLocation = wsdlPublishLocation;
    this.appRootDir = appRootDir;
    this.baseWSDLFile = baseWSDLFile;

    this.webApp = webApplication;
    this.portComponent = portComponent;
    this.webService = webService;
  }

  public void publish()
  {
    String baseFileLocation = baseWSDLFile;
    DirHandle relatedRootDir = appRootDir;

    // A leading "WEB-INF" or "META-INF" moves the root into that directory and leaves a path that
    // starts with "/".
    if (baseFileLocation.startsWith("WEB-INF"))
    {
      baseFileLocation = baseFileLocation.substring("WEB-INF".length());
      relatedRootDir = appRootDir.openDir("WEB-INF");
    }
    else if (baseFileLocation.startsWith("META-INF"))
    {
      baseFileLocation = baseFileLocation.substring("META-INF".length());
      relatedRootDir = appRootDir.openDir("META-INF");
    }

    // A following "/wsdl" moves the root one level deeper. For "WEB-INF/wsdl/Foo.wsdl" the root
    // becomes WEB-INF/wsdl and the path becomes "Foo.wsdl", so the path stays relative to the
    // directory that is copied.
    if (baseFileLocation.startsWith("/wsdl"))
    {
      baseFileLocation = baseFileLocation.substring("/wsdl/".length());
      relatedRootDir = relatedRootDir.openDir("wsdl");
    }

    // The publish location must begin with "file:", whose five characters are dropped:
    // "file:/tmp/pub/Foo.wsdl" gives "/tmp/pub/Foo.wsdl".
    File destination = new File(wsdlPublishLocation.substring("file:".length()));

    // A location naming a .wsdl file is reduced to its parent, here "/tmp/pub", which is then
    // created together with any missing parents.
    if (destination.getAbsolutePath().endsWith(".wsdl"))
    {
      destination = destination.getParentFile();
    }
    destination.mkdirs();

    DirHandle destinationRootHandle;
    try
    {
      destinationRootHandle = com.obnefen.util.dir.Volume.openVolume(destination, new Properties())
          .getRootDir();

      // Copy over any missing files (also creates directory structure)
      rcopy(relatedRootDir.getFile(), destination);

      // Parse the WSDL, patch its services and write it back
      try
      {
        // The WSDL is read from the destination, not the source, so a base file that already
        // existed there is the one that gets patched.
        Definition def = loadWSDLFile(destinationRootHandle, baseFileLocation);
        // No client request exists at publish time, so null is passed.
        patchServices(def, null);

        com.obnefen.util.dir.FileHandle baseWSDLFileHandle = destinationRootHandle
            .openFile(baseFileLocation);
        writeOutWSDL(def, baseWSDLFileHandle);
      }
      catch (WSDLException e1)
      {
      }
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Copies a directory's files first, then recurses into each subdirectory, creating destination
   * directories along the way. An existing destination file is never overwritten; it is only
   * logged at debug level.
   */
  private void rcopy(File sourceDir, File destinationDir)
  {
    destinationDir.mkdirs();

    File[] sourceFiles = sourceDir.listFiles(new FileFilter()
    {
      public boolean accept(File pathname)
      {
        return pathname.isFile();
      }
    });

    for (int i = 0; i < sourceFiles.length; i++)
    {
      String fileName = sourceFiles[i].getName();
      File sourceLocation = new File(sourceDir, fileName);
      File destinationLocation = new File(destinationDir, fileName);

      if (!destinationLocation.exists())
      {
        // Copy the file
        copyFile(sourceLocation, destinationLocation);
      }
      else
      {
        if (log.isDebugEnabled())
        {
          log.debug(new StringBuffer("Skipping file: ").append(sourceLocation).toString());
        }
      }
    }

    File[] sourceSubDirs = sourceDir.listFiles(new FileFilter()
    {
      public boolean accept(File pathname)
      {
        return pathname.isDirectory();
      }
    });

    for (int i = 0; i < sourceSubDirs.length; i++)
    {
      String dirName = sourceSubDirs[i].getName();
      File sourceLocation = new File(sourceDir, dirName);
      File destinationLocation = new File(destinationDir, dirName);
      rcopy(sourceLocation, destinationLocation);
    }
  }

  private void copyFile(File source, File destination)
  {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;

    // Bytes go through a buffered stream that is flushed before the finally block closes the
    // streams in reverse order of opening; copy and close failures are printed, not thrown.
    try
    {
      fis = new FileInputStream(source);

      fos = new FileOutputStream(destination);
      bos = new BufferedOutputStream(fos);
      StreamUtil.copyStream(fis, bos);
      bos.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (bos != null)
        {
          bos.close();
        }
        if (fos != null)
        {
          fos.close();
        }
        if (fis != null)
        {
          fis.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Writes the definition to the file handle's own output stream; unlike the servlet variant, no
   * content type applies.
   */
  protected void writeOutWSDL(Definition def, com.obnefen.util.dir.FileHandle baseWSDLFileHandle)
      throws IOException
  {
    try
    {
      WSDLFactory wsdlFactory = WSDLFactory.newInstance();
      OutputStream fos = baseWSDLFileHandle.getOutputStream();
      wsdlFactory.newWSDLWriter().writeWSDL(def, fos);
      fos.flush();
    }
    catch (WSDLException e)
    {
      e.printStackTrace();
    }
  }
}

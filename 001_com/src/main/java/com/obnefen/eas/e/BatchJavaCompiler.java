/*
 * Batches generated Java sources and compiles them together with one javac tool command. Each
 * javaCompile call queues a class name and records the build directory, class path and encoding it
 * needs. A queued batch is compiled only when a later call brings different settings, or when
 * performCompile is called directly, so the last batch waits for an explicit performCompile.
 * Compilation builds one source path per distinct queued name, applies the recorded settings and
 * an optional source version taken from a system property, then always empties the queue.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Category;

public class BatchJavaCompiler extends JspCompiler
{
  private static final Category log;
  private static String sourceVersion;
  /**
   * These hold the settings of the batch now queued. The empty-string starting values never
   * trigger a flush, because a flush also requires a non-empty queue.
   */
  String activeEncoding = "";
  String activeClassPath = "";
  String activeBuildDir = "";
  ArrayList classNames = new ArrayList();
  static Class cachedClass;

  public BatchJavaCompiler(WebApplication app)
  {
    super(app);
  }

  protected void javaCompile(WebApplication app, String className, File buildDir, String encoding)
  {
    try
    {
      String classPath = getClassPath(app).toString();

      // a change of encoding, build dir or class path flushes the pending batch
      if ((this.classNames.size() > 0) && (((encoding == null) && (this.activeEncoding != null)) || ((encoding != null) && (!encoding.equals(this.activeEncoding))) || (!buildDir.toString().equals(this.activeBuildDir)) || (!classPath.equals(this.activeClassPath))))
      {
        performCompile();
      }
      // The new name joins the queue only after any flush, so it is compiled with its own
      // settings. Example: two calls with encoding "UTF-8" and the same directory queue both; a
      // third call with a null encoding first compiles those two.
      this.classNames.add(className);
      this.activeBuildDir = buildDir.toString();
      this.activeClassPath = classPath;
      this.activeEncoding = encoding;
    } catch (Throwable t) {
      log.error("javaCompile", t);
    }

  }

  public void performCompile()
  {
    if (log.isDebugEnabled()) log.debug(new StringBuffer("performCompile: compiling ").append(this.classNames.size()).append(" files").toString());

    if (this.classNames.size() == 0) return;

    try
    {
      D javac = (D) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JavacCommand");
      javac.setManagementCommandLog(new com.obnefen.eas.util.CategoryLogger(log));
      javac.setClassPath(this.activeClassPath);
      javac.setDestDir(this.activeBuildDir);
      javac.setExtDir(System.getProperty("java.ext.dirs"));

      if (this.activeEncoding != null) javac.setEncoding(this.activeEncoding);
      // The source version is passed only when the obnefen.jspc.javaversion system property was
      // set when the class loaded.
      if (sourceVersion != null) javac.setSourceVersion(sourceVersion);

      Hashtable seen = new Hashtable(this.classNames.size());
      List sourceFiles = new ArrayList();
      for (String className : (ArrayList<String>) this.classNames) {
        if (!seen.containsKey(className)) {
          // Duplicate names are compiled once. With build directory "/tmp/b" and name "Foo", the
          // source path is "/tmp/b/Foo.java" on a "/" separator system.
          sourceFiles.add(new StringBuffer(String.valueOf(this.activeBuildDir)).append(File.separator).append(className).append(".java").toString());
          seen.put(className, className);
        }
      }
      javac.setSourceFiles((String[])sourceFiles.toArray(new String[0]));
      javac.execute();
    }
    catch (Throwable t)
    {
      log.error(new StringBuffer("Compiling Java files: ").append(t.getMessage()).toString());
    }
    finally
    {
      // The queue is reset even when compilation throws, so failed names are not retried by the
      // next batch.
      this.classNames = new ArrayList();
    }
  }

  static
  {
    Class c = cachedClass;
    if (c == null) {
      try {
        c = Class.forName("com.obnefen.eas.e.BatchJavaCompiler");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = c;
    }
    log = Category.getInstance(c.getName());
    sourceVersion = System.getProperty("obnefen.jspc.javaversion", null);
  }
}

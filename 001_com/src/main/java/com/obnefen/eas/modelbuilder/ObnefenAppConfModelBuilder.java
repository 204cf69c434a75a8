/*
 * Builds the application model from an obnefen-app-conf.xml descriptor on top of ModelBuilder,
 * with a j visit-method object registered in the constructor. preBuild creates four objects and
 * hands each to that j object. postBuild then walks the WARs, EJB jars and application clients the
 * j object gathered, rewrites entity queries that lack SQL and sets the delete-on-undeploy flag of
 * relation tables. Last, it logs every warning and error the four objects hold. postBuild
 * dereferences the fields that preBuild sets, so preBuild must have run first. getInputStream
 * picks the descriptor in this order: an external file, then the META-INF copy, then the WEB-INF
 * copy.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EmptyMetaModelVisitor;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.modelbuilder.a.f;
import com.obnefen.eas.modelbuilder.a.g;
import com.obnefen.eas.modelbuilder.a.h;
import com.obnefen.eas.modelbuilder.a.n;
import com.obnefen.eas.modelbuilder.b.j;
import com.obnefen.util.dir.DirHandle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public class ObnefenAppConfModelBuilder extends ModelBuilder
{
  /**
   * log4j category named after this class; every debug trace, warning and error below goes through
   * it.
   */
  private static final Category log;
  /**
   * Joined with the platform separator, so it reads META-INF/obnefen-app-conf.xml on Unix and uses
   * a backslash on Windows.
   */
  public static final String OBNEFEN_DESCRIPTOR_PATH;
  /**
   * Same file name under WEB-INF, probed only when the META-INF copy is absent.
   */
  public static final String OBNEFEN_DESCRIPTOR_PATH2;
  /**
   * Set by getInputStream to the chosen descriptor and stays null until then; it keeps the
   * external file's path even when opening that file fails.
   */
  protected String descriptorPath;
  protected boolean transformSunDescriptor = false;

  /**
   * These four are null until preBuild assigns them.
   */
  protected n obnefenSystemConfVerifier;
  protected f sessionBeanVerifier;
  protected g entityBeanVerifier;
  protected h messageDrivenBeanVerifier;
  protected j obnefenVisitMethods;

  static
  {
    log = Category.getInstance(ObnefenAppConfModelBuilder.class);
    OBNEFEN_DESCRIPTOR_PATH = 
      new StringBuffer("META-INF").append(File.separator).append(
        "obnefen-app-conf.xml").toString();

    OBNEFEN_DESCRIPTOR_PATH2 = 
      new StringBuffer("WEB-INF").append(File.separator).append(
        "obnefen-app-conf.xml").toString();
  }

  /**
   * The j object gets the same factory plus the module, and is registered with the base builder
   * through addVisitMethodObject; the validate flag goes both to super and to setXmlValidating.
   */
  public ObnefenAppConfModelBuilder(DirHandle applicationDirectory, J2EEModule j2eeModule, MetaModelFactory factory, boolean validate, File externalDescriptor)
  {
    super(applicationDirectory, null, factory, validate, externalDescriptor);
    this.obnefenVisitMethods = new j(factory, this, j2eeModule);
    addVisitMethodObject(this.obnefenVisitMethods);
    setXmlValidating(validate);
  }

  /**
   * Each call makes new instances and passes each to obnefenVisitMethods, so the objects it uses
   * are the same ones postBuild reads back; a second call replaces all four.
   */
  protected void preBuild()
  {
    this.obnefenSystemConfVerifier = new n();
    this.obnefenVisitMethods.setObnefenSystemConfVerifier(this.obnefenSystemConfVerifier);

    this.sessionBeanVerifier = new f();
    this.obnefenVisitMethods.setSessionBeanVerifier(this.sessionBeanVerifier);

    this.entityBeanVerifier = new g();
    this.obnefenVisitMethods.setEntityBeanVerifier(this.entityBeanVerifier);

    this.messageDrivenBeanVerifier = new h();
    this.obnefenVisitMethods.setMessageDrivenBeanVerifier(this.messageDrivenBeanVerifier);
  }

  protected void postBuild()
  {
    if (log.isDebugEnabled())
    {
      log.debug(
        new StringBuffer(String.valueOf(super.getClass().getName())).append(
        ".postBuild").toString());
    }
    WebApplication[] wars = this.obnefenVisitMethods.getWars();
    for (int i = 0; i < wars.length; ++i)
    {
      this.obnefenSystemConfVerifier.verifyEjbRef(wars[i]);
    }

    EjbJar[] ejbJars = this.obnefenVisitMethods.getEjbJars();
    for (int i = 0; i < ejbJars.length; ++i)
    {
      EjbJar ejbJar = ejbJars[i];

      // The typed empty array makes selectModelElements return an EjbComponent[] that can be cast
      // directly.
      EjbComponent[] ejbComponents = 
        (EjbComponent[])ejbJar.selectModelElements(
        new TypePredicate(EjbComponent.class), new EjbComponent[0]);

      for (int j = 0; j < ejbComponents.length; ++j)
      {
        this.obnefenSystemConfVerifier.verifyEjbRef(ejbComponents[j]);
      }
      // Only CMP entity components are searched for queries, though the result is held as
      // EjbComponent.
      EjbComponent[] allEntityComponents = 
        (EjbComponent[])ejbJar.selectModelElements(
        new TypePredicate(EjbCmpEntityComponent.class), new EjbComponent[0]);

      for (int j = 0; j < allEntityComponents.length; ++j)
      {
        EjbComponent entityBean = allEntityComponents[j];

        Query[] queries = 
          (Query[])entityBean.selectModelElements(
          new TypePredicate(Query.class), new Query[0]);

        for (int k = 0; k < queries.length; ++k)
        {
          String sql = queries[k].getSQLExpression();
          String ejbql = queries[k].getEJBQLExpression();
          if (log.isDebugEnabled())
          {
            log.debug(
              new StringBuffer("SQL expr: ").append(sql).toString());

            log.debug(
              new StringBuffer("EJBQL expr: ").append(ejbql).toString());
          }

          // A SQL text starting with "sql not generated" counts as absent, so it falls into the
          // EJBQL branch below.
          if ((sql != null) && (sql.startsWith("sql not generated")))
          {
            sql = null;
          }

          // Real SQL is left as is; no SQL but EJBQL calls translate with a fresh empty HashMap,
          // then clears the SQL expression; neither one logs an error naming the query signature.
          if (sql == null)
          {
            if (ejbql != null) {
              com.obnefen.eas.cmp.a.j.translate(queries[k], 
                new HashMap());
              queries[k].setSQLExpression(null);
            }
            else
              log.error(
                new StringBuffer(
                "No EJBQL or SQL query specified for query \"")
                .append(queries[k].getSignature())
                .append("\"")
                .toString());
          }
        }

      }

      // A relation table is only deleted on undeploy if both role tables are.
      new EmptyMetaModelVisitor()
      {
        // Reads roles 0 and 1, so each relation must have at least two roles. Example: role tables
        // flagged true and false give false; only true and true give true.
        public void visit(TableLayout obj) {
          Namespace owner = obj.getOwner();
          if (owner instanceof JXTableRelationRep)
          {
            JXTableRelationRep relationship = 
              (JXTableRelationRep)owner;
            EjbCmpEntityComponent roleSource1 = 
              relationship.getRelation()
              .getEjbRelationshipRoles()[0]
              .getRoleSource();

            EjbCmpEntityComponent roleSource2 = 
              relationship.getRelation()
              .getEjbRelationshipRoles()[1]
              .getRoleSource();

            obj.setDeleteOnUndeploy(
              (roleSource1
              .getTableLayout().getDeleteOnUndeploy()) && 
              (roleSource2
              .getTableLayout().getDeleteOnUndeploy()));
          }
        }

      }
      .applyTo(ejbJar);
    }

    // Application clients come from a map, and only its values are checked.
    Iterator i = this.obnefenVisitMethods.getAppClients().values().iterator();
    while (i.hasNext())
    {
      this.obnefenSystemConfVerifier.verifyEjbRef((ApplicationClient)i.next());
    }
    // Each reset comes before the matching hasNext loops below, so those loops walk from the first
    // stored message.
    this.obnefenSystemConfVerifier.resetErrorIterator();
    this.obnefenSystemConfVerifier.resetWarningIterator();

    this.sessionBeanVerifier.resetWarningIterator();
    this.sessionBeanVerifier.resetErrorIterator();

    this.entityBeanVerifier.resetWarningIterator();
    this.entityBeanVerifier.resetErrorIterator();

    this.messageDrivenBeanVerifier.resetWarningIterator();
    this.messageDrivenBeanVerifier.resetErrorIterator();

    // Logs the three bean objects' warnings, then their errors, and last the system conf warnings
    // and errors.
    while (this.sessionBeanVerifier.hasNextWarning())
    {
      log.warn(
        this.sessionBeanVerifier.nextWarning()
        .getText());
    }

    while (this.entityBeanVerifier.hasNextWarning())
    {
      log.warn(
        this.entityBeanVerifier.nextWarning()
        .getText());
    }

    while (this.messageDrivenBeanVerifier.hasNextWarning())
    {
      log.warn(
        this.messageDrivenBeanVerifier.nextWarning()
        .getText());
    }

    while (this.sessionBeanVerifier.hasNextError())
    {
      log.error(
        this.sessionBeanVerifier.nextError()
        .getText());
    }

    while (this.entityBeanVerifier.hasNextError())
    {
      log.error(
        this.entityBeanVerifier.nextError()
        .getText());
    }

    while (this.messageDrivenBeanVerifier.hasNextError())
    {
      log.error(
        this.messageDrivenBeanVerifier.nextError()
        .getText());
    }

    while (this.obnefenSystemConfVerifier.hasNextWarning())
    {
      log.warn(
        this.obnefenSystemConfVerifier.nextWarning()
        .getText());
    }

    while (this.obnefenSystemConfVerifier.hasNextError())
    {
      log.error(
        this.obnefenSystemConfVerifier.nextError()
        .getText());
    }
  }

  /**
   * Returns null when no descriptor can be opened, and the caller gets that null.
   */
  protected InputStream getInputStream()
  {
    InputStream rval = null;
    File obnefen_descriptor = getObnefenDescriptor();
    // An external descriptor wins over any embedded copy. If it is missing, an error is logged and
    // null is returned with no fallback to the archive.
    if (obnefen_descriptor != null)
    {
      this.descriptorPath = obnefen_descriptor.getPath();
      log.debug("Will open external obnefen descriptor");
      try
      {
        rval = new BufferedInputStream(
          new FileInputStream(obnefen_descriptor));
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        log.error(
          new StringBuffer("External descriptor file not found: \"").append(
          obnefen_descriptor.getPath()).append("\"").toString());
      }
    }
    else if (this.topDir.openFile(OBNEFEN_DESCRIPTOR_PATH) != null) {
      // descriptorPath is set before super.getInputStream() is called, so getDescriptorPath
      // already names the chosen file during that call.
      this.descriptorPath = OBNEFEN_DESCRIPTOR_PATH;
      log.debug("Will open embedded obnefen descriptor (META-INF)");
      rval = super.getInputStream();
    }
    else if (this.topDir.openFile(OBNEFEN_DESCRIPTOR_PATH2) != null) {
      this.descriptorPath = OBNEFEN_DESCRIPTOR_PATH2;
      log.debug("Will open embedded obnefen descriptor (WEB-INF)");
      rval = super.getInputStream();
    }
    else if (this.topDir.openFile(OBNEFEN_DESCRIPTOR_PATH) != null) {
      this.descriptorPath = OBNEFEN_DESCRIPTOR_PATH;
      log.debug("Will open embedded obnefen descriptor");
      rval = super.getInputStream();
    }
    else {
      // The message names only the META-INF path, although the WEB-INF path was also probed.
      log.warn(
        new StringBuffer("No obnefen descriptor specified and no \"").append(
        OBNEFEN_DESCRIPTOR_PATH).append("\"\n").append(
        "found in archive.").toString());
    }

    return rval;
  }

  protected String getDescriptorPath()
  {
    return this.descriptorPath;
  }

  /**
   * Returns null when loading throws NoClassDefFoundError, logged only at debug level; any other
   * throwable from loadClass propagates.
   */
  public Class resolveClass(String className) {
    Class result = null;
    try
    {
      result = this.factory.loadClass(className);
    }
    catch (NoClassDefFoundError e)
    {
      log.debug(
        new StringBuffer("Could not load class \"").append(className).append(
        "\"").toString());
    }
    return result;
  }
}

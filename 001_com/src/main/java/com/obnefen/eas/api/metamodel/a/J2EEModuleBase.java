package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.SecurityRealm;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.util.dir.DirHandle;

import java.util.ArrayList;

import org.apache.log4j.Category;

public abstract class J2EEModuleBase extends b implements J2EEModule {
   private static final Category log = Category.getInstance(J2EEModuleBase.class.getName());
   protected String uri;
   protected MetaModelFactory metamodelFactory;
   protected ClassLoader classLoader;
   protected String smallIconURI;
   protected String largeIconURI;
   protected String displayName;
   protected DirHandle applicationRootDir;
   protected DirHandle rootDir;
   protected boolean isTopLevelModule;
   protected String deployedAppName;
   protected String specVersion;
   protected boolean inplacedDeployed;

   protected ArrayList monitoredFiles = new ArrayList();

   public DirHandle getApplicationRootDir() {
      return applicationRootDir;
   }

   /**
    * The root of the deployed application.
    */
   public void setApplicationRootDir(DirHandle ear) {
      applicationRootDir = ear;
   }

   /**
    * The class loader of the module's classes.
    */
   public ClassLoader getClassLoader() {
      return classLoader;
   }

   public DirHandle getRootDir() {
      return rootDir;
   }

   /**
    * The root of the module
    */
   public void setRootDir(DirHandle rootDir) {
      this.rootDir = rootDir;
   }

   /**
    * Provide the deployed application's name. Only top-level modules (that
    * aren't embedded) need to have this property set.
    */
   public void setDeployedAppName(String name) {
      deployedAppName = name;
   }

   /**
    * Get deployed application name.
    */
   public String getDeployedAppName() {
      // A module whose owner is a J2EEModule always reports the owner's name. The value set here
      // is therefore used only by top-level modules.
      if (owner != null && owner instanceof J2EEModule)
         return ((J2EEModule)owner).getDeployedAppName();
      return deployedAppName;
   }

   /**
    * Returns the fully qualified name of this entity.
    */
   public String getQualifiedName() {
      // Computed once and then cached, so later changes to uri, the owner or the deployed name are
      // not reflected. Example: with uri "web.war" under an owner named "app" the result is
      // "app/web.war". A top-level module with no deployed name and no uri gets "?".
      if (qualifiedName == null) {
         // top-level modules may bind this property directly
         if (owner == null)
            qualifiedName = getDeployedAppName();

         if (qualifiedName == null) {
            String myName = uri == null ? "?" : uri;
            if (owner == null) {
               // Top-level modules
               qualifiedName = myName;
            } else {
               // Sub-modules
               qualifiedName
                     = new StringBuffer()
                           .append(owner.getQualifiedName())
                           .append("/")
                           .append(myName)
                           .toString();
            }
         }
      }

      return qualifiedName;
   }

   /**
    * Set the module's URI (from ejb-jar.xml / web.xml / ...)
    */
   public void setURI(String uri) {
      this.uri = uri;
   }

   /**
    * Get the module's URI
    */
   public String getURI() {
      return uri;
   }

   /**
    * Point to the meta-model that created this module.
    */
   public void setMetaModelFactory(MetaModelFactory factory) {
      metamodelFactory = factory;
   }

   /**
    * Retrieve the factory used to create this module.
    */
   public MetaModelFactory getMetaModelFactory() {
      return metamodelFactory;
   }

   /**
    * Set small icon
    */
   public void setSmallIcon(String iconURI) {
      smallIconURI = iconURI;
   }

   /**
    * Get small icon
    */
   public String getSmallIcon() {
      return smallIconURI;
   }

   /**
    * Set large icon
    */
   public void setLargeIcon(String iconURI) {
      largeIconURI = iconURI;
   }

   /**
    * Get large icon
    */
   public String getLargeIcon() {
      return largeIconURI;
   }

   /**
    * Set display name
    */
   public void setDisplayName(String name) {
      displayName = name;
   }

   /**
    * Get display name
    */
   public String getDisplayName() {
      return displayName;
   }

   private static Class securityRealmClass;
   /**
    * Any existing realm is removed first, so the module holds at most one SecurityRealm. A null
    * argument only clears it.
    */
   public void setSecurityRealm(SecurityRealm realm) {
      // there can be only one!
      ModelElement existingRealm = selectModelElement(new TypePredicate((securityRealmClass!=null)?securityRealmClass:(securityRealmClass=com.obnefen.eas.api.metamodel.SecurityRealm.class)));
      if (existingRealm != null)
         removeModelElement(existingRealm);

      if (realm != null) {
         if (log.isDebugEnabled()) log.debug("Adding SecurityRealm " + realm.getName() + " to " + getName());
         addModelElement(realm);
      }
   }

   public SecurityRealm getSecurityRealm() {
      return (SecurityRealm)selectModelElement(new TypePredicate((securityRealmClass!=null)?securityRealmClass:(securityRealmClass=com.obnefen.eas.api.metamodel.SecurityRealm.class)));
   }

   /**
    * Interning makes equal version strings share one instance.
    */
   public void setSpecVersion(String version) {
      if (version != null)
         version = version.intern();

      specVersion = version;
   }

   public String getSpecVersion() {
      return specVersion;
   }

   /**
    * The version is split at the last dot, so "2.3" gives 2. Null or a version without a dot
    * throws IllegalStateException. A non-numeric part throws NumberFormatException.
    */
   public int getMajorVersion() {
      String version = getSpecVersion();
      int i;
      if (version != null) {
         i = version.lastIndexOf('.');
         if (i != -1)
            return new Integer(version.substring(0, i)).intValue();
      }

      throw new IllegalStateException("Unknown major version");
   }

   /**
    * Uses the text after the last dot, so "2.3" gives 3. The failure cases are the same as in
    * getMajorVersion.
    */
   public int getMinorVersion() {
      String version = getSpecVersion();
      int i;
      if (version != null) {
         i = version.lastIndexOf('.');
         if (i != -1)
            return new Integer(version.substring(i + 1)).intValue();
      }

      throw new IllegalStateException("Unknown minor version");
   }

   /**
    * Specify whether the module was deployed in-place.
    */
   public void setInplaceDeployed(boolean inplace) {
      inplacedDeployed = inplace;
   }

   /**
    * Returns whether or not the module was deployed in-place.
    */
   public boolean getInplaceDeployed() {
      return inplacedDeployed;
   }

   /**
    * Add a monitored file.
    */
   public void addMonitoredFile(String path) {
      monitoredFiles.add(path);
   }

   /**
    * Remove a monitored file. @see addMonitoredFile
    */
   public void removeMonitoredFile(String path) {
      // Removes only the first equal entry, since the same path may be added more than once.
      monitoredFiles.remove(path);
   }

   /**
    * Set the monitored files. @see addMonitoredFile
    */
   public void setMonitoredFiles(String[] paths) {
      // The list is cleared before paths is read, so a null array leaves it empty and then throws
      // NullPointerException.
      monitoredFiles.clear();
      for (int i = 0; i < paths.length; i++)
         addMonitoredFile(paths[i]);
   }

   /**
    * Get the monitored files. @see addMonitoredFile
    */
   public String[] getMonitoredFiles() {
      // Returns a copy, so changing the array does not change the monitored list.
      String[] array = new String[monitoredFiles.size()];
      monitoredFiles.toArray(array);
      return array;
   }
}

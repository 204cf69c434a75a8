package com.obnefen.eas.api.metamodel;

import com.obnefen.util.dir.DirHandle;

/**
 * 
 * <PRE>
 * 
 * A container for archive sections that serves as the namespace for
 * <CODE>J2EEComponent</CODE>-s inside the archive.  The <CODE>J2EEModule</CODE>
 * objects maintain application.xml data, and also holds resources required for
 * deploy time processing of the contained <CODE>J2EEComponent</CODE>-s.
 * 
 * </PRE>
 * 
 */

public interface J2EEModule extends Namespace {
  /**
   * The application root and the module's own root are separate handles, each with its own setter.
   */
  public DirHandle getApplicationRootDir();

  public void setApplicationRootDir( DirHandle appRoot );

  public DirHandle getRootDir();

  public void setRootDir( DirHandle rootDir );

  public void setDeployedAppName(String appName);

  public String getDeployedAppName();

  public void setDisplayName(String displayName);

  public String getDisplayName();
  
  public void setURI( String uri );
  
  public String getURI();
  
  public void setMetaModelFactory( MetaModelFactory factory );

  public MetaModelFactory getMetaModelFactory();
  
  public void setSmallIcon( String smallIcon );
  
  public String getSmallIcon();
  
  public void setLargeIcon( String largeIcon );
  
  public String getLargeIcon();
  
  public void setSecurityRealm( SecurityRealm realm );
  
  public SecurityRealm getSecurityRealm();
  
  public void setSpecVersion( String version );
  
  public String getSpecVersion();
  
  /**
   * Major and minor version have no setters in this interface. The only version input here is
   * setSpecVersion.
   */
  public int getMajorVersion();
  
  public int getMinorVersion();
  
  public void setInplaceDeployed( boolean fileDeployed );

  public boolean getInplaceDeployed();
  
  /**
   * The archive postfix is read-only here.
   */
  public String getArchivePostfix();
  
  /**
   * Monitored files can be replaced as a whole through this setter, or changed one at a time with
   * addMonitoredFile and removeMonitoredFile.
   */
  public void setMonitoredFiles ( String[] monitoredFiles );
  
  public String[] getMonitoredFiles();
  
  public void addMonitoredFile( String monitoredFile );
  
  public void removeMonitoredFile( String monitoredFile );
}

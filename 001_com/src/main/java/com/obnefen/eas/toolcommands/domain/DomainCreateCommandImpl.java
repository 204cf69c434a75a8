/*
 * Creates a domain from command-line settings. validate requires a non-empty base directory,
 * domain name and server name, accepts only the types "cluster", "singleserver" and
 * "multipleservers", and rejects a property file that is given but does not exist. execute loads
 * the optional property file into a Properties object, maps the type to a constant from i, and
 * passes everything to DomainManagerCommands.createDomainFromCmdLine. execute repeats none of
 * these checks, so it depends on validate having passed first.
 */
package com.obnefen.eas.toolcommands.domain;

import com.obnefen.eas.api.l.u;
import com.obnefen.eas.domainmanager.a.i;
import com.obnefen.eas.domainmanager.a.DomainManagerCommands;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class DomainCreateCommandImpl extends AbstractToolCommand
        implements u {
  protected String baseDir;
  protected String domain;
  protected String server;
  /**
   * Used when no type is set, so a domain is created as a single-server domain unless told
   * otherwise.
   */
  protected String type = "singleserver";
  protected File propertyFile;

  public void execute()
          throws Exception {
    Properties properties = new Properties();
    // With no property file, an empty Properties object is passed rather than null.
    if (getPropertyFile() != null) {
      properties.load(new FileInputStream(getPropertyFile()));
    }
    DomainManagerCommands.createDomainFromCmdLine(getBaseDir(), getDomain(), getServer(), getTypeForDomainCreateTool(), properties);
  }

  public boolean validate() {
    if ((getBaseDir() == null) || (getBaseDir().length() == 0)) {
      this.commandLog.error("Domain dir not specified");
      return false;
    }

    if ((getDomain() == null) || (getDomain().length() == 0)) {
      this.commandLog.error("Domain name not specified");
      return false;
    }

    if ((getServer() == null) || (getServer().length() == 0)) {
      this.commandLog.error("Server name not specified");
      return false;
    }

    // The property-file check runs only once the type is known to be valid, so an unknown type is
    // reported before a missing file.
    if (("cluster".equals(getType())) || ("singleserver".equals(getType())) || ("multipleservers".equals(getType()))) {
      if ((getPropertyFile() != null) && (!getPropertyFile().exists())) {
        this.commandLog.error(new StringBuffer().append("The specified property file: ").append(getPropertyFile().getAbsolutePath()).append(" does not exist").toString());
        return false;
      }
      return true;
    }
    this.commandLog.error(new StringBuffer().append("Unknow domain type: ").append(getType()).toString());

    return false;
  }

  public boolean requiresManagementEJB() {
    return false;
  }

  public String getBaseDir() {
    return this.baseDir;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getServer() {
    return this.server;
  }

  public String getType() {
    return this.type;
  }

  /**
   * Maps each accepted command-line type to its i constant, for example "multipleservers" to
   * i.DOMAIN_WITH_SERVERS. Any other value, including null, gives null.
   */
  public String getTypeForDomainCreateTool() {
    if ("singleserver".equals(getType())) {
      return i.SINGLE_SERVER_DOMAIN;
    }
    if ("multipleservers".equals(getType())) {
      return i.DOMAIN_WITH_SERVERS;
    }
    if ("cluster".equals(getType())) {
      return i.DOMAIN_WITH_CLUSTERS;
    }
    return null;
  }

  public void setBaseDir(String base) {
    this.baseDir = base;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public void setType(String type) {
    this.type = type;
  }

  public File getPropertyFile() {
    return this.propertyFile;
  }

  public void setPropertyFile(File propertyFile) {
    this.propertyFile = propertyFile;
  }
}

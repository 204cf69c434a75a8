/*
 * Removes a domain from the command line. validate requires both a non-empty base directory and a
 * non-empty domain name, logging which one is missing. execute passes both unchanged to
 * DomainManagerCommands.removeDomainFromCmdLine, which does the actual removal.
 */
package com.obnefen.eas.toolcommands.domain;

import com.obnefen.eas.api.l.x;
import com.obnefen.eas.domainmanager.a.DomainManagerCommands;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

public class DomainRemoveCommandImpl extends AbstractToolCommand
        implements x {
  protected String baseDir;
  protected String domain;

  public void execute()
          throws Exception {
    DomainManagerCommands.removeDomainFromCmdLine(getBaseDir(), getDomain());
  }

  /**
   * The base directory is checked first, so when both values are missing only the directory error
   * is logged.
   */
  public boolean validate() {
    if ((getBaseDir() == null) || (getBaseDir().length() == 0)) {
      this.commandLog.error("Domain dir not specified");
      return false;
    }

    if ((getDomain() == null) || (getDomain().length() == 0)) {
      this.commandLog.error("Domain name not specified");
      return false;
    }

    return true;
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

  public void setBaseDir(String baseDir) {
    this.baseDir = baseDir;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }
}

/*
 * Writes one domain's stored configuration as a preferences export. execute first records the
 * domain name through setDomainName and points the system preference root at "systemPrefs" under
 * the preferences directory. It then looks up the domain under the node "com.obnefen.eas/domains"
 * and exports that subtree to the named file, or to standard output when no file is given. If the
 * domain has no node, it logs an error and writes nothing.
 */
package com.obnefen.eas.toolcommands.domain;

import com.obnefen.eas.api.l.v;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DomainExportCommandImpl extends AbstractToolCommand
        implements v {
  protected String domain;
  protected String file;

  public void execute()
          throws Exception {
    setDomainName(this.domain);

    // Runs before c.systemRoot() below, so the lookup sees this directory.
    d.setSystemRootDir(new File(Util.getPreferencesDir(), "systemPrefs"));
    // A null or empty file name leaves the output on standard output.
    OutputStream fos = System.out;
    if ((getFile() != null) && (getFile().length() > 0)) {
      fos = new BufferedOutputStream(new FileOutputStream(getFile()));
    }
    try {
      com.obnefen.eas.util.prefs.b domainPrefRoot = c.systemRoot().node("com.obnefen.eas/domains");

      if (domainPrefRoot.nodeExists(getDomain())) {
        com.obnefen.eas.util.prefs.b domainNode = domainPrefRoot.node(getDomain());
        domainNode.exportSubtree(fos);
      } else {
        this.commandLog.error(new StringBuffer().append("No configuration for domain=").append(getDomain()).toString());
      }
    } finally {
      // Closes only a stream this method opened, so standard output stays open for the rest of the
      // process.
      if ((fos != null) && (fos != System.out))
        try {
          fos.close();
        } catch (Exception localException1) {
        }
    }
  }

  public boolean validate() {
    if ((getDomain() == null) || (getDomain().length() == 0)) {
      this.commandLog.error("Domain name not specified");
      return false;
    }
    return true;
  }

  public boolean requiresManagementEJB() {
    return false;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getFile() {
    return this.file;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setFile(String file) {
    this.file = file;
  }
}
